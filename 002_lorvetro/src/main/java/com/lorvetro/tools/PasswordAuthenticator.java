/*
 * Gives JavaMail a fixed user name and password: whenever the mail session asks for credentials,
 * it returns a new PasswordAuthentication built from the pair passed to the constructor.
 */
package com.lorvetro.tools;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public final class PasswordAuthenticator extends Authenticator {
  private final String user;
  private final String password;

  public PasswordAuthenticator(String user, String password) {
    super();
    this.user = user;
    this.password = password;
  }

  protected final PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(this.user, this.password);
  }
}

/*
 * Stand-in for the licence library com.license4j (not on Maven Central): the holder data of a licence.
 * A refused licence (the only kind the stand-in makes) carries none.
 */
package com.license4j;

import java.util.Date;

public class LicenseText {

    public Date getLicenseExpireDate() {
        return null;
    }

    public String getUserFullName() {
        return null;
    }

    public String getUserEMail() {
        return null;
    }

    public String getUserCompany() {
        return null;
    }
}

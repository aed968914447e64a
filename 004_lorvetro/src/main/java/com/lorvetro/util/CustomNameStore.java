package com.lorvetro.util;

import com.lorvetro.beg.configuration.CustomName;

import java.util.Vector;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
* The custom BACnet names as they are written to customnames.xml.
 */

@Root(name = "CustomNames")
public final class CustomNameStore {
  @ElementList(inline = true, required = false)
  private Vector<CustomName> customNames = new Vector<CustomName>();

  public CustomNameStore() {
  }

  public CustomNameStore(Vector<CustomName> customNames) {
    this.customNames = customNames;
  }

  public Vector<CustomName> getVector() {
    return customNames;
  }
}

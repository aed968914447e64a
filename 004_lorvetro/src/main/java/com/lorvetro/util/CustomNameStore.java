package com.lorvetro.util;

import com.lorvetro.beg.configuration.CustomName;

import java.util.Vector;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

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

  // an empty description is read back as null, which the gateway configuration cannot send (writeUTF)
  @Commit
  private void keepEmptyDescriptions() {
    for (CustomName cn : customNames) {
      if (cn.getBac_description() == null) {
        cn.setBac_description("");
      }
    }
  }
}

/*
 * Holds one custom BACnet name and description for a single index of a device serial, as a
 * serializable object that Simple XML maps to and from a CustomName element. compareTo orders
 * entries by their name only.
 */
package com.lorvetro.beg.configuration;

@org.simpleframework.xml.Root(name = "CustomName")
public class CustomName implements java.io.Serializable, java.lang.Comparable<CustomName> {
    private static final long serialVersionUID = 335203769426079322L;

    @org.simpleframework.xml.Element(name="Serial")
    private String serial = "";
    @org.simpleframework.xml.Element(name="BACnetID_Index")
    private int bac_index=0;
    @org.simpleframework.xml.Element(name="BACnet_Name", required=false)
    private String bac_name=null;
    @org.simpleframework.xml.Element(name="BACnet_Description", required=false)
    private String bac_description=null;
    
    /**
     * Leaves the defaults: serial is "" and the index is 0.
     */
    public CustomName(){
        
    }
    
    public CustomName(String serial, int bac_index, String bac_name, String bac_description){
        this.serial = serial;
        this.bac_index = bac_index;
        this.bac_name = bac_name;
        this.bac_description = bac_description;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getBac_index() {
        return bac_index;
    }

    public void setBac_index(int bac_index) {
        this.bac_index = bac_index;
    }

    public String getBac_name() {
        return bac_name;
    }

    public void setBac_name(String bac_name) {
        this.bac_name = bac_name;
    }

    public String getBac_description() {
        return bac_description;
    }

    public void setBac_description(String bac_description) {
        this.bac_description = bac_description;
    }

    @Override
    public int compareTo(CustomName arg0) {
        if (this.bac_name == null) {
            return arg0.getBac_name() == null ? 0 : -1;
        }
        if (arg0.getBac_name() == null) {
            return 1;
        }
        return this.bac_name.compareTo(arg0.getBac_name());
    }
    
    
}

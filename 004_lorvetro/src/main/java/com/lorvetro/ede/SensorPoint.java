/*
 * Holds one data point of a sensor as strings, plus flags for whether it is active, visible and
 * internal. One constructor builds points tied to a sensor serial and profile; the other builds
 * internal points with no serial, a fixed profile of "n/a", and name, object name and key all
 * taken from one string. After construction only active, key name and location can change. Points
 * sort by the numeric value of their object instance.
 */
package com.lorvetro.ede;

/**
 * Raw Comparable, so compareTo takes Object and casts it.
 */
public final class SensorPoint implements Comparable {
    /**
     * Both constructors leave this true; setActive is the only way to change it.
     */
    private boolean active = true;
    private boolean visible = true;
    private boolean internal = false;
    private String sensorSerial;
    private String sensorName;
    private String keyName = "";
    private String objName;
    private String objType;
    private String objInstance;
    private String description;
    private String pvDefault;
    private String minValue;
    private String maxValue;
    /**
     * The two flags are fixed at "N" and "Y" and have no setters.
     */
    private String flagN = "N";
    private String flagY = "Y";
    private String hiLimit;
    private String lowLimit;
    private String unitCode;
    private String extraValue = "";
    private String location = "";
    private String profile = "";
    private String extraText = null;

    //Constructor per BACnet e MESH
    public SensorPoint(
            String sensorSerial, String sensorName, String objName,
            String keyName, String location, String objType, String objInstance,
            String profile, String description, String pvDefault,
            String minValue, String maxValue,
            String hiLimit, String lowLimit,
            String unitCode, String destination){

        this.sensorSerial = sensorSerial;
        this.sensorName = sensorName;
        this.objName = objName;
        this.keyName = keyName;
        this.location = location;
        this.objType = objType;
        this.profile = profile;
        this.objInstance = objInstance;
        this.description = description;
        this.pvDefault = pvDefault;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.hiLimit = hiLimit;
        this.lowLimit = lowLimit;
        this.unitCode = unitCode;

        this.extraText = null;

    } //END: CONSTRUCTOR

    //Constructor per sensori interni
    public SensorPoint(
                            String sensorName, String location, String objType, String objInstance,
                            String description, String pvDefault,
                            String minValue, String maxValue,
                            String hiLimit, String lowLimit,
                            String unitCode, boolean visible
                       ){
        // Internal points have no serial, so getSensorSerial returns null for them.
        this.sensorSerial = null;
        this.sensorName = sensorName;
        // Object name and key name both start as the sensor name, and the key can be changed later
        // with setKeyName.
        this.objName = sensorName;
        this.keyName = sensorName;
        this.location = location;
        this.objType = objType;
        this.profile = "n/a";
        this.objInstance = objInstance;
        this.description = description;
        this.pvDefault = pvDefault;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.hiLimit = hiLimit;
        this.lowLimit = lowLimit;
        this.unitCode = unitCode;

        // Only this constructor sets internal; the other keeps the default false and visible true.
        this.internal = true;
        this.visible = visible;

    }


    //Getter - Setter
    public final boolean isVisible() { return visible; }
    public final boolean isInternal() { return internal; }
    public final boolean isActive() { return active; }
    public final void setActive(boolean active) { this.active = active; }

    public final String getKeyName() { return keyName; }
    public final void setKeyName(String keyname) { this.keyName = keyname; }

    public final String getObjName() { return objName; }
    public final String getObjType() { return objType; }
    public final String getObjInstance() { return objInstance; }
    public final String getDescription() { return description; }
    public final String getPvDefault() { return pvDefault; }
    public final String getMinValue() { return minValue; }
    public final String getMaxValue() { return maxValue; }
    public final String getFlagN() { return flagN; }
    public final String getFlagY() { return flagY; }
    public final String getHiLimit() { return hiLimit; }
    public final String getLowLimit() { return lowLimit; }
    public final String getUnitCode() { return unitCode; }
    public final String getExtraValue() { return extraValue; }
    public final String getSensorName() { return sensorName; }
    public final String getSensorSerial() { return sensorSerial; }
    public final String getLocation() { return location; }
    public final void setLocation(String location) { this.location = location; }
    public final String getProfile() { return profile; }
    public final String getExtraText() { return extraText; }



    @Override
    public final int compareTo(Object o) {
        // Passing anything other than a SensorPoint throws ClassCastException.
        SensorPoint that = (SensorPoint)o;

        // Parsing gives numeric order: "9" sorts before "10", whereas plain string comparison
        // would put "10" first. A null or non-numeric objInstance throws NumberFormatException,
        // which aborts any sort that contains that point.
        Integer a = Integer.parseInt(this.objInstance);
        Integer b = Integer.parseInt(that.objInstance);

        return a.compareTo(b);
    } //fine compareTo


} //fine classe SensorPoint

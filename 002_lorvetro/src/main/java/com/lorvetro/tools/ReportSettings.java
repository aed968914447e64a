package com.lorvetro.tools;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping. Elements without required=false must be present when reading; the optional
 * ones stay null when absent.
 */
@Root
public class ReportSettings {
	
	@Element
	private boolean enabled;
	
	@Element
	private boolean active;
	
	@Element
	private int delay;
	
	@Element
	private int frequency;
	
	@Element
	private String name;
	
	@Element
	private String model;
	
	@Element(required=false)
	private String description;

	@Element(required=false)
	private String shortDescription;
	
	@Element(required=false)
	private String longDescription;
	
	@Element(required=false)
	private String profile;
	
	@Element(required=false)
	private String notes;
	
	@Element(required=false)
	private String extra;
	
	/**
	 * Read from and written to an attribute of the root element, not a child element.
	 */
	@Attribute(required=false)
	private String code;
	
	@Element(required = false)
	private String info;
	
	@Element(required = false)
	private String label;
	
	@Element(required = false)
	private String remark;
	
	/**
	 * Needed so Simple XML can create an instance before filling fields during deserialization.
	 */
	public ReportSettings(){}
	
	public ReportSettings(boolean enabled, boolean active, int delay, int frequency, String name, String model,
						String description, String shortDescription, String longDescription, String profile,
						String notes, String extra, String code, String info, String label, String remark){
		this.enabled = enabled;
		this.active = active;
		this.delay = delay;
		this.frequency = frequency;
		this.name = name;
		this.model = model;
		this.description = description;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.profile = profile;
		this.notes = notes;
		this.extra = extra;
		this.code = code;
		this.info = info;
		this.label = label;
		this.remark = remark;
	}
	
	
	public final boolean getEnabled(){
		return enabled;
	}
	
	public final boolean getActive(){
		return active;
	}
	
	public final int getDelay(){
		return delay;
	}
	
	public final int getFrequency(){
		return frequency;
	}
	
	public final String getName(){
		return name;
	}
	
	public final String getModel(){
		return model;
	}
	
	public final String getDescription(){
		return description;
	}
	
	public final String getShortDescription(){
		return shortDescription;
	}
	
	public final String getLongDescription(){
		return longDescription;
	}
	
	public final String getProfile(){
		return profile;
	}
	
	public final String getNotes(){
		return notes;
	}
	
	public final String getExtra(){
		return extra;
	}
	
	public final String getCode(){
		return code;
	}
	
	public final String getInfo(){
		return info;
	}
	
	public final String getLabel(){
		return label;
	}
	
	public final String getRemark(){
		return remark;
	}
}

/*
 * Labels two point kinds with strings equal to their constant names; unlike the final string keys
 * in the other enums, this value can change through setType.
 */
package com.weltanix.opinionsapp.model.enums;

public enum PointType {
	
	SOCIAL_POINT("SOCIAL_POINT"), POINT("POINT");
	
	private String type;
	
    private PointType(String type) {
		setType(type);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}

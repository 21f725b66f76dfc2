/*
 * Names three configurable color targets, each tied to a fixed lowercase string key that getType
 * returns.
 */
package com.weltanix.opinionsapp.model.enums;

public enum ConfigurationColorType {

	HEADER("header"), TEXTHEADER("textheader"), STATUSBAR("statusbar");
	
	private final String type;
	
    private ConfigurationColorType(String type) {
		
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

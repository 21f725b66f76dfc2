package com.weltanix.opinionsapp.model.enums;

/**
 * Type key of a community; channels are the communities shown on the home screen.
 */
public enum CommunityType {

	/**
	 * The key equals the constant's name, so getType() returns what name() does.
	 */
	CHANNEL("CHANNEL");

	private final String type;

	private CommunityType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

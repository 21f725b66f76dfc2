package com.weltanix.opinionsapp.model.enums;

/**
 * Type key of a feed resource.
 */
public enum ResourceType {

	/**
	 * The key equals the constant's name, so getType() returns what name() does.
	 */
	IMAGE("IMAGE");

	private final String type;

	private ResourceType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

package com.weltanix.opinionsapp.model.enums;

/**
 * Rating values sent to and read from the server, from one star (HATED) to five (LOVED).
 */
public enum RatingType {

	/**
	 * Declared from worst to best, so ordinal() runs from 0 for HATED to 4 for LOVED.
	 */
	HATED("HATED"), DISLIKED("DISLIKED"), NEUTRAL("NEUTRAL"), LIKED("LIKED"), LOVED("LOVED");

	private final String type;

	private RatingType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

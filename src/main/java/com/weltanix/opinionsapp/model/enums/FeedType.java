/*
 * Lists five feed item kinds whose string keys match the constant names exactly; getType returns
 * the key.
 */
package com.weltanix.opinionsapp.model.enums;

public enum FeedType {

	DIALOG("DIALOG"), OPEN_QUESTION("OPEN_QUESTION"), POLL("POLL"), QUIZ("QUIZ"), SURVEY("SURVEY");
	
	private final String type;
	
    private FeedType(String type) {
		
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

/*
 * Lists three language codes whose string values equal their constant names; getType returns the
 * value.
 */
package com.weltanix.opinionsapp.model.enums;

public enum LanguageShortcut {

	PT_BR("PT_BR"), EN("EN"), ES("ES");
	
	private final String type;

	private LanguageShortcut(String type) {
	
		this.type = type;
	}

	public String getType() {
		return type;
	}

	
}

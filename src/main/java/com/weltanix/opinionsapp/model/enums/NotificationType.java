/*
 * Tells internal notifications from external ones by the integer codes 1 and 2, read through
 * getType.
 */
package com.weltanix.opinionsapp.model.enums;

public enum NotificationType {

	INTERNAL(1), EXTERNAL(2);
	
	private Integer type;
	
    private NotificationType(Integer type) {
		setType(type);
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}

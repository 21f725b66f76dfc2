/*
 * Defines one push notification kind tied to the fixed string key audio_matched_action, which
 * getType returns.
 */
package com.weltanix.opinionsapp.model.enums;

public enum PushNotificationType {

	AUDIO_MATCHED_ACTION("audio_matched_action");
	
	private final String type;
	
	private PushNotificationType(String type) {

		this.type = type;
	}

	public String getType() {
		return type;
	}
}

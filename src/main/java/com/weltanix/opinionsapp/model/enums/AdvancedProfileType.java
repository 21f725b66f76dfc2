/*
 * Enumerates advanced profile categories, each bound to a fixed lowercase string key that getType
 * returns; the key is final and set once per constant by the private constructor.
 */
package com.weltanix.opinionsapp.model.enums;

import java.io.Serializable;

public enum AdvancedProfileType implements Serializable{

	AUTOMOBILES("automobiles"), HEALTH("health"), SOCIAL_NETWORKS("social_networks"), TRAVEL("travel"),
	WORK("work"), VIDEO_GAMES("video_games"), FAMILY("family"), FINANCAS("financas"), PREMIUM("premium"),
	ENTERTAINMENT("entertainment"), MOBILE("mobile"), INTERNET("internet"), HOME("home"), PAYTV("paytv");
	
	private final String type;
	
    private AdvancedProfileType(String type) {
		
		this.type = type;
	}

	public String getType() {
		return type;
	}

}

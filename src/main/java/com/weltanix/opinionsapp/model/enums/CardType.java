/*
 * Maps three card kinds to the integer codes 1, 2 and 3, which getType returns.
 */
package com.weltanix.opinionsapp.model.enums;

import java.io.Serializable;

public enum CardType implements Serializable{

	FEED(1), SOCIAL_POINT(2), POINT(3);
	
	private Integer type;
	
    private CardType(Integer type) {
		setType(type);
	}

	public Integer getType() {
		return type;
	}

	/**
	 * Enum constants are single shared instances, so setType changes the code for every caller.
	 */
	public void setType(Integer type) {
		this.type = type;
	}

}

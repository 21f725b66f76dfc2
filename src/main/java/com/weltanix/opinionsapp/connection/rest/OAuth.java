package com.weltanix.opinionsapp.connection.rest;

/**
 * Fixed OAuth parameter values read through getValue; setValue changes them for every caller.
 */
public enum OAuth {
	
	GRANT_TYPE("password"),
	SCOPE("global_scope"),
	REFRESH_TOKEN("refresh_token");
	
	private String value;
	
	private OAuth(String value) {
		
		setValue(value);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}

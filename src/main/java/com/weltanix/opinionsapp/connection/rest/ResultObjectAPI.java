package com.weltanix.opinionsapp.connection.rest;

import org.json.JSONObject;

/**
 * A ResultAPI that also holds a JSON object, filled from a response's "data" member.
 */
public class ResultObjectAPI extends ResultAPI {
	
	JSONObject data;

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}

package com.weltanix.opinionsapp.connection.rest;

import com.google.gson.JsonArray;

/**
 * Result whose payload is the "data" array of the reply, kept as JSON for the caller to map.
 */
public class ResultListAPI extends ResultAPI {

	/**
	 * Null unless set; check before iterating.
	 */
	JsonArray data;

	public JsonArray getData() {
		return data;
	}
}

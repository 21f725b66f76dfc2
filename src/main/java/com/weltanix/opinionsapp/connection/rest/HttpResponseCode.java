/*
 * Names the HTTP statuses whose numbers verifyStatusCode compares against getResponseCode; setCode
 * would change a constant's code for every user.
 */
package com.weltanix.opinionsapp.connection.rest;

public enum HttpResponseCode {
	
	CODE_OK(200),
	CODE_OK_CREATED(201),
	CODE_REDIRECT(302),
	CODE_RESOURCE_DOES_NOT_EXIST(204),
	CODE_UNATHORIZED(401),
	CODE_WITHOUT_PERMISSION(403),
	CODE_RESOURCE_NOT_FOUND(404),
	CODE_METHOD_DOES_NOT_EXIST(405),
	CODE_BAD_REQUEST(400),
	CODE_CONFLICT(409),
	CODE_RULE_SERVER(503),
	CODE_INTERNAL_SERVER(500);
	
	private int code;
	
	private HttpResponseCode(int code) {
		
		setCode(code);
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}

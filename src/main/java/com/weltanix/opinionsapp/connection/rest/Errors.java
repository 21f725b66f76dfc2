package com.weltanix.opinionsapp.connection.rest;

/**
 * Error of a request: a message for the user and the HTTP status code, either may be null.
 */
public class Errors {

	String message;
	/**
	 * Boxed, so an absent status stays null rather than 0.
	 */
	Integer code;

	public Errors() {
	}

	public Errors(String message) {
		this.message = message;
	}

	public Errors(String message, Integer code) {
		this.message = message;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public Integer getCode() {
		return code;
	}
}

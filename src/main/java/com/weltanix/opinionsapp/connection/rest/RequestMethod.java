package com.weltanix.opinionsapp.connection.rest;

/**
 * HTTP methods; the configure methods map every constant except PATCH.
 */
public enum RequestMethod {
	
	POST,
	PUT,
	GET,
	PATCH,
	DELETE
}

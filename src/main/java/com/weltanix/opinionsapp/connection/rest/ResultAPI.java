package com.weltanix.opinionsapp.connection.rest;

/**
 * Outcome of one request: the success flag, the error, the raw reply and its "metadata".
 */
public class ResultAPI {

	/**
	 * Defaults to false, so a result left unset reads as failed.
	 */
	boolean result;
	Errors errors;
	String response;
	MetaData metadata;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public Errors getErrors() {
		return errors;
	}

	public void setErrors(Errors errors) {
		this.errors = errors;
	}

	/** Whether the request failed with no message of its own to show: no error, or one without a message. */
	public boolean failedWithoutMessage() {
		// A successful result never counts here, whatever errors holds.
		return !result && (errors == null || errors.getMessage() == null);
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public MetaData getMetaData() {
		return metadata;
	}

	public void setMetaData(MetaData metadata) {
		this.metadata = metadata;
	}
}

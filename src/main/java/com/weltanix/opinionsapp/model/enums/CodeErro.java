/*
 * Holds one error constant with the numeric code 4001, read through getCode and replaceable
 * through setCode.
 */
package com.weltanix.opinionsapp.model.enums;

public enum CodeErro {

	QUESTIO_ALREADY_ANSWERED(4001);
	
	private Integer code;
	
	CodeErro(Integer code) {
		setCode(code);
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}
}

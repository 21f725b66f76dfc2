/*
 * Associates two product kinds with the integer codes 55 and 67, read through getType and
 * replaceable through setType.
 */
package com.weltanix.opinionsapp.model.enums;

public enum ProductType {
	
	CREDITS(55), RECHARGE(67);
	
	private Integer type;
	
    private ProductType(Integer type) {
		setType(type);
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}

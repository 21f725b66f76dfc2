/*
 * Assigns numeric ids to three languages; declaration order differs from id order, so PT_BR is 1.
 */
package com.weltanix.opinionsapp.model.enums;

public enum Language {

	ES(2), PT_BR(1), EN(3);
	
	private Integer id;
	
	Language(Integer id) {
		setId(id);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}

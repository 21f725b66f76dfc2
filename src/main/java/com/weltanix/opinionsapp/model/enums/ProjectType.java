/*
 * Tags three project kinds with the integer ids 1, 6 and 7.
 */
package com.weltanix.opinionsapp.model.enums;

public enum ProjectType {

	/**
	 * Each constant overrides toString to return its own name, the same text the default enum
	 * toString gives.
	 */
	SURVEY(1) {
		
		@Override
		public String toString() {	
			return "SURVEY";
		}
	},
	
	ECINSTANT(6) {
		
		@Override
		public String toString() {
			return "ECINSTANT";
		}
	},
	
	CHALLENGE(7) {
		
		@Override
		public String toString() {

			return "CHALLENGE";
		}
	};
	
	private Integer id;
	
	ProjectType(Integer id) {
		
		this.id = id;
	}

	public Integer getId() {
		
		return id;
	}

	/**
	 * Changes the id on the shared constant, so every caller sees the new value.
	 */
	public void setId(Integer id) {
		
		this.id = id;
	}
}

package com.weltanix.opinionsapp.model.enums;

/**
 * The communities the app is built for; BuildConfig.COMMUNITY holds one of these ids.
 */
public enum Comunity {

	/**
	 * The ids start at 1, one above ordinal(), so compare through getId, not by position.
	 */
	OPINIONSAPP(1), WELTANIX(2), CONVERSA_GLOBO(3), COMUNIDADES_ITAU(4), HBOMAXVIP(5);

	private final Integer id;

	Comunity(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}
}

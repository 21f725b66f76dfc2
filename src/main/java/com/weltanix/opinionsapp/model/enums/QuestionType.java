package com.weltanix.opinionsapp.model.enums;

/**
 * Ids of the challenge question types as the questionnaire server sends them.
 */
public enum QuestionType {

	/**
	 * The ids run 1 to 6, one above ordinal(), so look them up through getId, not by position.
	 */
	OPEN_QUESITON(1), RADIO_QUESITON(2), SYMBOL_QUESITON(3), STAR_QUESITON(4), UPLOAD_QUESTION(5), INFO_QUESTION(6);

	private final Integer id;

	QuestionType(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}
}

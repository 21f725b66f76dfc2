/*
 * Serializable holder for like, dislike and opinion counts plus a Float star average, filled by
 * Gson from the JSON keys in the annotations, with a helper that renders the average as truncated
 * text.
 */
package com.weltanix.opinionsapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AttributeOpinionScore implements Serializable {

	/**
	 * Gson reads these keys instead of the field names, so a Java field can be renamed freely, but
	 * changing an annotation value stops that field from being filled.
	 */
	@SerializedName("totalLikes")
	private Long likes;
	@SerializedName("totalDislikes")
	private Long dislikes;
	@SerializedName("totalOpinions")
	private Long questions;
	@SerializedName("starsAvg")
	private Float stars;

	public Long getLikes() {
		return likes;
	}

	public void setLikes(Long likes) {
		this.likes = likes;
	}

	public Long getDislikes() {
		return dislikes;
	}

	public void setDislikes(Long dislikes) {
		this.dislikes = dislikes;
	}

	public Float getStars() {
		return stars;
	}

	/**
	 * The "##.##" pattern with RoundingMode.DOWN truncates to at most two decimals and drops
	 * trailing zeros, so 4.567 gives "4.56" and 4.0 gives "4"; the decimal separator follows the
	 * default locale, and a null stars value is not a Number, so format throws
	 * IllegalArgumentException.
	 */
	public String getStarsTrunc() {
		DecimalFormat df = new DecimalFormat("##.##");
		df.setRoundingMode(RoundingMode.DOWN);
		return df.format(stars);
	}

	public void setStars(Float stars) {
		this.stars = stars;
	}

	public Long getQuestions() {
		return questions;
	}

	public void setQuestions(Long questions) {
		this.questions = questions;
	}

}

/*
 * Serializable set of five Long totals, one per rating level (disliked, hated, neutral, loved,
 * liked), held by Feed through its ratingMetrics field. Each total is boxed and stays null until
 * set.
 */
package com.weltanix.opinionsapp.model;

import java.io.Serializable;

public class RatingMetrics implements Serializable {

	/**
	 * Fixed at 1L so a Feed serialized with these metrics still reads back after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null when absent, so unboxing any of these totals into a long throws NullPointerException.
	 */
	private Long totalDisliked;

	private Long totalHated;

	private Long totalNeutral;

	private Long totalLoved;

	private Long totalLiked;

	public Long getTotalHated() {
		return totalHated;
	}

	public void setTotalHated(Long totalHated) {
		this.totalHated = totalHated;
	}

	public Long getTotalDisliked() {
		return totalDisliked;
	}

	public void setTotalDisliked(Long totalDisliked) {
		this.totalDisliked = totalDisliked;
	}

	public Long getTotalNeutral() {
		return totalNeutral;
	}

	public void setTotalNeutral(Long totalNeutral) {
		this.totalNeutral = totalNeutral;
	}

	public Long getTotalLiked() {
		return totalLiked;
	}

	public void setTotalLiked(Long totalLiked) {
		this.totalLiked = totalLiked;
	}

	public Long getTotalLoved() {
		return totalLoved;
	}

	public void setTotalLoved(Long totalLoved) {
		this.totalLoved = totalLoved;
	}

}

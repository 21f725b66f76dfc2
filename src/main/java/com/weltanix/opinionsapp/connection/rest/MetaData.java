package com.weltanix.opinionsapp.connection.rest;

/**
 * The "metadata" of a reply: the total count and the paging cursors.
 */
public class MetaData {

	/**
	 * Boxed, so an unset total is null, not 0; check before unboxing.
	 */
	Long total;
	Cursors cursors;

	public Long getTotal() {
		return total;
	}

	public Cursors getCursors() {
		return cursors;
	}

	/**
	 * Cursors of the pages before and after the current one.
	 */
	public static class Cursors {

		String before;
		String after;

		public String getBefore() {
			return before;
		}

		public String getAfter() {
			return after;
		}
	}
}

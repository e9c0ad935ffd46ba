package com.github.velmeren.web.mvc.data.bind;

/**
 * The requested page: the offset of its first item and the page size.
 */
public class Pager {

	private final int first;
	private final int max;

	public Pager(int first, int max) {
		this.first = first;
		this.max = max;
	}

	public int getFirst() {
		return first;
	}

	public int getMax() {
		return max;
	}
}

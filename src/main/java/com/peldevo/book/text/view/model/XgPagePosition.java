/*
 * Immutable page count and zero-based current page; progress passes current + 1, so page 0 of 4 is
 * reported as 1 of 4.
 */
package com.peldevo.book.text.view.model;

import com.peldevo.book.core.util.CommonUtils;

public class XgPagePosition {

	public final int total;
	public final int current;

	public XgPagePosition(int total, int current) {
		this.total = total;
		this.current = current;
	}

	public String getProgressPercent() {
		return CommonUtils.getPercent(current + 1, total);
	}
}

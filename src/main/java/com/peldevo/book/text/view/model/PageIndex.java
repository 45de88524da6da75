/*
 * Names the three page slots around the reading position and steps between neighbours, returning
 * null past either end.
 */
package com.peldevo.book.text.view.model;

public enum PageIndex {
	previous,
	current,
	next;

	public PageIndex getNext() {
		switch (this) {
		case previous:
			return current;
		case current:
			return next;
		default:
			return null;
		}
	}

	public PageIndex getPrevious() {
		switch (this) {
		case next:
			return current;
		case current:
			return previous;
		default:
			return null;
		}
	}
}

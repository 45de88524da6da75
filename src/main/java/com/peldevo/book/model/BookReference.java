/*
 * Immutable pair of a title and an href.
 */
package com.peldevo.book.model;

public class BookReference {
	public final String title;
	public final String href;

	public BookReference(String title, String href) {
		this.title = title;
		this.href = href;
	}
}

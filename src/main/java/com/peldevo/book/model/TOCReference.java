/*
 * Serializable table-of-contents entry that pairs a heading's text with the index of the paragraph
 * it points to.
 */
package com.peldevo.book.model;

import java.io.Serializable;

/**
 * 放置目录的数据
 */
public class TOCReference implements Serializable {
	private static final long serialVersionUID = 1L;
	public String text;
	public int paragraphIdx;

	public TOCReference(String text, int paragraphIdx) {
		this.text = text;
		this.paragraphIdx = paragraphIdx;
	}
}

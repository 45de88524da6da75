/*
 * A navigation point from an NCX file: its order, link and title. The link and title default to
 * empty strings.
 */
package com.peldevo.book.model;

/**
 * ncx文件中的navPoint：链接、名字和顺序
 */
public class BookNavPoint {
	public final int order;// 顺序
	public String href = "";
	public String text = "";

	public BookNavPoint(int order) {
		this.order = order;
	}
}

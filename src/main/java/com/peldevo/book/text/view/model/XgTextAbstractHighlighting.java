/*
 * Contract for a highlighted span: start and end positions, the element areas they map to on a
 * given page, and clearing.
 */
package com.peldevo.book.text.view.model;

public interface XgTextAbstractHighlighting {
	
	XgTextElementArea getStartArea(XgTextPage page);

	XgTextElementArea getEndArea(XgTextPage page);

	XgTextPosition getEndPosition();

	XgTextElementArea getLastSelectedArea(XgTextPage page);

	XgTextElementArea getFirstSelectedArea(XgTextPage page);

	XgTextPosition getStartPosition();

	boolean isEmpty();
	
	boolean clear();
}

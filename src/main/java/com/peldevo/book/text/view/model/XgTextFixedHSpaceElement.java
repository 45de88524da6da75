/*
 * Fixed-width horizontal spaces; lengths 0 to 19 are created once and shared from a small cache.
 */
package com.peldevo.book.text.view.model;

public class XgTextFixedHSpaceElement extends XgTextElement {
	public final short length;

	public static XgTextElement getElement(short length) {
		if (length < 20) {
			XgTextElement e = ourCollection[length];
			if (e == null) {
				e = new XgTextFixedHSpaceElement(length);
				ourCollection[length] = e;
			}
			return e;
		} else {
			// Lengths of 20 or more get a new object on every call.
			return new XgTextFixedHSpaceElement(length);
		}
	}

	private XgTextFixedHSpaceElement(short length) {
		this.length = length;
	}

	private static final XgTextElement[] ourCollection = new XgTextElement[20];
}

/*
 * Control markers kept as one shared instance per kind and start/end flag, so equal markers are
 * the same object.
 */
package com.peldevo.book.text.view.model;

public class XgTextControlElement extends XgTextElement {
	public final byte kind;
	public final boolean isStart;
	
	private XgTextControlElement(byte kind, boolean isStart) {
		this.kind = kind;
		this.isStart = isStart;
	}

	static XgTextControlElement get(byte kind, boolean isStart) {
		final XgTextControlElement[] cache = isStart ? mStartElements : mEndElements;
		// Masking with 0xFF turns the signed byte into 0..255, e.g. kind -1 lands in slot 255, so
		// every byte value indexes the 256-entry tables.
		XgTextControlElement element = cache[kind & 0xFF];
		if (element == null) {
			element = new XgTextControlElement(kind, isStart);
			cache[kind & 0xFF] = element;
		}
		return element;
	}

	private final static XgTextControlElement[] mStartElements = new XgTextControlElement[256];
	private final static XgTextControlElement[] mEndElements = new XgTextControlElement[256];
}

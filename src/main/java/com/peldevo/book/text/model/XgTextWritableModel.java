package com.peldevo.book.text.model;

/**
 * Append-only writer: every entry goes into the last created paragraph.
 */
public interface XgTextWritableModel extends XgTextModel {
	void createParagraph(byte kind);

	void addText(char[] data, int offset, int length);

	void addControl(byte kind, boolean isStart);

	void addHyperlinkControl(byte kind, byte type, String label);

	void addImage(String id, short vOffset);

	void addFixedHSpace(short length);

	void stopReading();
}

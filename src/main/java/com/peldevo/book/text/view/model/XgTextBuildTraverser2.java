package com.peldevo.book.text.view.model;

import com.peldevo.book.view.BookContentView2;

/**
 * Builds the selected text: words joined, a space for each blank, a line break between paragraphs.
 */
public class XgTextBuildTraverser2 extends XgTextTraverser2 {
	private final StringBuilder mBuffer = new StringBuilder();

	public XgTextBuildTraverser2(BookContentView2 view) {
		super(view);
	}

	@Override
	protected void processWord(XgTextWord word) {
		mBuffer.append(word.data, word.offset, word.length);
	}

	@Override
	protected void processControlElement(XgTextControlElement control) {
	}

	@Override
	protected void processSpace() {
		mBuffer.append(' ');
	}

	@Override
	protected void processEndOfParagraph() {
		mBuffer.append('\n');
	}

	public String getText() {
		return mBuffer.toString();
	}
}

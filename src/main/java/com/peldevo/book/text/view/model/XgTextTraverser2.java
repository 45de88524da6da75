/*
 * Walks a text model's elements from one position up to, but not including, another, handing each
 * word, space, control element and paragraph break to the subclass callbacks. The paragraph cursor
 * is built on the model that the view's page manager holds. Char indices of both positions are
 * ignored, and elements of other types are skipped.
 */
package com.peldevo.book.text.view.model;

import com.peldevo.book.view.BookContentView2;

/**
 * Walks the elements from a position up to (not including) another, over the view's model.
 */
public abstract class XgTextTraverser2 {
	private final BookContentView2 mView;

	protected XgTextTraverser2(BookContentView2 view) {
		mView = view;
	}

	protected abstract void processWord(XgTextWord word);

	protected abstract void processControlElement(XgTextControlElement control);

	protected abstract void processSpace();

	protected abstract void processEndOfParagraph();

	public void traverse(XgTextPosition from, XgTextPosition to) {
		XgTextParagraphCursor paragraph = XgTextParagraphCursor.cursor(mView.getPageManager()
				.getModel(), from.getParagraphIndex());
		final int endParagraph = to.getParagraphIndex();
		int index = from.getElementIndex();
		while (true) {
			// Only the end paragraph stops at the end element; from paragraph 2 to paragraph 4
			// element 5 covers all of paragraphs 2 and 3, then elements 0 to 4 of paragraph 4.
			final int end = paragraph.mIndex == endParagraph ? to.getElementIndex() : paragraph
					.getParagraphLength();
			for (; index < end; ++index) {
				final XgTextElement element = paragraph.getElement(index);
				if (element instanceof XgTextWord) {
					processWord((XgTextWord) element);
				} else if (element == XgTextElement.hSpace) {
					processSpace();
				} else if (element instanceof XgTextControlElement) {
					processControlElement((XgTextControlElement) element);
				}
			}
			// A to past the model's last paragraph ends the walk there, and no end-of-paragraph
			// callback follows the final paragraph walked.
			if (paragraph.mIndex >= endParagraph || paragraph.isLast()) {
				break;
			}
			processEndOfParagraph();
			paragraph = paragraph.next();
			index = 0;
		}
	}
}

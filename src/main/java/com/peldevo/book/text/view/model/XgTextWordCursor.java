package com.peldevo.book.text.view.model;

/**
 * A paragraph cursor with element and char indices; it is null while it has no paragraph cursor.
 */
public class XgTextWordCursor extends XgTextPosition {
	private XgTextParagraphCursor mParagraphCursor;
	private int mElementIndex;
	private int mCharIndex;

	public XgTextWordCursor() {
	}

	public XgTextWordCursor(XgTextWordCursor cursor) {
		setCursor(cursor);
	}

	public void setCursor(XgTextWordCursor cursor) {
		mParagraphCursor = cursor.mParagraphCursor;
		mElementIndex = cursor.mElementIndex;
		mCharIndex = cursor.mCharIndex;
	}

	public void setCursor(XgTextParagraphCursor paragraphCursor) {
		mParagraphCursor = paragraphCursor;
		mElementIndex = 0;
		mCharIndex = 0;
	}

	public boolean isNull() {
		return mParagraphCursor == null;
	}

	public void reset() {
		mParagraphCursor = null;
		mElementIndex = 0;
		mCharIndex = 0;
	}

	public XgTextParagraphCursor getTextParagraphCursor() {
		return mParagraphCursor;
	}

	@Override
	public int getParagraphIndex() {
		return mParagraphCursor != null ? mParagraphCursor.mIndex : 0;
	}

	@Override
	public int getElementIndex() {
		return mElementIndex;
	}

	@Override
	public int getCharIndex() {
		return mCharIndex;
	}

	public XgTextElement getElement() {
		return mParagraphCursor.getElement(mElementIndex);
	}

	/**
	 * Goes to the start of another paragraph of the same model; the index is kept in range.
	 */
	public void moveToParagraph(int paragraphIndex) {
		if (mParagraphCursor != null) {
			final int count = mParagraphCursor.mModel.getParagraphsNumber();
			paragraphIndex = Math.max(0, Math.min(paragraphIndex, count - 1));
			mParagraphCursor = XgTextParagraphCursor.cursor(mParagraphCursor.mModel, paragraphIndex);
			mElementIndex = 0;
			mCharIndex = 0;
		}
	}

	/**
	 * The element index is kept within the paragraph (its length is the end), and the char index
	 * within the word; other elements have char index 0.
	 */
	public void moveTo(int elementIndex, int charIndex) {
		if (mParagraphCursor != null) {
			final int length = mParagraphCursor.getParagraphLength();
			mElementIndex = Math.max(0, Math.min(elementIndex, length));
			final XgTextElement element = mParagraphCursor.getElement(mElementIndex);
			mCharIndex = element instanceof XgTextWord ? Math.max(0, Math.min(charIndex,
					((XgTextWord) element).length - 1)) : 0;
		}
	}

	public void nextWord() {
		++mElementIndex;
		mCharIndex = 0;
	}

	/**
	 * Goes to the first element of the next paragraph; false at the last paragraph.
	 */
	public boolean nextParagraph() {
		if (mParagraphCursor == null || mParagraphCursor.isLast()) {
			return false;
		}
		mParagraphCursor = mParagraphCursor.next();
		mElementIndex = 0;
		mCharIndex = 0;
		return true;
	}

	public boolean isEndOfParagraph() {
		return mParagraphCursor != null && mElementIndex == mParagraphCursor.getParagraphLength();
	}

	public boolean isStartOfText() {
		return mParagraphCursor != null && mParagraphCursor.isFirst() && mElementIndex == 0
				&& mCharIndex == 0;
	}

	public boolean isEndOfText() {
		return mParagraphCursor != null && mParagraphCursor.isLast() && isEndOfParagraph();
	}
}

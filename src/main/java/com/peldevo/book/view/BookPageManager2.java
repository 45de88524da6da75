package com.peldevo.book.view;

import com.peldevo.book.text.model.XgTextModel;
import com.peldevo.book.text.view.model.PageIndex;
import com.peldevo.book.text.view.model.XgPagePosition;
import com.peldevo.book.text.view.model.XgTextControlElement;
import com.peldevo.book.text.view.model.XgTextElement;
import com.peldevo.book.text.view.model.XgTextFixedPosition;
import com.peldevo.book.text.view.model.XgTextImageElement;
import com.peldevo.book.text.view.model.XgTextLineInfo;
import com.peldevo.book.text.view.model.XgTextPage;
import com.peldevo.book.text.view.model.XgTextParagraphCursor;
import com.peldevo.book.text.view.model.XgTextPosition;
import com.peldevo.book.text.view.model.XgTextWord;
import com.peldevo.book.text.view.model.XgTextWordCursor;
import com.peldevo.book.text.view.style.XgTextStyle;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Lays the model out in lines and pages with the view's measures, and keeps the previous, current
 * and next pages. A page is laid out forward from its start; the previous page is laid out
 * backward so that it ends exactly where the current one starts. A page also ends after an
 * end-of-section paragraph, so a chapter starts on a new page.
 */
public class BookPageManager2 {
	private static final int READY = 1;

	private final BookContentView2 mView;
	private XgTextModel mModel;
	private XgTextPage mPreviousPage = new XgTextPage();
	private XgTextPage mCurrentPage = new XgTextPage();
	private XgTextPage mNextPage = new XgTextPage();

	/**
	 * Runs before the view has its paint, so nothing is measured here.
	 */
	public BookPageManager2(BookContentView2 view) {
		mView = view;
	}

	public synchronized void setModel(XgTextModel model) {
		mModel = model;
		mPreviousPage.reset();
		mCurrentPage.reset();
		mNextPage.reset();
		if (model != null && model.getParagraphsNumber() > 0) {
			mCurrentPage.moveStartCursor(XgTextParagraphCursor.cursor(model, 0));
		}
	}

	public XgTextModel getModel() {
		return mModel;
	}

	public XgTextPage getCurrentPage() {
		return mCurrentPage;
	}

	public synchronized XgTextWordCursor getCurrentPageStart() {
		return mCurrentPage.startCursor;
	}

	public synchronized XgTextWordCursor getCurrentPageEnd() {
		preparePage(mCurrentPage);
		return mCurrentPage.endCursor;
	}

	/**
	 * The page laid out for the view's size, with an empty area vector for the drawing to fill.
	 */
	public synchronized XgTextPage getNormalizedPage(PageIndex pageIndex) {
		final XgTextPage page;
		switch (pageIndex) {
		case previous:
			page = preparePreviousPage();
			break;
		case next:
			page = prepareNextPage();
			break;
		default:
			preparePage(mCurrentPage);
			page = mCurrentPage;
			break;
		}
		page.textElementVector.clear();
		return page;
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		gotoPosition(new XgTextFixedPosition(paragraphIndex, elementIndex, charIndex));
	}

	/**
	 * A paragraph past the last one (the progress bar at its end sends the total) shows the last
	 * page, laid out backward from the end of the text.
	 */
	public synchronized void gotoPosition(XgTextPosition position) {
		if (mModel == null || mModel.getParagraphsNumber() == 0) {
			return;
		}
		final int last = mModel.getParagraphsNumber() - 1;
		if (position.getParagraphIndex() > last) {
			final XgTextWordCursor end = new XgTextWordCursor();
			end.setCursor(XgTextParagraphCursor.cursor(mModel, last));
			end.moveTo(end.getTextParagraphCursor().getParagraphLength(), 0);
			buildPageBackward(mCurrentPage, end);
		} else {
			if (position.getParagraphIndex() < 0) {
				position = new XgTextFixedPosition(0, 0, 0);
			}
			mCurrentPage.moveStartCursor(XgTextParagraphCursor.cursor(mModel,
					position.getParagraphIndex()), position);
		}
		mPreviousPage.reset();
		mNextPage.reset();
	}

	/**
	 * Lays the current page out again from its start, after the font changed.
	 */
	public synchronized void rebuildCurrentPage() {
		if (!mCurrentPage.startCursor.isNull()) {
			mCurrentPage.moveStartCursor(mCurrentPage.startCursor.getTextParagraphCursor(),
					new XgTextFixedPosition(mCurrentPage.startCursor));
		}
		mPreviousPage.reset();
		mNextPage.reset();
	}

	/**
	 * After a turn to the next or previous page that page becomes the current one; a cancelled
	 * turn (current) changes nothing.
	 */
	public synchronized void rebuildPages(PageIndex pageIndex) {
		final XgTextPage page;
		switch (pageIndex) {
		case next:
			prepareNextPage();
			page = mPreviousPage;
			mPreviousPage = mCurrentPage;
			mCurrentPage = mNextPage;
			mNextPage = page;
			mNextPage.reset();
			break;
		case previous:
			preparePreviousPage();
			page = mNextPage;
			mNextPage = mCurrentPage;
			mCurrentPage = mPreviousPage;
			mPreviousPage = page;
			mPreviousPage.reset();
			break;
		default:
			break;
		}
	}

	/**
	 * Progress counts paragraphs: the total and the current page's first paragraph.
	 */
	public synchronized XgPagePosition pagePosition() {
		if (mModel == null) {
			return null;
		}
		return new XgPagePosition(mModel.getParagraphsNumber(),
				mCurrentPage.startCursor.getParagraphIndex());
	}

	// ==layout================================================================
	private boolean canLayOut() {
		return mView.getTextAreaHeight() > 0 && mView.getTextAreaWidth() > 0;
	}

	private boolean isReady(XgTextPage page) {
		return page.paintState == READY && page.oldWidth == mView.mPaint.getViewWidth()
				&& page.oldHeight == mView.mPaint.getViewHeight();
	}

	private void setReady(XgTextPage page) {
		page.paintState = READY;
		page.oldWidth = mView.mPaint.getViewWidth();
		page.oldHeight = mView.mPaint.getViewHeight();
	}

	private XgTextPage prepareNextPage() {
		preparePage(mCurrentPage);
		final XgTextWordCursor end = mCurrentPage.endCursor;
		if (end.isNull() || end.isEndOfText()) {
			mNextPage.reset();
		} else if (!isReady(mNextPage) || mNextPage.startCursor.compareTo(end) != 0) {
			mNextPage.moveStartCursor(end.getTextParagraphCursor(), end);
			preparePage(mNextPage);
		}
		return mNextPage;
	}

	private XgTextPage preparePreviousPage() {
		final XgTextWordCursor start = mCurrentPage.startCursor;
		if (start.isNull() || start.isStartOfText() || !canLayOut()) {
			mPreviousPage.reset();
		} else if (!isReady(mPreviousPage) || mPreviousPage.endCursor.compareTo(start) != 0) {
			buildPageBackward(mPreviousPage, start);
		}
		return mPreviousPage;
	}

	/**
	 * Lays out lines from the page's start until the text area is full. Lines with nothing
	 * visible take no room and always fit.
	 */
	private void preparePage(XgTextPage page) {
		if (page.startCursor.isNull() || isReady(page) || !canLayOut()) {
			return;
		}
		page.prepare();
		page.lineInfos.clear();
		final int maxHeight = mView.getTextAreaHeight();
		final XgTextWordCursor start = page.startCursor;
		XgTextParagraphCursor paragraph = start.getTextParagraphCursor();
		int index = start.getElementIndex();
		int charIndex = start.getCharIndex();
		int textHeight = 0;
		boolean full = false;
		while (true) {
			final int length = paragraph.getParagraphLength();
			do {
				final XgTextLineInfo info = buildLine(paragraph, index, charIndex, length,
						page.lineInfos.isEmpty() || index == 0);
				if (info.isVisible && !page.lineInfos.isEmpty()
						&& textHeight + info.height + info.descent > maxHeight) {
					full = true;
					break;
				}
				page.lineInfos.add(info);
				textHeight += info.height + info.descent + info.vSpaceAfter;
				index = info.endElementIndex;
				charIndex = 0;
			} while (index != length);
			if (full || paragraph.isEndOfSection() || paragraph.isLast()) {
				break;
			}
			paragraph = paragraph.next();
			index = 0;
		}
		if (index == paragraph.getParagraphLength() && !paragraph.isLast()) {
			paragraph = paragraph.next();
			index = 0;
			charIndex = 0;
		}
		page.endCursor.setCursor(paragraph);
		page.endCursor.moveTo(index, charIndex);
		setReady(page);
		page.prepareFinished();
	}

	/**
	 * Lays out whole paragraphs before end, each from its own start so that the lines break as
	 * they do going forward, and keeps the lines that fit above end. It stops after an
	 * end-of-section paragraph unless that paragraph ends the page.
	 */
	private void buildPageBackward(XgTextPage page, XgTextWordCursor end) {
		page.reset();
		page.prepare();
		final int maxHeight = mView.getTextAreaHeight();
		final LinkedList<XgTextLineInfo> lines = new LinkedList<XgTextLineInfo>();
		XgTextParagraphCursor paragraph = end.getTextParagraphCursor();
		int limit = end.getElementIndex();
		int textHeight = 0;
		boolean full = false;
		while (!full) {
			if (limit > 0 || paragraph != end.getTextParagraphCursor()) {
				final ArrayList<XgTextLineInfo> paragraphLines = new ArrayList<XgTextLineInfo>();
				int index = 0;
				do {
					final XgTextLineInfo info = buildLine(paragraph, index, 0, limit, index == 0);
					paragraphLines.add(info);
					index = info.endElementIndex;
				} while (index != limit);
				for (int i = paragraphLines.size() - 1; i >= 0; --i) {
					final XgTextLineInfo info = paragraphLines.get(i);
					final int lineHeight = info.height + info.descent
							+ (lines.isEmpty() ? 0 : info.vSpaceAfter);
					if (info.isVisible && !lines.isEmpty() && textHeight + lineHeight > maxHeight) {
						full = true;
						break;
					}
					lines.addFirst(info);
					textHeight += lineHeight;
				}
			}
			if (full || paragraph.isFirst()
					|| (paragraph.previous().isEndOfSection() && !lines.isEmpty())) {
				break;
			}
			paragraph = paragraph.previous();
			limit = paragraph.getParagraphLength();
		}
		if (lines.isEmpty()) {
			page.reset();
			return;
		}
		page.lineInfos.addAll(lines);
		final XgTextLineInfo first = lines.getFirst();
		page.startCursor.setCursor(first.paragraphCursor);
		page.startCursor.moveTo(first.startElementIndex, first.startCharIndex);
		page.endCursor.setCursor(end);
		setReady(page);
		page.prepareFinished();
	}

	/**
	 * One line of elements [startIndex, limit) at most. The style at the line start comes from
	 * the controls before it, unless the view's style is already that of the previous line's end
	 * (newStyle false). A word that does not fit goes to the next line, except the first one of a
	 * line and a punctuation mark, which may not start a line.
	 */
	private XgTextLineInfo buildLine(XgTextParagraphCursor paragraph, int startIndex,
			int startCharIndex, int limit, boolean newStyle) {
		final BookContentView2 view = mView;
		final XgTextLineInfo info = new XgTextLineInfo(paragraph, startIndex, startCharIndex);
		if (newStyle) {
			view.resetTextStyle();
			view.applyControls(paragraph, 0, startIndex);
		}
		int index = startIndex;
		int charIndex = startCharIndex;
		for (; index != limit; ++index, charIndex = 0) {
			final XgTextElement element = paragraph.getElement(index);
			if (element instanceof XgTextControlElement) {
				view.applyControl((XgTextControlElement) element);
			} else if (element instanceof XgTextWord || element instanceof XgTextImageElement) {
				break;
			}
		}
		info.realStartElementIndex = index;
		info.realStartCharIndex = charIndex;
		final XgTextStyle style = view.getTextStyle();
		info.startStyle = style;
		info.leftIndent = style.getLeftIndent()
				+ (startIndex == 0 ? style.getFirstLineIndentDelta() : 0);
		final int maxWidth = view.getTextAreaWidth() - style.getRightIndent();
		int width = info.leftIndent;
		int spaceWidth = 0;
		boolean wordOccurred = false;
		for (; index != limit; ++index, charIndex = 0) {
			final XgTextElement element = paragraph.getElement(index);
			if (element instanceof XgTextWord || element instanceof XgTextImageElement) {
				final int elementWidth = view.getElementWidth(element, charIndex);
				if (info.isVisible && width + spaceWidth + elementWidth > maxWidth) {
					final boolean hangs = spaceWidth == 0 && width <= maxWidth
							&& element instanceof XgTextWord
							&& ((XgTextWord) element).isPunctuation();
					if (!hangs) {
						break;
					}
				}
				width += spaceWidth + elementWidth;
				spaceWidth = 0;
				info.height = Math.max(info.height, view.getElementHeight(element));
				info.descent = Math.max(info.descent, view.getElementDescent(element));
				info.isVisible = true;
				wordOccurred = true;
			} else if (element == XgTextElement.hSpace) {
				if (wordOccurred) {
					spaceWidth = view.getSpaceWidth();
					wordOccurred = false;
				}
			} else if (element instanceof XgTextControlElement) {
				view.applyControl((XgTextControlElement) element);
			}
		}
		info.endElementIndex = index;
		info.width = width;
		if (info.isVisible) {
			if (startIndex == 0) {
				info.height += style.getSpaceBefore();
			}
			if (index == paragraph.getParagraphLength()) {
				info.vSpaceAfter = view.getTextStyle().getSpaceAfter();
			}
		}
		return info;
	}
}

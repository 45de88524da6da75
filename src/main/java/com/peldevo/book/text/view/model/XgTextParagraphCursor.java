package com.peldevo.book.text.view.model;

import com.peldevo.book.XgBookConstants;
import com.peldevo.book.core.util.ArrayUtils;
import com.peldevo.book.image.XgImage;
import com.peldevo.book.text.model.XgTextModel;
import com.peldevo.book.text.model.XgTextParagraph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The elements of one paragraph. Consecutive text entries are joined before they are cut into
 * words: a run of blanks gives one hSpace, each CJK character (or surrogate pair) is a word of its
 * own so that lines may break anywhere, and other characters up to a blank or a CJK character
 * form one word.
 */
public final class XgTextParagraphCursor {
	private static final int CACHE_SIZE = 200;
	private static XgTextModel ourModel;
	private static final LinkedHashMap<Integer, XgTextParagraphCursor> ourCache = new LinkedHashMap<Integer, XgTextParagraphCursor>(
			CACHE_SIZE, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, XgTextParagraphCursor> eldest) {
			return size() > CACHE_SIZE;
		}
	};

	/**
	 * Cursors of the last used model are cached, so a paragraph is cut into elements once.
	 */
	public static synchronized XgTextParagraphCursor cursor(XgTextModel model, int index) {
		if (model != ourModel) {
			ourCache.clear();
			ourModel = model;
		}
		XgTextParagraphCursor cursor = ourCache.get(index);
		if (cursor == null) {
			cursor = new XgTextParagraphCursor(model, index);
			ourCache.put(index, cursor);
		}
		return cursor;
	}

	public final XgTextModel mModel;
	public final int mIndex;
	private final byte mKind;
	private final ArrayList<XgTextElement> mElements = new ArrayList<XgTextElement>();

	private XgTextParagraphCursor(XgTextModel model, int index) {
		mModel = model;
		mIndex = index;
		final XgTextParagraph paragraph = model.getParagraph(index);
		mKind = paragraph.getKind();
		final XgTextParagraph.EntryIterator it = paragraph.iterator();
		char[] text = new char[0];
		int textLength = 0;
		int runStart = 0;
		while (it.next()) {
			if (it.getType() == XgTextParagraph.TEXT_ENTRY) {
				final int length = it.getTextLength();
				if (textLength + length > text.length) {
					// words already made keep the old array, which still holds their chars
					text = ArrayUtils.createCopy(text, textLength, Math.max(textLength + length, text.length * 2));
				}
				System.arraycopy(it.getTextData(), it.getTextOffset(), text, textLength, length);
				textLength += length;
				continue;
			}
			addWords(text, runStart, textLength);
			runStart = textLength;
			switch (it.getType()) {
			case XgTextParagraph.CONTROL_ENTRY:
			case XgTextParagraph.HYPERLINK_CONTROL_ENTRY:
				mElements.add(XgTextControlElement.get(it.getControlKind(), it.getControlIsStart()));
				break;
			case XgTextParagraph.IMAGE_ENTRY:
				final XgImage image = it.getImage();
				mElements.add(new XgTextImageElement(it.getImageId(),
						image != null ? image.getImageData() : null,
						image != null ? image.getURI() : null));
				break;
			case XgTextParagraph.FIXED_HSPACE_ENTRY:
				mElements.add(XgTextFixedHSpaceElement.getElement(it.getFixedHSpaceLength()));
				break;
			}
		}
		addWords(text, runStart, textLength);
		mElements.trimToSize();
	}

	private static boolean isBlank(char c) {
		return Character.isWhitespace(c) || c == '\u00A0' || c == '\uFEFF';
	}

	private static boolean isCJK(char c) {
		return c >= '\u2E80';
	}

	private void addWords(char[] text, int from, int to) {
		int i = from;
		while (i < to) {
			final char c = text[i];
			if (isBlank(c)) {
				if (mElements.isEmpty() || mElements.get(mElements.size() - 1) != XgTextElement.hSpace) {
					mElements.add(XgTextElement.hSpace);
				}
				++i;
				continue;
			}
			int end = i + 1;
			if (isCJK(c)) {
				if (Character.isHighSurrogate(c) && end < to && Character.isLowSurrogate(text[end])) {
					++end;
				}
			} else {
				while (end < to && !isBlank(text[end]) && !isCJK(text[end])) {
					++end;
				}
			}
			mElements.add(new XgTextWord(text, i, end - i, i));
			i = end;
		}
	}

	public int getParagraphLength() {
		return mElements.size();
	}

	/**
	 * Null past the last element, so a line's end index may be passed.
	 */
	public XgTextElement getElement(int index) {
		return index >= 0 && index < mElements.size() ? mElements.get(index) : null;
	}

	public boolean isFirst() {
		return mIndex == 0;
	}

	public boolean isLast() {
		return mIndex + 1 >= mModel.getParagraphsNumber();
	}

	public boolean isEndOfSection() {
		return mKind == XgBookConstants.ParagraphKind.END_OF_SECTION_PARAGRAPH;
	}

	public XgTextParagraphCursor next() {
		return isLast() ? null : cursor(mModel, mIndex + 1);
	}

	public XgTextParagraphCursor previous() {
		return isFirst() ? null : cursor(mModel, mIndex - 1);
	}
}

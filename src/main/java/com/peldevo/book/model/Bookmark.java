/*
 * Saved reading position that extends a fixed paragraph/element/char position with a book id,
 * model id, snippet text, percent string and access times. Rows loaded from the database use the
 * public constructor with an id and start as unchanged. New bookmarks are built from a word
 * cursor, take a snippet of the words that follow, and start with id -1 and marked as changed.
 * save writes to the database only when the bookmark is changed and keeps the returned id; delete
 * acts only once the id is not -1.
 */
package com.peldevo.book.model;

import android.text.TextUtils;

import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.text.view.model.XgTextElement;
import com.peldevo.book.text.view.model.XgTextFixedPosition;
import com.peldevo.book.text.view.model.XgTextPosition;
import com.peldevo.book.text.view.model.XgTextWord;
import com.peldevo.book.text.view.model.XgTextWordCursor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Bookmark extends XgTextFixedPosition {
	private static final long serialVersionUID = -9000855002324650427L;
	private long mId;
	private final long mBookId;
	private String mText;
	private final String mModelId;
	private long mCreationTime, mAccessTime;
	private boolean mIsChanged;
	private String mPercent = "";

	public Bookmark(long id, long bookId, String text, long creationTime, long accessTime,
			String modelId, int paragraphIndex, int elementIndex, int charIndex, String percent) {
		super(paragraphIndex, elementIndex, charIndex);
		mId = id;
		mBookId = bookId;
		mModelId = modelId;
		mPercent = percent;
		mText = text;
		mCreationTime = creationTime;
		mAccessTime = accessTime;
		mIsChanged = false;
	}

	/**
	 * Creation and access times both start at the current time, and id -1 marks the bookmark as
	 * not yet stored.
	 */
	private Bookmark(Book book, String modelId,
			XgTextPosition position, String percent, String text) {
		super(position);
		mId = -1;
		mBookId = book.getId();
		mModelId = modelId;
		mPercent = percent;
		mText = text;
		mCreationTime = System.currentTimeMillis();
		mAccessTime = mCreationTime;
		mIsChanged = true;
	}

	public Bookmark(Book book, String modelId,
			XgTextWordCursor cursor, String percent, int length) {
		this(book, modelId, cursor, percent, createBookmarkText(cursor, length));
	}

	public long getId() {
		return mId;
	}

	public long getBookId() {
		return mBookId;
	}

	public String getText() {
		return mText;
	}

	public long getCreationTime() {
		return mCreationTime;
	}

	public long getAccessTime() {
		return mAccessTime;
	}

	public void setPercent(String percent) {
		mPercent = percent;
	}

	public String getPercent() {
		// A null or empty percent is reported as "10".
		return TextUtils.isEmpty(mPercent) ? "10" : mPercent;
	}

	public String getModelId() {
		return mModelId;
	}

	public void onOpen() {
		mAccessTime = System.currentTimeMillis();
		mIsChanged = true;
	}

	public void save() {
		if (mIsChanged) {
			// The database's return value becomes this bookmark's id, so a new bookmark leaves -1
			// after its first save.
			mId = XgBookDatabase.getInstance().saveBookmark(this);
		}
	}

	public void delete() {
		if (mId != -1) {
			XgBookDatabase.getInstance().deleteBookmark(this);
		}
	}

	/**
	 * Works on a copy, so the caller's cursor does not move. Only XgTextWord elements count toward
	 * length. It stops at the end of the text or at a paragraph that begins a new section.
	 * Example: with length 3, the first three words are appended followed by "....."; if none are
	 * found, the result is "......".
	 */
	private static String createBookmarkText(XgTextWordCursor cursor, int length) {
		cursor = new XgTextWordCursor(cursor);
		int counter = 0;
		final StringBuilder builder = new StringBuilder();
		while (counter < length) {
			if (cursor.isEndOfParagraph()) {
				if (!cursor.nextParagraph() ||
						cursor.getTextParagraphCursor().isEndOfSection()) {
					break;
				}
			} else {
				XgTextElement element = cursor.getElement();
				if (element instanceof XgTextWord) {
					XgTextWord w = (XgTextWord)element;
					builder.append(w.data, w.offset, w.length);
					++counter;
				}
				cursor.nextWord();
			}
		}
		return (builder.length() > 0) ? builder.toString() + "....." : "......";
	}

	public static List<Bookmark> loadBookmarks(long bookId) {
		final List<Bookmark> result = XgBookDatabase.getInstance().loadBookmarks(bookId);
		// Sorts newest first by creation time.
		Collections.sort(result, new Comparator<Bookmark>() {
			public int compare(Bookmark b0, Bookmark b1) {
				final long diff = b1.getCreationTime() - b0.getCreationTime();
				// Uses the sign of the long difference instead of casting it to int, which could
				// overflow and flip the order.
				return (diff > 0) ? 1 : (diff < 0) ? -1 : 0;
			}
		});
		return result;
	}
}

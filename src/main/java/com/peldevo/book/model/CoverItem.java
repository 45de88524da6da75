package com.peldevo.book.model;

/**
 * The quote shown on the launch screen. content holds the saying, usually followed by "<br>" or
 * "——" and its author.
 */
public class CoverItem {

	private final String mId;
	private final String mContent;
	private final String mAuthor;

	public CoverItem(String id, String content, String author) {
		mId = id;
		mContent = content;
		mAuthor = author;
	}

	public String getId() {
		return mId;
	}

	public String getContent() {
		return mContent;
	}

	public String getAuthor() {
		return mAuthor;
	}
}

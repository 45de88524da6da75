/*
 * Serializable bean for a book listed in the library, filled through setters and read, among other
 * places, by the DownloadBook constructor. The getters return the stored values, except that the
 * serial type comes back as a display label and the description is cleaned before it is returned.
 */
package com.peldevo.book.model;

import com.peldevo.book.XgBookConstants;
import com.peldevo.book.core.util.CommonUtils;

import java.io.Serializable;

public class LibraryBook implements Serializable {
	private static final long serialVersionUID = 4721418971112906839L;
	
	private String mBookName;
	
	/**
	 * Stored as an int but exposed through getSerialType only as a label.
	 */
	private int mSerialType;
	
	private String mBookAuthor;
	private String mBookCoverUrl;
	private long mSourceId;
	private String mBookDescription;
	private String mBookSubject;
	private String mBookPressName;
	private String mEpubUrl;

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String bookName) {
		this.mBookName = bookName;
	}

	public void setSerialType(int serialType){
		mSerialType = serialType;
	}
	
	/**
	 * Maps COMPLETE and PART to their own labels and any other value to a default label, so the
	 * int passed in can't be read back.
	 */
	public String getSerialType() {
		String type = "未知";
		if (mSerialType == XgBookConstants.BookSerialType.COMPLETE) {
			type = "全本";
		} else if (mSerialType == XgBookConstants.BookSerialType.PART) {
			type = "试读";
		}
		return type;
	}

	public String getBookAuthor() {
		return mBookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.mBookAuthor = bookAuthor;
	}

	public String getBookCoverUrl() {
		return mBookCoverUrl;
	}

	public void setBookCoverUrl(String bookCoverUrl) {
		this.mBookCoverUrl = bookCoverUrl;
	}

	public void setSourceId(long sourceId) {
		this.mSourceId = sourceId;
	}

	public long getSourceId() {
		return mSourceId;
	}

	public void setBookDescription(String bookDescription) {
		this.mBookDescription = bookDescription;
	}

	public String getBookDescription() {
		// The stored description is kept as set; CommonUtils.removeBlank is applied on every read.
		return CommonUtils.removeBlank(mBookDescription);
	}

	public void setBookSubject(String bookSubject) {
		this.mBookSubject = bookSubject;
	}

	public String getBookSubject() {
		return mBookSubject;
	}

	public void setBookPressName(String pressName) {
		this.mBookPressName = pressName;
	}

	public String getBookPressName() {
		return mBookPressName;
	}

	public void setEpubUrl(String epubUrl) {
		this.mEpubUrl = epubUrl;
	}

	public String getEpubUrl() {
		return mEpubUrl;
	}
	
}

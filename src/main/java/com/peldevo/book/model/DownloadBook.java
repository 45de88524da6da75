/*
 * Serializable download entry built from either a LibraryBook or a ShuPengBook, copying its
 * metadata into one common shape. It records which source the entry came from. The source type and
 * the source id together identify the entry, and isEqualWith matches on both against either kind
 * of book. Progress, file size and the downloading flag are plain mutable state that callers set.
 */
package com.peldevo.book.model;

import com.peldevo.book.XgBookConstants;

import java.io.Serializable;

public class DownloadBook implements Serializable {

	/**
	 * Values of mSourceType, one for each constructor.
	 */
	public static final int FROM_XG = 0;
	public static final int FROM_SP = 1;

	private static final long serialVersionUID = -6946084387070421009L;
	private int mFormat;
	/**
	 * Fixed at construction, so an entry never switches source.
	 */
	private final int mSourceType;
	private long mSourceId;

	private String mBookName;
	private String mBookAuthor;
	private String mBookSubject;
	private String mBookCoverUrl;
	private String mBookDescription;
	private String mBookPressName;
	
	private String mSourceUrl;
	
	private int mProgress = 0;
	private int mFileSize = 0;
	private boolean mIsDownloading = false;
	
	public DownloadBook(LibraryBook libBook) {
		mSourceType = FROM_XG;
		// Library books are EPUB books and download from their EPUB url.
		mFormat = XgBookConstants.BookFormat.EPUB;

		mSourceId = libBook.getSourceId();
		mBookName = libBook.getBookName();
		mBookAuthor = libBook.getBookAuthor();
		mBookSubject = libBook.getBookSubject();
		mBookCoverUrl = libBook.getBookCoverUrl();
		
		mBookDescription = libBook.getBookDescription();
		mBookPressName = libBook.getBookPressName();
		mSourceUrl = libBook.getEpubUrl();
	}
	
	public DownloadBook(ShuPengBook spBook) {
		// Entries from this source are always TXT.
		mFormat = XgBookConstants.BookFormat.TXT;
		mSourceType = FROM_SP;
		
		mSourceId = spBook.getBookId();
		mBookName = spBook.getBookName();
		mBookAuthor = spBook.getBookAuthor();
		mBookSubject = spBook.getTags();
		// The cover url is built by formatting the IMAGE template with "b" and the book's cover
		// value.
		mBookCoverUrl = String.format(XgBookConstants.ShuPengAPI.IMAGE, "b", spBook.getBookCover());
		mBookDescription = spBook.getBookIntro();
		mBookPressName = spBook.getPublish();
		mSourceUrl = spBook.getDownloadUrl();
	}

	public int getFormat() {
		return mFormat;
	}

	public int getSourceType() {
		return mSourceType;
	}
	
	public long getSourceId() {
		return mSourceId;
	}

	public String getBookName() {
		return mBookName;
	}

	public String getBookAuthor() {
		return mBookAuthor;
	}
	
	public String getBookSubject() {
		return mBookSubject;
	}

	public String getBookCoverUrl() {
		return mBookCoverUrl;
	}
	
	public String getBookDescription() {
		return mBookDescription;
	}
	
	public String getBookPressName() {
		return mBookPressName;
	}
	
	public String getSourceUrl() {
		return mSourceUrl;
	}
	
	public boolean isEqualWith(ShuPengBook shupengBook) {
		// Ids from different sources never match, even when their numbers are equal.
		return (mSourceType == FROM_SP) && (mSourceId == shupengBook.getBookId()); 
	}
	
	public boolean isEqualWith(LibraryBook libBook) {
		// True only for entries built from a LibraryBook with the same source id.
		return (mSourceType == FROM_XG) && (mSourceId == libBook.getSourceId()); 
	}
	
	public void setProgress(int progress) {
		mProgress = progress;
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	public void startDownloading() {
		mIsDownloading = true;
	}
	
	public void stopDownloading() {
		mIsDownloading = false;
	}
	
	public boolean isDownloading() {
		return mIsDownloading;
	}
	
	public void setFileSize(int size) {
		mFileSize = size;
	}
	
	public int getFileSize() {
		return mFileSize;
	}
}

/*
 * Serializable value object for one book's catalogue details and its download sources. Callers
 * fill it through setters, append sources with add, choose one with setDownloadPosition, and
 * getDownloadUrl then reads that source's URL.
 */
package com.peldevo.book.model;

import com.peldevo.book.network.json.ShuPengBookDownloadInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShuPengBook implements Serializable {

	private static final long serialVersionUID = 8347459498405321643L;

	/**
	 * Fixed at construction; the only field without a setter.
	 */
	private final long mBookId;
	private String mBookName;
	private String mBookCover;
	private String mTags;
	private String mPublish;
	private String mBookIntro;
	private String mBookAuthor;
	private List<ShuPengBookDownloadInfo> mDownloadInfoList = new ArrayList<ShuPengBookDownloadInfo>();
	/**
	 * Index into mDownloadInfoList used by getDownloadUrl; it starts at 0, so the first added
	 * source is used until another position is set.
	 */
	private int mDownloadUrlPosition;

	public ShuPengBook(long bookId) {
		mBookId = bookId;
	}

	public long getBookId() {
		return mBookId;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookCover(String bookCover) {
		mBookCover = bookCover;
	}

	public String getBookCover() {
		return mBookCover;
	}

	public void setTags(String tags) {
		mTags = tags;
	}

	public String getTags() {
		return mTags;
	}

	public void setPublish(String publish) {
		mPublish = publish;
	}

	public String getPublish() {
		// A null or empty publisher is replaced in the field itself by a fixed default text, so
		// later reads return that text too.
		if (null == mPublish || "".equals(mPublish)) {
			mPublish = "未知出版社";
		}
		return mPublish;
	}

	public String getSerialType() {
		return "书朋网提供";
	}

	public void setBookAuthor(String bookAuthor) {
		mBookAuthor = bookAuthor;
	}

	public String getBookAuthor() {
		return mBookAuthor;
	}

	public String getBookIntro() {
		return mBookIntro;
	}

	public void setBookIntro(String bookIntro) {
		mBookIntro = bookIntro;
	}

	public void add(ShuPengBookDownloadInfo downloadInfo) {
		mDownloadInfoList.add(downloadInfo);
	}

	public ShuPengBookDownloadInfo get(int position) {
		return mDownloadInfoList.get(position);
	}

	public void setDownloadPosition(int position) {
		mDownloadUrlPosition = position;
	}

	public String getDownloadUrl() {
		// Throws IndexOutOfBoundsException when no source was added or the chosen position is out
		// of range.
		return mDownloadInfoList.get(mDownloadUrlPosition).getUrl();
	}

	/**
	 * Returns the internal list itself, so a caller's changes also change this book.
	 */
	public List<ShuPengBookDownloadInfo> getDownloadInfos() {
		return mDownloadInfoList;
	}

}

/*
 * Serializable list entry that holds either one book or a named folder of book ids. Its type
 * records whether it is a plain book, an expanded or collapsed folder, or a book shown under a
 * parent. The constructors, addBook and setParent change the type as the entry moves between these
 * roles, and the predicates such as isFolder read only that type.
 */
package com.peldevo.book.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BookWrapper implements Serializable {
	private static final long serialVersionUID = -3663253372524368357L;

	private String mWrapperName; 
	private BookWrapper mParent;
	private ArrayList<Long> mBookIdList;
	private int mWrapperType;
	private boolean mIsEditting = false;

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_FOLDER_EXPAND = 1;
	public static final int TYPE_FOLDER_COLLAPSED = 2;
	public static final int TYPE_SUBITEM = 3;

	/**
	 * Single-book entry with an empty name: it becomes SUBITEM when it has a parent and NORMAL
	 * otherwise.
	 */
	public BookWrapper(long bookId, BookWrapper parent) {
		mBookIdList = new ArrayList<Long>();
		mParent = parent;
		mWrapperName = "";
		mBookIdList.add(bookId);
		mWrapperType = (parent != null) ? TYPE_SUBITEM : TYPE_NORMAL;
	}

	/**
	 * A folder stores the caller's list itself, so later changes the caller makes to that list
	 * show up here.
	 */
	public BookWrapper(String wrapperName, ArrayList<Long> bookList, boolean isExpand) {
		mParent = null;
		mWrapperName = wrapperName;
		mBookIdList = bookList;
		mWrapperType = isExpand ? TYPE_FOLDER_EXPAND : TYPE_FOLDER_COLLAPSED;
	}

	public void addBooks(ArrayList<Long> bookIds) {
		mBookIdList.addAll(bookIds);
	}

	/**
	 * Inserts at the front, so getBookId() then returns this book. A NORMAL entry turns into a
	 * collapsed folder, while a SUBITEM keeps its type.
	 */
	public void addBook(long bookId) {
		mBookIdList.add(0, bookId);
		if (mWrapperType == TYPE_NORMAL) {
			mWrapperType = TYPE_FOLDER_COLLAPSED;
		}
	}

	public void removeBook(long bookId) {
		// The long is boxed to Long, so this removes the first equal id rather than an index.
		mBookIdList.remove(bookId);
	}

	public void setParent(BookWrapper parent) {
		mParent = parent;
		// Resets the type from the parent alone, so a folder given a parent becomes SUBITEM and is
		// no longer reported as a folder.
		mWrapperType = (parent == null) ? TYPE_NORMAL : TYPE_SUBITEM;
	}

	public void setWrapperName(String wrapperName) {
		mWrapperName = wrapperName;
	}

	public String getWrapperName() {
		return mWrapperName;
	}

	public void setEditing(boolean isEditing) {
		mIsEditting = isEditing;
	}
	
	public boolean isEditing() {
		return mIsEditting;
	}

	public int getWrapperSize() {
		return mBookIdList.size();
	}

	public int getType() {
		return mWrapperType;
	}

	public boolean isFolder() {
		return (mWrapperType == TYPE_FOLDER_EXPAND) || (mWrapperType == TYPE_FOLDER_COLLAPSED);
	}

	public boolean isExpanded() {
		return mWrapperType == TYPE_FOLDER_EXPAND;
	}
	
	public boolean isCollapse() {
		return mWrapperType == TYPE_FOLDER_COLLAPSED;
	}

	public boolean isSubItem() {
		return mWrapperType == TYPE_SUBITEM;
	}

	public BookWrapper getParent() {
		return mParent;
	}

	public void expand() {
		mWrapperType = TYPE_FOLDER_EXPAND;
	}

	public void collapse() {
		mWrapperType = TYPE_FOLDER_COLLAPSED;
	}

	public ArrayList<Long> child() {
		return mBookIdList;
	}

	public long getBookId() {
		return getBookId(0);
	}

	public long getBookId(int position) {
		// Throws IndexOutOfBoundsException when the position is outside the list, for example on
		// an empty list.
		return mBookIdList.get(position);
	}
}

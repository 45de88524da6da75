/*
 * Serializable library tag with an id, name, icon url and type, and a list of child tags that can
 * form a tree.
 */
package com.peldevo.book.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LibraryTag implements Serializable {
	private static final long serialVersionUID = -8199325119840197099L;
	
	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_NETWORK = 1;

	private String mTagId;
	private String mTagName;
	private String mTagIconUrl;
	/**
	 * Stays null when the constructor is given no sub-tag list, so callers of getSubTagList must
	 * handle null.
	 */
	private ArrayList<LibraryTag> mSubTagList = null;
	private int mType;

	public LibraryTag(String tagId, String tagName, String tagIconUrl, int type, ArrayList<LibraryTag> subTagList) {
		mTagId = tagId;
		mTagName = tagName;
		mTagIconUrl = tagIconUrl;
		mType = type;
		mSubTagList = subTagList;
	}

	public String getTagId() {
		return mTagId;
	}

	public String getTagName() {
		return mTagName;
	}

	public String getTagIconUrl() {
		return mTagIconUrl;
	}

	public ArrayList<LibraryTag> getSubTagList(){
	    return mSubTagList;
	}
	
	/**
	 * Only TYPE_LOCAL counts as a fixed icon; TYPE_NETWORK and any other value do not.
	 */
	public boolean isIconFixed() {
		return mType == TYPE_LOCAL;
	}
}

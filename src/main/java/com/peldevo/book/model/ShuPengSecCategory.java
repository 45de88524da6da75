/*
 * Second-level category linked to a parent ShuPengCategory.
 */
package com.peldevo.book.model;

import java.io.Serializable;

public class ShuPengSecCategory implements Serializable {

	private static final long serialVersionUID = 8346513770680671388L;

	private ShuPengCategory mParent;
	private int mId;
	private String mName;
	private int mIconId;

	public ShuPengSecCategory(ShuPengCategory parent, int id, String name) {
		mParent = parent;
		mId = id;
		mName = name;
		// The icon id is copied from the parent at construction, so a null parent throws here;
		// getParentId reads the parent again on each call.
		mIconId = parent.getIconId();
	}

	public int getParentId() {
		return mParent.getId();
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getIconId() {
		return mIconId;
	}
}

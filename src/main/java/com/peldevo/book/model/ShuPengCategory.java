/*
 * Read-only category record of id, display name and icon id; INVALID_ID gives callers a marker
 * value meaning no category.
 */
package com.peldevo.book.model;

import java.io.Serializable;

public class ShuPengCategory implements Serializable {

	public static final int INVALID_ID = -1;
	private static final long serialVersionUID = 2298347702071121766L;

	private int mId;
	private String mName;
	private int mIconId;

	public ShuPengCategory(int id, String name, int iconId) {
		mId = id;
		mName = name;
		mIconId = iconId;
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

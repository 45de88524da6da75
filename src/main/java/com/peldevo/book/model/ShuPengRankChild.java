package com.peldevo.book.model;

import java.io.Serializable;

/**
 * One ranking inside a ShuPengRank group. Its id is the topid of the ranking's book list.
 */
public class ShuPengRankChild implements Serializable {

	private static final long serialVersionUID = 6046378523915728702L;

	private final int mId;
	private final String mName;

	public ShuPengRankChild(int id, String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}

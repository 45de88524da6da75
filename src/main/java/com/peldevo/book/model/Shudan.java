package com.peldevo.book.model;

import java.io.Serializable;

/**
 * 书单: a curated book list with the number of books it holds.
 */
public class Shudan implements Serializable {

	private static final long serialVersionUID = -3811829411357015962L;

	private final int mId;
	private final String mName;
	private final int mCount;

	public Shudan(int id, String name, int count) {
		mId = id;
		mName = name;
		mCount = count;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getCount() {
		return mCount;
	}
}

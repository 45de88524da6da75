/*
 * Read-only rank header with an id, an icon id and a name. It owns an ordered list of
 * ShuPengRankChild entries that are appended with addRankChild and read back by index, with
 * childrenLength giving the count.
 */
package com.peldevo.book.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShuPengRank implements Serializable {

	private static final long serialVersionUID = 4258952433305316174L;

	private final int mId;
	private final int mIconId;
	private final String mName;
	private final ArrayList<ShuPengRankChild> mRankChildren = new ArrayList<ShuPengRankChild>();

	public ShuPengRank(int id, int iconId, String name) {
		mId = id;
		mIconId = iconId;
		mName = name;
	}

	public int getIconId() {
		return mIconId;
	}

	public String getName() {
		return mName;
	}

	public void addRankChild(ShuPengRankChild rankChild) {
		mRankChildren.add(rankChild);
	}

	public ShuPengRankChild getChild(int position) {
		return mRankChildren.get(position);
	}

	public int childrenLength() {
		return mRankChildren.size();
	}
}

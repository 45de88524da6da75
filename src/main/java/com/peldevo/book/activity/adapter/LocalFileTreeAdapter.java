/*
 * Adapter for the entries of one folder. replaceAll swaps in a new list as a whole and redraws.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldevo.book.core.util.XgFileTree;

import java.io.File;
import java.util.List;

/**
 * The entries of the folder being browsed.
 */
public class LocalFileTreeAdapter extends LocalBookAdapter {
	private List<XgFileTree> mTrees;

	public LocalFileTreeAdapter(Context context, List<XgFileTree> trees) {
		super(context);
		mTrees = trees;
	}

	public void replaceAll(List<XgFileTree> trees) {
		mTrees = trees;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return mTrees == null ? 0 : mTrees.size();
	}

	@Override
	public Object getItem(int position) {
		return mTrees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The tree's title is used as the file path, so it must be a path that File can open for
		// the size, date and shelf match to work.
		return bindFile(convertView, parent, new File(mTrees.get(position).getTreeTitle()));
	}
}

/*
 * Adapter over a fixed list of scanned files. Each row is drawn by the base class's bindFile, so
 * the shelf marks look the same as in the folder browser.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * The book files a smart scan found.
 */
public class LocalFileAdapter extends LocalBookAdapter {
	/**
	 * The caller's list, kept by reference.
	 */
	private ArrayList<File> mFiles;

	public LocalFileAdapter(Context context, ArrayList<File> files) {
		super(context);
		mFiles = files;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindFile(convertView, parent, mFiles.get(position));
	}
}

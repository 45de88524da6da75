/*
 * Exposes a path under the app's assets through the XgFile interface. Contents and directory
 * listings both come from the context's AssetManager, and children are built from the same path
 * plus each listed name.
 */
package com.peldevo.book.core.filesystem;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file under the application's assets/ folder; the path is relative to it.
 */
public class AndroidAssetsFile extends XgResourceFile {
	private final Context mContext;
	private final String mPath;

	public AndroidAssetsFile(Context context, String path) {
		mContext = context;
		mPath = path;
	}

	public AndroidAssetsFile(Context context, AndroidAssetsFile parent, String name) {
		// An empty parent path stands for the assets root, so a child of "" is just name rather
		// than "/name".
		this(context, parent.mPath.length() == 0 ? name : parent.mPath + "/" + name);
	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public String getShortName() {
		return mPath.substring(mPath.lastIndexOf('/') + 1);
	}

	@Override
	public boolean isDirectory() {
		// The asset manager has no directory test, so any path with entries counts as a directory,
		// and an empty one reads as a file.
		return list().length > 0;
	}

	@Override
	public long lastModified() {
		// Assets carry no modification time, so 0 is returned.
		return 0;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return mContext.getAssets().open(mPath);
	}

	@Override
	public List<XgFile> children() {
		List<XgFile> children = new ArrayList<XgFile>();
		for (String name : list()) {
			children.add(new AndroidAssetsFile(mContext, this, name));
		}
		return children;
	}

	private String[] list() {
		try {
			return mContext.getAssets().list(mPath);
		} catch (IOException e) {
			return new String[0];
		}
	}
}

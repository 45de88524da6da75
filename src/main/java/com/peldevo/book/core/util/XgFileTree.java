package com.peldevo.book.core.util;

import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.format.PluginCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A node of the local file browser: a file, and for a directory its sorted entries.
 */
public class XgFileTree {
	public final XgFileTree Parent;
	private final XgFile mFile;
	private final List<XgFileTree> mSubTrees = new ArrayList<XgFileTree>();

	public XgFileTree(XgFileTree parent, XgFile file) {
		Parent = parent;
		mFile = file;
	}

	public XgFile getFile() {
		return mFile;
	}

	/**
	 * The full path of the file.
	 */
	public String getTreeTitle() {
		return mFile.getPath();
	}

	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	/**
	 * Accepts what a format plugin accepts.
	 */
	public boolean isBookFile() {
		return !isDirectory() && PluginCollection.getInstance().getPlugin(mFile) != null;
	}

	/**
	 * Lists the entries again, ordered by comparator, for subTrees.
	 */
	public void waitForOpening(Comparator<XgFile> comparator) {
		List<XgFile> children = mFile.children();
		Collections.sort(children, comparator);
		mSubTrees.clear();
		for (XgFile child : children) {
			mSubTrees.add(new XgFileTree(this, child));
		}
	}

	public List<XgFileTree> subTrees() {
		return mSubTrees;
	}
}

/*
 * Wraps a java.io.File as an XgFile, passing each query to it and serving as its own physical
 * file.
 */
package com.peldevo.book.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class XgPhysicalFile extends XgFile {
	private final File mFile;

	/**
	 * Package-private, so code outside the package obtains instances through XgFile.createXgFile
	 * or children.
	 */
	XgPhysicalFile(String path) {
		mFile = new File(path);
	}

	public boolean exists() {
		return mFile.exists();
	}

	public boolean delete() {
		return mFile.delete();
	}

	@Override
	public String getPath() {
		return mFile.getPath();
	}

	@Override
	public String getShortName() {
		return mFile.getName();
	}

	@Override
	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	@Override
	public long lastModified() {
		return mFile.lastModified();
	}

	@Override
	public XgPhysicalFile getPhysicalFile() {
		return this;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(mFile);
	}

	@Override
	public List<XgFile> children() {
		List<XgFile> children = new ArrayList<XgFile>();
		File[] files = mFile.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, and either case gives an
		// empty list.
		if (files != null) {
			for (File file : files) {
				children.add(new XgPhysicalFile(file.getPath()));
			}
		}
		return children;
	}
}

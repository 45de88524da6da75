package com.peldevo.book.core.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class XgFile {

	/**
	 * A file on the device's file system; null for a null path.
	 */
	public static XgFile createXgFile(String path) {
		return path == null ? null : new XgPhysicalFile(path);
	}

	public abstract String getPath();

	public abstract String getShortName();

	public abstract boolean isDirectory();

	public abstract long lastModified();

	/**
	 * Null when the file is not on the file system.
	 */
	public abstract XgPhysicalFile getPhysicalFile();

	public abstract InputStream getInputStream() throws IOException;

	/**
	 * The entries of a directory; empty for a file or an unreadable directory.
	 */
	public abstract List<XgFile> children();

	/**
	 * The lower-case extension without the dot, so "BOOK.TXT" gives "txt"; "" when there is none.
	 */
	public String getExtension() {
		String name = getShortName();
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(index + 1).toLowerCase() : "";
	}
}

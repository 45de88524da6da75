package com.peldevo.book.core.filesystem;

/**
 * A file packed in the application, not on the file system.
 */
public abstract class XgResourceFile extends XgFile {

	@Override
	public XgPhysicalFile getPhysicalFile() {
		return null;
	}
}

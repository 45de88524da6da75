package com.peldevo.book.image;

import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.core.util.MimeType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * An image stored as an entry of a zip file, such as a picture inside an EPUB book.
 */
public class XgZipEntryImage extends XgSingleImage {
	private final String mFilePath;
	private final String mEntryName;

	public XgZipEntryImage(MimeType mimeType, String filePath, String entryName) {
		super(mimeType);
		mFilePath = filePath;
		mEntryName = entryName;
	}

	@Override
	public String getURI() {
		return "zip://" + mFilePath + "#" + mEntryName;
	}

	/**
	 * The entry's bytes are read at once, so the zip file is closed before the stream is used.
	 * Null when the file can't be read.
	 */
	@Override
	public InputStream inputStream() {
		try {
			ZipFile zip = new ZipFile(mFilePath);
			try {
				byte[] data = FileUtils.readInputStream(zip.getInputStream(zip.getEntry(mEntryName)));
				return data == null ? null : new ByteArrayInputStream(data);
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The entry belongs to the book's file and is never deleted.
	 */
	@Override
	public boolean delete() {
		return false;
	}
}

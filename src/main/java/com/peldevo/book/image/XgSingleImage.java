/*
 * An image with a MIME type that reads its bytes from an InputStream. getImageData returns a new
 * stream-backed decoder on each call, except for the IMAGE_PALM type, which returns null.
 */
package com.peldevo.book.image;

import com.peldevo.book.core.util.MimeType;

import java.io.InputStream;

public abstract class XgSingleImage implements XgImage {
	private final MimeType mMimeType;

	public XgSingleImage(MimeType mimeType) {
		mMimeType = mimeType;
	}

	public final MimeType mimeType() {
		return mMimeType;
	}

	public abstract InputStream inputStream();

	public abstract boolean delete();

	public ImageData getImageData() {
		return MimeType.IMAGE_PALM.equals(mMimeType) ? null : new InputStreamImageData(this);
	}
}

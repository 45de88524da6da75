package com.peldevo.book.core.util;

/**
 * Each type is one shared instance, so equals compares instances.
 */
public final class MimeType {
	public static final MimeType IMAGE_PALM = new MimeType();

	private MimeType() {
	}
}

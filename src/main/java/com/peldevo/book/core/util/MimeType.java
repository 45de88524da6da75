package com.peldevo.book.core.util;

import java.util.HashMap;

/**
 * Each type is one shared instance, so equals compares instances. get gives the instance of a
 * type name such as "image/png".
 */
public final class MimeType {
	private static final HashMap<String, MimeType> ourTypes = new HashMap<String, MimeType>();

	public static final MimeType IMAGE_PALM = get("image/palm");

	public static synchronized MimeType get(String name) {
		MimeType type = ourTypes.get(name);
		if (type == null) {
			type = new MimeType();
			ourTypes.put(name, type);
		}
		return type;
	}

	private MimeType() {
	}
}

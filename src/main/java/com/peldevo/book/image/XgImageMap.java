/*
 * A HashMap from image id to image, with getImage as a typed lookup.
 */
package com.peldevo.book.image;

import java.util.HashMap;

public class XgImageMap extends HashMap<String, XgImage> {
	public XgImageMap() {
	}

	public XgImage getImage(String name) {
		return super.get(name);
	}
}

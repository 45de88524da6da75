/*
 * Immutable image element holding an id, its image data and the URI that image regions are built
 * from.
 */
package com.peldevo.book.text.view.model;

import com.peldevo.book.image.ImageData;

public final class XgTextImageElement extends XgTextElement {
	
	public final String id;
	public final ImageData imageData;
	public final String uri;

	public XgTextImageElement(String id, ImageData imageData, String imgUri) {
		this.id = id;
		this.imageData = imageData;
		this.uri = imgUri;
	}
}

/*
 * An image with a URI and an optional decoder for its pixels.
 */
package com.peldevo.book.image;

public interface XgImage {
	String getURI();

	ImageData getImageData();
}

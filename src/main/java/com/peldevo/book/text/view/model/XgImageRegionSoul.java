/*
 * Region soul for an image area, built from a text position plus the image's URI.
 */
package com.peldevo.book.text.view.model;

public class XgImageRegionSoul extends XgTextSoul{

	public final String imgUri;
	
	public XgImageRegionSoul(XgTextPosition position, String imgUri) {
		super(position.getParagraphIndex(), position.getElementIndex(), position.getElementIndex());
		this.imgUri = imgUri;
	}


}

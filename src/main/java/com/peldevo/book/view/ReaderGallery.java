/*
 * A Gallery with only the constructor used when it is inflated from layout XML.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 阅读背景选择
 */
public class ReaderGallery extends Gallery {

	public ReaderGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

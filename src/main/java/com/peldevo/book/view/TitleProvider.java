package com.peldevo.book.view;

/**
 * Implemented by a pager adapter whose pages a TitlePageIndicator names.
 */
public interface TitleProvider {
	String getTitle(int position);
}

/*
 * Lets a page indicator view follow a given ViewPager.
 */
package com.peldevo.book.view;

import android.support.v4.view.ViewPager;

public interface IPageIndicator {
	void setViewPager(ViewPager view);
}

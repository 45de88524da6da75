/*
 * Hosts three swipeable pages under a title indicator. Page 0 is a BookCollectFragment. Pages 1
 * and 2 are LibraryBookFragments, and a "type" argument tells each one whether to show the latest
 * or the hottest books. The back key opens the parent tab activity's exit dialog instead of
 * closing this tab.
 */
package com.peldevo.book.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.peldevo.book.R;
import com.peldevo.book.view.TitlePageIndicator;
import com.peldevo.book.view.TitleProvider;

/**
 * The hot books tab: pages for the book lists (shudan), the latest and the hottest books.
 */
public class BookCollectActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_collect);

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new CollectPagerAdapter(getSupportFragmentManager()));
		((TitlePageIndicator) findViewById(R.id.indicator)).setViewPager(viewPager);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getParent() must be a MainTabActivity, so this activity works only when embedded in that
		// tab host.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			((MainTabActivity) getParent()).showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class CollectPagerAdapter extends FragmentPagerAdapter implements TitleProvider {
		/**
		 * Title string ids in page order. Their count sets the page count, so a new page needs
		 * both a title here and a case in getItem.
		 */
		private final int[] mTitles = { R.string.book_collect, R.string.book_latest, R.string.book_hottest };

		public CollectPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new BookCollectFragment();
			}
			Bundle args = new Bundle();
			// Position 1 gets TYPE_LATEST and any later position, here only 2, gets TYPE_HOTTEST.
			args.putInt("type", position == 1 ? LibraryBookFragment.TYPE_LATEST : LibraryBookFragment.TYPE_HOTTEST);
			Fragment fragment = new LibraryBookFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public String getTitle(int position) {
			return getString(mTitles[position]);
		}
	}
}

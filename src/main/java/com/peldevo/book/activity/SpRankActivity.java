/*
 * Shows one rank group as swipeable pages, one fragment per child rank, with a title indicator
 * above them. onCreate reads the group from the intent, sets the title and back button, then binds
 * a pager adapter and connects the indicator to the pager. The adapter builds each page with
 * SpRankFragment.newInstance and gives each child's name as its title.
 */
package com.peldevo.book.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.model.ShuPengRank;
import com.peldevo.book.view.IPageIndicator;
import com.peldevo.book.view.TitlePageIndicator;
import com.peldevo.book.view.TitleProvider;

public class SpRankActivity extends FragmentActivity {
	private ShuPengRank mShuPengRank;

	private ViewPager mViewPager;
	private SpRankAdapter mAdapter;
	private IPageIndicator mPageIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shupeng_rank_child);
		
		// Expects a ShuPengRank under the "ShuPengRank" extra.
		mShuPengRank = (ShuPengRank)getIntent().getSerializableExtra("ShuPengRank");
		
		((TextView)findViewById(R.id.shupeng_rank_title_text)).setText(mShuPengRank.getName());
		findViewById(R.id.shupeng_rank_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mAdapter = new SpRankAdapter(getSupportFragmentManager(), mShuPengRank);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		
		// The indicator is looked up as TitlePageIndicator and kept through the IPageIndicator
		// interface.
		mPageIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mPageIndicator.setViewPager(mViewPager);
	}

	/**
	 * Implements TitleProvider so that each page has a title: the child rank's name.
	 */
	class SpRankAdapter extends FragmentPagerAdapter implements TitleProvider {
		ShuPengRank shuPengRank;
		int count;
		
		public SpRankAdapter(FragmentManager fm, ShuPengRank rank) {
			super(fm);
			shuPengRank = rank;
			// The child count is read once here, so later changes to the rank do not change the
			// page count.
			count = shuPengRank.childrenLength();
		}

		@Override
		public Fragment getItem(int position) {
			// Reads the outer mShuPengRank, which is the same object passed to the constructor.
			return SpRankFragment.newInstance(
					mShuPengRank.getChild(position));
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public String getTitle(int position) {
			return shuPengRank.getChild(position).getName();
		}
		
	}
}

/*
 * Draws a strip of page titles for a ViewPager. Each title sits a third of the view's width from
 * its neighbour and is shifted by the pager's position plus scroll offset, so the titles slide
 * while a page is dragged. The pager's callbacks store that position and offset and invalidate,
 * and onDraw reads them. onDraw uses them to place the titles, colour the nearest one and draw a
 * bar under it. setViewPager must be called first; until then, or while the pager has no adapter,
 * nothing is drawn.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.peldevo.book.R;

/**
 * Shows the title of the current page in the middle, its neighbours at the sides, and a bar under
 * the current one. The pager's adapter must be a TitleProvider.
 */
public class TitlePageIndicator extends View implements IPageIndicator, ViewPager.OnPageChangeListener {
	/**
	 * Stays null until setViewPager, and onDraw returns early while it is.
	 */
	private ViewPager mViewPager;
	private int mCurrentPage;
	/**
	 * Fraction from 0 to 1 of the way from mCurrentPage to the next page, as reported by
	 * onPageScrolled.
	 */
	private float mPageOffset;
	/**
	 * Set by onPageScrollStateChanged; onPageSelected reads it to tell an idle jump from a swipe.
	 */
	private int mScrollState;

	private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFooter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mColorText;
	private final int mColorSelected;
	private final boolean mBoldSelected;
	private final float mFooterLineHeight;
	private final float mFooterIndicatorHeight;
	private final float mTitlePadding;
	private final float mTopPadding;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Each attribute falls back to a default scaled by screen density, so at density 2 the
		// text is 30 px and the bar 8 px.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator);
		mColorText = a.getColor(R.styleable.TitlePageIndicator_textColor, 0xFF888888);
		mColorSelected = a.getColor(R.styleable.TitlePageIndicator_selectedColor, 0xFF222222);
		mBoldSelected = a.getBoolean(R.styleable.TitlePageIndicator_selectedBold, true);
		mPaintText.setTextSize(a.getDimension(R.styleable.TitlePageIndicator_textSize, 15 * density));
		mPaintFooter.setColor(a.getColor(R.styleable.TitlePageIndicator_footerColor, 0xFF3377CC));
		mFooterLineHeight = a.getDimension(R.styleable.TitlePageIndicator_footerLineHeight, 2 * density);
		mFooterIndicatorHeight = a.getDimension(R.styleable.TitlePageIndicator_footerIndicatorHeight, 4 * density);
		mTitlePadding = a.getDimension(R.styleable.TitlePageIndicator_titlePadding, 5 * density);
		mTopPadding = a.getDimension(R.styleable.TitlePageIndicator_topPadding, 8 * density);
		a.recycle();
		mPaintText.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Registers this view as the pager's listener, then copies its current page so the first
		// draw is right before any scroll event arrives.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for the top padding above and below the text, one line of text and the indicator
		// bar, rounded up to whole pixels; resolveSize lets the parent's height spec override it.
		int height = (int) Math.ceil(mTopPadding * 2 + mPaintText.getFontSpacing() + mFooterIndicatorHeight);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		TitleProvider titles = (TitleProvider) mViewPager.getAdapter();
		int count = mViewPager.getAdapter().getCount();
		// With a view 300 px wide, titles are 100 px apart; at position 2.4 the nearest page is 2
		// and title 3 centres at 150 + 0.6 × 100 = 210.
		float spacing = getWidth() / 3f;
		float position = mCurrentPage + mPageOffset;
		int selected = Math.round(position);
		// ascent() is negative, so subtracting it puts the top of the text at mTopPadding.
		float baseline = mTopPadding - mPaintText.ascent();
		for (int i = 0; i < count; i++) {
			float center = getWidth() / 2f + (i - position) * spacing;
			// Titles whose centre is more than one spacing outside the view are skipped.
			if (center < -spacing || center > getWidth() + spacing) {
				continue;
			}
			mPaintText.setColor(i == selected ? mColorSelected : mColorText);
			mPaintText.setFakeBoldText(i == selected && mBoldSelected);
			canvas.drawText(titles.getTitle(i), center, baseline, mPaintText);
		}
		float bottom = getHeight();
		canvas.drawRect(0, bottom - mFooterLineHeight, getWidth(), bottom, mPaintFooter);
		// With no pages there is no title to measure, so only the footer line is drawn.
		if (count > 0) {
			// The bar is as wide as the selected title plus mTitlePadding on each side, and it
			// moves with that title.
			float half = mPaintText.measureText(titles.getTitle(selected)) / 2 + mTitlePadding;
			float center = getWidth() / 2f + (selected - position) * spacing;
			canvas.drawRect(center - half, bottom - mFooterIndicatorHeight, center + half, bottom, mPaintFooter);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// During a swipe, onPageScrolled already tracks the position, so only a selection made
		// while idle moves the strip here.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}
}

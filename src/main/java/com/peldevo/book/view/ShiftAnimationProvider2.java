package com.peldevo.book.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.peldevo.book.text.view.model.PageIndex;

/**
 * Slides the current page out and the target page in beside it.
 */
class ShiftAnimationProvider2 extends AnimationProvider2 {
	private final Paint mPaint = new Paint();
	private float mSpeedFactor;

	ShiftAnimationProvider2(ContentBitmapManager2 bitmapManager) {
		super(bitmapManager);
	}

	/**
	 * Runs only while animating: the speed grows each step, and the turn ends when the shift
	 * reaches the full width or height (forward) or gets back to 0 (backward). Terminating keeps
	 * the end point, which tells the widget the page scrolled to.
	 */
	@Override
	void doStep() {
		if (!getScrollMode().IsAuto) {
			return;
		}
		final int oldShift = getScrollingShift();
		if (mDirection.IsHorizontal) {
			mEndX += (int) mSpeed;
		} else {
			mEndY += (int) mSpeed;
		}
		mSpeed *= mSpeedFactor;
		final int shift = getScrollingShift();
		final int full = mDirection.IsHorizontal ? mWidth : mHeight;
		if (getScrollMode() == ScrollMode.AnimatedScrollingForward) {
			if (Math.abs(shift) >= full) {
				setShift(shift > 0 ? full : -full);
				terminate();
			}
		} else if (shift == 0 || (shift > 0) != (oldShift > 0)) {
			setShift(0);
			terminate();
		}
	}

	private void setShift(int shift) {
		if (mDirection.IsHorizontal) {
			mEndX = mStartX + shift;
		} else {
			mEndY = mStartY + shift;
		}
	}

	/**
	 * Moving against the reading direction goes to the previous page; no move stays on the
	 * current one.
	 */
	@Override
	PageIndex getPageScrollTo(int x, int y) {
		int diff;
		switch (mDirection) {
		case rightToLeft:
			diff = mStartX - x;
			break;
		case leftToRight:
			diff = x - mStartX;
			break;
		case up:
			diff = mStartY - y;
			break;
		default:
			diff = y - mStartY;
			break;
		}
		return diff > 0 ? PageIndex.next : (diff < 0 ? PageIndex.previous : PageIndex.current);
	}

	@Override
	protected void startAnimatedScrollingInternal(int speed) {
		mSpeedFactor = 1 + 0.1f * speed;
	}

	@Override
	protected void setupAnimatedScrollingStart(Integer x, Integer y) {
		mStartX = x;
		mEndX = x;
		mStartY = y;
		mEndY = y;
	}

	@Override
	protected void drawInternal(Canvas canvas) {
		final int shift = getScrollingShift();
		canvas.drawBitmap(getBitmapFrom(), mDirection.IsHorizontal ? shift : 0,
				mDirection.IsHorizontal ? 0 : shift, mPaint);
		if (shift != 0) {
			final int other = shift > 0 ? shift - (mDirection.IsHorizontal ? mWidth : mHeight)
					: shift + (mDirection.IsHorizontal ? mWidth : mHeight);
			canvas.drawBitmap(getBitmapTo(), mDirection.IsHorizontal ? other : 0,
					mDirection.IsHorizontal ? 0 : other, mPaint);
		}
	}
}

/*
 * Holds the shared state machine for page-turn animations: touch positions, speed, view size,
 * direction and a ScrollMode. The mode goes from NoScrolling to ManualScrolling while dragging,
 * then to an animated mode until terminate. Subclasses supply stepping, drawing and the mapping
 * from a point to a target page. This class picks the scroll mode and the sign of the speed, and
 * supplies the current and target page bitmaps. setup must run before scrolling starts, because
 * speed and shift depend on mDirection and the size.
 */
package com.peldevo.book.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.peldevo.book.text.view.model.PageIndex;

abstract public class AnimationProvider2 {

	protected int mStartX;
	protected int mStartY;
	protected int mEndX;
	protected int mEndY;
	protected float mSpeed;
	protected int mWidth;
	protected int mHeight;
	protected ScrollMode mScrollMode = ScrollMode.NoScrolling;
	protected Direction mDirection;

	private final ContentBitmapManager2 mBitmapManager;

	protected AnimationProvider2(ContentBitmapManager2 bitmapManager) {
		mBitmapManager = bitmapManager;
	}

	// ----------------------------------------------------------------
	// Implements the interface for the users

	public ScrollMode getScrollMode() {
		return mScrollMode;
	}

	boolean inProgress() {
		return mScrollMode != ScrollMode.NoScrolling;
	}

	final void setup(Direction direction, int width, int height) {
		mDirection = direction;
		mWidth = width;
		mHeight = height;
	}

	final void terminate() {
		mScrollMode = ScrollMode.NoScrolling;
		mSpeed = 0;
	}

	/**
	 * Ignored while an animation runs, so a new touch cannot restart a turn midway. Start and end
	 * both begin at the touch point.
	 */
	final void startManualScrolling(int x, int y) {
		if (!mScrollMode.IsAuto) {
			mScrollMode = ScrollMode.ManualScrolling;
			mStartX = x;
			mEndX = x;
			mStartY = y;
			mEndY = y;
		}
	}

	void manualScrollTo(int x, int y) {
		if (mScrollMode == ScrollMode.ManualScrolling) {
			mEndX = x;
			mEndY = y;
		}
	}

	public void startAnimatedScrolling(int x, int y, int speed) {
		if (mScrollMode == ScrollMode.ManualScrolling) {
			final PageIndex targetPage = getPageScrollTo(x, y);
			if (targetPage == PageIndex.current) {
				terminate();
				return;
			}
			// A drag longer than a tenth of the view completes the turn, and a shorter one springs
			// back. For example, width 480 gives minDiff 48, so a 60 px drag goes forward.
			final int diff = mDirection.IsHorizontal ? x - mStartX : y - mStartY;
			final int minDiff = mDirection.IsHorizontal ? mWidth / 10 : mHeight / 10;
			final boolean forward = Math.abs(diff) > minDiff;
			mScrollMode = forward ? ScrollMode.AnimatedScrollingForward
					: ScrollMode.AnimatedScrollingBackward;
			// Flipping for the previous page makes the speed sign point the right way. With
			// rightToLeft, a forward turn to next gives -15, while a forward turn to previous
			// gives +15.
			boolean high = forward;
			if (getPageScrollTo() == PageIndex.previous) {
				high = !high;
			}
			final float adjSpeed = 15;
			switch (mDirection) {
			case leftToRight:
				mSpeed = high ? adjSpeed : -adjSpeed;
				break;
			case rightToLeft:
				mSpeed = high ? -adjSpeed : adjSpeed;
				break;
			case up:
				mSpeed = high ? -adjSpeed : adjSpeed;
				break;
			case down:
				mSpeed = high ? adjSpeed : -adjSpeed;
				break;
			}
			startAnimatedScrollingInternal(speed);
		}
	}
	
	public void startAnimatedScrolling(int x, int y, int speed,
			PageIndex pageIndex) {
		if (mScrollMode.IsAuto) {
			return;
		}
		// A tap-driven turn always uses forward mode at ±30 toward the chosen page, and the
		// subclass sets its own start point before the animation begins.
		terminate();
		mScrollMode = ScrollMode.AnimatedScrollingForward;
		switch (mDirection) {
		case leftToRight:
			mSpeed = pageIndex == PageIndex.next ? 30 : -30;
			break;
		case rightToLeft:
			mSpeed = pageIndex == PageIndex.next ? -30 : 30;
			break;
		case up:
			mSpeed = pageIndex == PageIndex.next ? -30 : 30;
			break;
		case down:
			mSpeed = pageIndex == PageIndex.next ? 30 : -30;
			break;
		}
		setupAnimatedScrollingStart(x, y);
		startAnimatedScrollingInternal(speed);
	}

	abstract void doStep();

	abstract PageIndex getPageScrollTo(int x, int y);

	protected abstract void startAnimatedScrollingInternal(int speed);

	protected abstract void drawInternal(Canvas canvas);

	protected abstract void setupAnimatedScrollingStart(Integer x, Integer y);

	/**
	 * Signed distance moved along the scroll axis: a start x of 400 and an end x of 300 give -100.
	 */
	protected int getScrollingShift() {
		return mDirection.IsHorizontal ? mEndX - mStartX : mEndY - mStartY;
	}

	// ----------------------------------------------------------------
	// Implements the interface for the descendants

	final void draw(Canvas canvas) {
		// Passes the current size to the bitmap manager before the subclass draws.
		mBitmapManager.setSize(mWidth, mHeight);
		drawInternal(canvas);
	}

	final PageIndex getPageScrollTo() {
		return getPageScrollTo(mEndX, mEndY);
	}

	protected Bitmap getBitmapFrom() {
		return mBitmapManager.getContentBitmap(PageIndex.current);
	}

	protected Bitmap getBitmapTo() {
		return mBitmapManager.getContentBitmap(getPageScrollTo());
	}

	enum Direction {
		leftToRight(true), rightToLeft(true), up(false), down(false);

		final boolean IsHorizontal;

		Direction(boolean isHorizontal) {
			IsHorizontal = isHorizontal;
		}
	}

	enum ScrollMode {
		NoScrolling(false), ManualScrolling(false), AnimatedScrollingForward(
				true), AnimatedScrollingBackward(true);

		final boolean IsAuto;

		ScrollMode(boolean isAuto) {
			IsAuto = isAuto;
		}
	}
}

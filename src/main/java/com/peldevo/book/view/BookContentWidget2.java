/*
 * Draws book pages and turns touches into gestures and page-turn animations. Page images come from
 * a ContentBitmapManager2, and drawing and gesture handling go to the current BookContentView2
 * from BookContentManager. A lazily created ShiftAnimationProvider2 animates the turns. onDraw
 * either shows the current page or steps the animation, re-posting frames while it runs and
 * shifting the bitmaps once a forward turn ends.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.text.view.model.PageIndex;

public class BookContentWidget2 extends View implements View.OnLongClickListener {
	private AnimationProvider2 mAnimationProvider;
	private final Paint mPaint = new Paint();
	private boolean mScreenIsTouched;
	private int mPressedX;
	private int mPressedY;
	private boolean mSingleClick;
	private final ContentBitmapManager2 mBitmapManager = new ContentBitmapManager2(
			this);
	private volatile boolean mLongClickPerformed;
	private volatile LongClickRunnable mPendingLongClickRunnable;

	public BookContentWidget2(Context context) {
		super(context);
		init();
	}

	public BookContentWidget2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BookContentWidget2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnLongClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getAnimationProvider().inProgress()) {
			onDrawInScrolling(canvas);
		} else {
			onDrawStatic(canvas);
		}
	}

	private void onDrawStatic(Canvas canvas) {
		mBitmapManager.setSize(getWidth(), getHeight());
		canvas.drawBitmap(mBitmapManager.getContentBitmap(PageIndex.current),
				0, 0, mPaint);
	}

	private void onDrawInScrolling(Canvas canvas) {
		final BookContentView2 contentView = BookContentManager.getInstance().getCurrentView();
		final AnimationProvider2 animator = getAnimationProvider();
		final AnimationProvider2.ScrollMode oldScrollMode = animator.getScrollMode();
		// doStep advances the animation first, so the mode checked next may already be
		// NoScrolling. The mode saved before the step tells how the turn ended.
		animator.doStep();
		if (animator.inProgress()) {
			animator.draw(canvas);
			//滚动动画进行中
			if (animator.getScrollMode().IsAuto) {
				// The next frame is requested only while the animation runs on its own, since
				// during a drag scrollManuallyTo requests redraws.
				postInvalidate();
			}
		} else {
			//滚动动画结束
			switch (oldScrollMode) {
			case AnimatedScrollingForward:
				PageIndex index = animator.getPageScrollTo();
				// A finished forward turn makes the target page current by shifting the bitmaps
				// toward next or previous, while a backward turn leaves the page unchanged.
				mBitmapManager.shift(index == PageIndex.next);
				contentView.onScrollingFinished(index);
				break;
			case AnimatedScrollingBackward:
				contentView.onScrollingFinished(PageIndex.current);
				break;
			}
			onDrawStatic(canvas);
		}
	}

	public void reset() {
		mBitmapManager.reset();
	}

	public void repaint() {
		postInvalidate();
	}

	void drawOnBitmap(Bitmap bitmap, PageIndex pageIndex) {
		final BookContentView2 contentView = BookContentManager.getInstance()
				.getCurrentView();
		if (contentView != null) {
			// Gives the content view's paint a canvas over the given bitmap plus this view's size,
			// then asks the view to draw the page. Nothing is drawn when there is no current view.
			contentView.mPaint.initPaint(new Canvas(bitmap), getWidth(), getHeight());
			contentView.drawPage(pageIndex);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		final BookContentView2 contentView = BookContentManager.getInstance()
				.getCurrentView();
		return contentView.onFingerLongPress(mPressedX, mPressedY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final BookContentView2 contentView = BookContentManager.getInstance()
				.getCurrentView();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches that start during an animation are ignored, and so are their later UP and
			// MOVE events, because mScreenIsTouched stays false.
			if (!getAnimationProvider().inProgress()) {
				postLongClickRunnable();
				mScreenIsTouched = true;
				mSingleClick = true;
				mPressedX = x;
				mPressedY = y;
				contentView.onFingerPress(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mScreenIsTouched) {
				// After a long press, the release goes to its own handler. Otherwise the pending
				// long press is cancelled, and a touch that never left the slop counts as a single
				// click.
				if (mLongClickPerformed) {
					contentView.onFingerReleaseAfterLongPress(x, y);
				} else {
					if (mPendingLongClickRunnable != null) {
						removeCallbacks(mPendingLongClickRunnable);
						mPendingLongClickRunnable = null;
					}

					if (mSingleClick) {
						contentView.onSingleClick(x, y);
					} else {
						contentView.onFingerRelease(x, y);
					}
				}
				mScreenIsTouched = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mScreenIsTouched) {
				final int SLOP = ViewConfiguration.get(getContext())
						.getScaledTouchSlop();
				// Only a move beyond the system touch slop counts, so small jitter neither cancels
				// the long press nor spoils a single click.
				final boolean isAMove = Math.abs(mPressedX - x) > SLOP
						|| Math.abs(mPressedY - y) > SLOP;
				if (mLongClickPerformed) {
					if (mSingleClick) {
						mSingleClick = false;
					}
					contentView.onFingerMoveAfterLongPress(x, y);
				} else {
					if (isAMove && mPendingLongClickRunnable != null) {
						removeCallbacks(mPendingLongClickRunnable);
						mPendingLongClickRunnable = null;
					}

					if (isAMove) {
						if (mSingleClick) {
							mSingleClick = false;
						}
						contentView.onFingerMove(x, y);
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * The flag is set only when the long click is consumed, which here means onFingerLongPress of
	 * the content view returned true.
	 */
	private class LongClickRunnable implements Runnable {
		@Override
		public void run() {
			if (performLongClick()) {
				mLongClickPerformed = true;
			}
		}
	}

	private void postLongClickRunnable() {
		// Each press clears the flag and reuses one runnable, which fires after twice the system
		// long-press timeout.
		mLongClickPerformed = false;
		if (mPendingLongClickRunnable == null) {
			mPendingLongClickRunnable = new LongClickRunnable();
		}
		postDelayed(mPendingLongClickRunnable,
				ViewConfiguration.getLongPressTimeout() * 2);
	}

	private AnimationProvider2 getAnimationProvider() {
		if (mAnimationProvider == null) {
			mAnimationProvider = new ShiftAnimationProvider2(mBitmapManager);
		}
		return mAnimationProvider;
	}

	public void startManualScrolling(int x, int y) {
		final AnimationProvider2 animator = getAnimationProvider();
		// Direction is always rightToLeft here, so taps and drags are read along the x axis.
		animator.setup(AnimationProvider2.Direction.rightToLeft,
				getWidth(), getHeight());
		animator.startManualScrolling(x, y);
	}

	public void scrollManuallyTo(int x, int y) {
		final AnimationProvider2 animator = getAnimationProvider();
		// If no scroll is in progress, one starts from the press point, so the drag is measured
		// from where the finger went down.
		if (!animator.inProgress()) {
			startManualScrolling(mPressedX, mPressedY);
		}
		final BookContentView2 view = BookContentManager
				.getInstance().getCurrentView();
		// The drag only moves when the content view allows scrolling to the page under this point.
		if (view.canScroll(animator.getPageScrollTo(x, y))) {
			animator.manualScrollTo(x, y);
			postInvalidate();
		}
	}

	public void startAnimatedScrolling(int x, int y, int speed, boolean dragged) {
		final AnimationProvider2 animator = getAnimationProvider();
		if (!animator.inProgress()) {
			startManualScrolling(mPressedX, mPressedY);
		}
		final BookContentView2 view = BookContentManager
				.getInstance().getCurrentView();
		if (dragged) {
			if (!view.canScroll(animator.getPageScrollTo(x, y))) {
				animator.terminate();
				return;
			} else {
				animator.startAnimatedScrolling(x, y, speed);
			}
		} else {
			// Tap zones: with width 480, x above 360 goes next, x below 120 goes previous, and the
			// middle stays current and ends any scroll.
			PageIndex pageIndex = PageIndex.current;
			if (animator.mDirection.IsHorizontal) {
				if (x > getWidth() / 4 * 3) {
					pageIndex = PageIndex.next;

				} else if (x < getWidth() / 4) {
					pageIndex = PageIndex.previous;
				}
			}
			if (pageIndex == PageIndex.current
					|| !view.canScroll(pageIndex)) {
				animator.terminate();
				if (pageIndex == PageIndex.next)
					UIUtils.showMsg(getContext(), getContext()
							.getString(R.string.page_last));
				if (pageIndex == PageIndex.previous)
					UIUtils.showMsg(getContext(), getContext()
							.getString(R.string.page_first));
			} else {
				animator.startAnimatedScrolling(x, y, 2, pageIndex);
			}
		}

		postInvalidate();
	}

	public void pagePrevious() {
		// For width 480 this gives 119, just inside the left tap zone, while pageNext uses 361,
		// just inside the right one.
		int x = getWidth() / 4 - 1;
		startAnimatedScrolling(x, 0, 2, false);
	}

	public void pageNext() {
		int x = getWidth() / 4 * 3 + 1;
		startAnimatedScrolling(x, 0, 2, false);
	}
}

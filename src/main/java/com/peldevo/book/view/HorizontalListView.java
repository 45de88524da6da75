/*
 * Builds one child per adapter item when the data changes, measures each at its natural width and
 * lays them side by side, shifted left by the scroll offset. The offset is always clamped to
 * between 0 and the content width minus the view width. A gesture detector turns drags into direct
 * scrolls, and flings into a Scroller run that computeScroll replays frame by frame. Taps and long
 * presses are mapped to the child under the finger, whose index is also its adapter position.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of adapter views that scrolls sideways. Every item gets a view; the rows it is used for
 * (a folder's books) are short.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mScrollX;
	private int mMaxX;
	/**
	 * A pending position to centre, or -1; onLayout uses it once and then clears it.
	 */
	private int mSelection = -1;
	/**
	 * Set by setAdapter and by the observer, so that the next layout rebuilds every child from the
	 * adapter.
	 */
	private boolean mDataChanged;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final Rect mHitRect = new Rect();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so that touching the row halts it; returning true lets the
				// detector report the rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so it is positive when the
				// finger moves left, which raises the offset and moves the content along with the
				// finger.
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated for the same reason, and the fling is bounded to 0..mMaxX;
				// postInvalidate starts the computeScroll loop.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0) {
					performItemClick(getChildAt(index), index, mAdapter.getItemId(index));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0 && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
							getChildAt(index), index, mAdapter.getItemId(index));
				}
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item is centred, as far as the row allows.
	 */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		int width = right - left;
		int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST);
		int total = 0;
		int selectedCenter = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each child report its natural width, while its height is
			// capped at the row's.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			if (i == mSelection) {
				selectedCenter = total + child.getMeasuredWidth() / 2;
			}
			total += child.getMeasuredWidth();
		}
		mMaxX = Math.max(0, total - width);
		if (selectedCenter >= 0) {
			// Example: children 100 px wide, a selection of 2 and a width of 250 give a centre of
			// 250 and an offset of 125; scrollToX then clamps it, so item 0 gives 0.
			mScrollX = selectedCenter - width / 2;
			mSelection = -1;
		}
		scrollToX(mScrollX);
	}

	private void scrollToX(int x) {
		mScrollX = Math.max(0, Math.min(x, mMaxX));
		int left = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed from the top edge at their measured height, left to right.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns true while the fling is still running, so each frame moves the row and asks for
		// another frame.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children see the event first, and the detector still sees every event, so drags and taps
		// work over clickable children.
		return mGesture.onTouchEvent(ev) || handled;
	}

	private int childIndexAt(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(mHitRect);
			if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
				return i;
			}
		}
		return -1;
	}
}

/*
 * Turns a long press into a drag: the list's own long press, or onItemOnLongClick and
 * onSubItemOnLongClick from outside, all reach startDrag, which draws the pressed view into a
 * bitmap and shows it in a translucent window. dispatchTouchEvent records every event's
 * coordinates and, while that window exists, takes the whole gesture itself, moving the copy on
 * each move and passing up or cancel to drop. drop removes the window and reports the dragged
 * index, child index, target position and type to the listener. Only one drag can run at a time.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Shelf list whose rows, and the books inside a folder row, are dragged after a long press. A
 * floating copy follows the finger; the drop is reported through BookListView.OnDragListener.
 */
public class BookListView2 extends ListView {
	private BookListView.OnDragListener mDragListener;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private ImageView mDragView;
	private ImageView mDeleteView;

	/**
	 * The dragged row position and the book's index inside it, or -1 for a whole row; onDragEnd
	 * receives both unchanged.
	 */
	private int mDragIndex;
	private int mDragChildIndex;
	/**
	 * Finger offset from the dragged view's top-left corner on screen, kept so the copy moves with
	 * the finger without jumping.
	 */
	private int mOffsetX;
	private int mOffsetY;
	/**
	 * The latest event's coordinates, both local to the list and raw on screen; startDrag reads
	 * them because it has no event of its own.
	 */
	private int mLastX;
	private int mLastY;
	private int mRawX;
	private int mRawY;

	public BookListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Plain rows start a drag from the list's own long press.
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(position, -1, view);
				return true;
			}
		});
	}

	public void setOnDragListener(BookListView.OnDragListener listener) {
		mDragListener = listener;
	}

	public void onItemOnLongClick(int position) {
		startDrag(position, -1, getChildAt(position - getFirstVisiblePosition()));
	}

	public void onSubItemOnLongClick(int parentPos, int childPos, View v) {
		startDrag(parentPos, childPos, v);
	}

	private void startDrag(int position, int childIndex, View item) {
		// Returns early without a listener, without a view (getChildAt gives null for a row off
		// screen), or while a drag is already running.
		if (mDragListener == null || item == null || mDragView != null) {
			return;
		}
		mDragIndex = position;
		mDragChildIndex = childIndex;

		// The size is at least 1x1 because createBitmap rejects zero sizes, as with a view not yet
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(item.getWidth(), 1),
				Math.max(item.getHeight(), 1), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		int[] location = new int[2];
		item.getLocationOnScreen(location);
		// A press at screen (300, 820) on a view whose corner is at (0, 780) gives an offset of
		// (300, 40).
		mOffsetX = mRawX - location[0];
		mOffsetY = mRawY - location[1];

		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The floating copy takes no touches and no focus, so the events keep reaching this list.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.alpha = 0.7f;
		// x and y are set before addView, so the copy appears under the finger at once.
		moveDragView();
		mDragView = new ImageView(getContext());
		mDragView.setImageBitmap(bitmap);
		mWindowManager.addView(mDragView, mWindowParams);

		// The pressed row stops handling the gesture: the list follows the finger from here on.
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mLastX, mLastY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();

		// The delete view is asked for after the copy is shown; a null result means no drop can
		// count as a delete.
		mDeleteView = mDragListener.onDragStart(position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Recorded for every event, during a drag or not, so startDrag and drop always use the
		// latest finger position.
		mLastX = (int) ev.getX();
		mLastY = (int) ev.getY();
		mRawX = (int) ev.getRawX();
		mRawY = (int) ev.getRawY();
		// Without a drag the list handles the event itself; onTouch is called only on a finger
		// down.
		if (mDragView == null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN && mDragListener != null) {
				mDragListener.onTouch();
			}
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDragView();
			mWindowManager.updateViewLayout(mDragView, mWindowParams);
			if (mDeleteView != null) {
				mDeleteView.setSelected(isOnDeleteView());
			}
			break;
		case MotionEvent.ACTION_UP:
			drop(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			drop(false);
			break;
		default:
			break;
		}
		// During a drag every event is consumed and none reaches super, so the list neither
		// scrolls nor clicks.
		return true;
	}

	private void moveDragView() {
		mWindowParams.x = mRawX - mOffsetX;
		mWindowParams.y = mRawY - mOffsetY;
	}

	private void drop(boolean dropped) {
		int type = -1;
		int end = INVALID_POSITION;
		// A cancel reports type -1 with INVALID_POSITION; the delete view is checked before the
		// rows, so it wins where it overlaps the list.
		if (dropped && isOnDeleteView()) {
			type = 3;
			end = mDragIndex;
		} else if (dropped) {
			end = pointToPosition(mLastX, mLastY);
			if (end != INVALID_POSITION) {
				// The middle half of a row merges with it, its edges move the dragged entry there.
				View target = getChildAt(end - getFirstVisiblePosition());
				int quarter = target.getHeight() / 4;
				// A 120 px row from 400 to 520 has a quarter of 30, so y from 431 to 489 gives
				// type 2 and any other y in that row gives 1.
				type = mLastY > target.getTop() + quarter && mLastY < target.getBottom() - quarter ? 2 : 1;
			}
		}
		// mDragView is cleared before the listener runs, so a new drag can start from inside the
		// callback.
		mWindowManager.removeView(mDragView);
		mDragView = null;
		if (mDeleteView != null) {
			mDeleteView.setSelected(false);
		}
		// For a delete drop the end position is the dragged index itself.
		mDragListener.onDragEnd(mDragIndex, mDragChildIndex, end, type);
	}

	private boolean isOnDeleteView() {
		if (mDeleteView == null || mDeleteView.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		mDeleteView.getLocationOnScreen(location);
		// Hit-tests the raw finger position against the delete view's rectangle on screen, with
		// the right and bottom edges excluded.
		return mRawX >= location[0] && mRawX < location[0] + mDeleteView.getWidth()
				&& mRawY >= location[1] && mRawY < location[1] + mDeleteView.getHeight();
	}
}

package com.peldevo.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

public class BookListView extends ListView {

	/**
	 * Callbacks of a shelf list that lets its rows be dragged.
	 */
	public interface OnDragListener {
		void onTouch();

		/**
		 * Returns the view a row may be dropped on to delete it.
		 */
		ImageView onDragStart(int position);

		void onDragEnd(int startPosition, int endPosition, int id);

		/**
		 * rawIndex is the dragged book inside a folder, or -1 for the whole row. type: -1 dropped
		 * on no row, 1 moved to endPosition, 2 dropped onto row endPosition, 3 dropped on the
		 * delete view.
		 */
		void onDragEnd(int index, int rawIndex, int endPosition, int type);
	}

	public BookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

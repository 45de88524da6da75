/*
 * Draws a grey full ring and, over it, a blue arc whose start angle and sweep come from
 * setProgress, which asks for a redraw each time it is called.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over it showing how much of a book has been read.
 */
public class CircleProgressView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Canvas angles start at three o'clock and run clockwise, so 270 starts the arc at twelve
	 * o'clock.
	 */
	private int mStartAngle = 270;
	private float mSweepDegrees;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setProgress(int startAngle, float sweepDegrees) {
		mStartAngle = startAngle;
		mSweepDegrees = sweepDegrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval is inset by half the stroke width, so the stroke stays inside the view's bounds
		// and is not clipped at its edges.
		float inset = mPaint.getStrokeWidth() / 2;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xFF3377CC);
		canvas.drawArc(mOval, mStartAngle, mSweepDegrees, false, mPaint);
	}
}

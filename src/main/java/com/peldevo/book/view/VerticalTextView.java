/*
 * Draws a string one character per line, centred across the view. onMeasure reports the size that
 * onDraw fills: the text size plus horizontal padding wide, and the font spacing times the number
 * of characters plus vertical padding high.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.peldevo.book.R;

/**
 * Text drawn one character under the other, as on a book's spine.
 */
public class VerticalTextView extends View {
	/**
	 * Never null, so measuring and drawing can take its length directly.
	 */
	private String mText = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView);
		mPaint.setColor(a.getColor(R.styleable.VerticalTextView_vTextColor, Color.BLACK));
		mPaint.setTextSize(a.getDimension(R.styleable.VerticalTextView_vTextSize,
				16 * getResources().getDisplayMetrics().scaledDensity));
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		// Null is shown as empty text, which measures as padding only.
		mText = text == null ? "" : text;
		// The height depends on the text's length, so a new layout is asked for as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width assumes each character is about as wide as the text size.
		int width = (int) Math.ceil(mPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(mPaint.getFontSpacing() * mText.length()) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// Puts the top of the first character at the top padding, since ascent() is negative.
		float y = getPaddingTop() - mPaint.ascent();
		for (int i = 0; i < mText.length(); i++) {
			// Draws the single char at index i, then moves down one line; five characters take
			// five times the font spacing.
			canvas.drawText(mText, i, i + 1, x, y, mPaint);
			y += mPaint.getFontSpacing();
		}
	}
}

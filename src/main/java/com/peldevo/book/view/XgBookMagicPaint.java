/*
 * Holds the drawing state for a page. initPaint must hand it a canvas and the view size before
 * clear, drawString, drawImage, drawImageResource, fillRectangle or drawOutline, which all draw on
 * that canvas. setFont and the text-measuring methods touch only mTextPaint and work without a
 * canvas. Text uses mTextPaint, fills and bitmaps use mFillPaint, and outlines use a two-pixel
 * stroke in mOutlinePaint. Images are fetched from ImageData.getBitmap with the view size, so
 * imageWidth, imageHeight and drawImage all ask for the same sized bitmap.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.peldevo.book.image.ImageData;

/**
 * Wraps the canvas of the page being drawn and the paints that measure and draw on it. Fonts can
 * be set and measured before any canvas exists.
 */
public class XgBookMagicPaint {
	/**
	 * Null until initPaint; the drawing methods dereference it.
	 */
	private Canvas mCanvas;
	private int mWidth;
	private int mHeight;
	private final Paint mTextPaint = new Paint();
	private final Paint mFillPaint = new Paint();
	private final Paint mOutlinePaint = new Paint();
	/**
	 * Resource id of mBackground, so clear reloads the drawable only when a different id is asked
	 * for.
	 */
	private int mBackgroundResource;
	private Drawable mBackground;

	public XgBookMagicPaint() {
		mTextPaint.setAntiAlias(true);
		mTextPaint.setLinearText(false);
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2);
		mOutlinePaint.setColor(0xFF3B7A9A);
	}

	public void initPaint(Canvas canvas, int width, int height) {
		mCanvas = canvas;
		mWidth = width;
		mHeight = height;
	}

	public int getViewWidth() {
		return mWidth;
	}

	public int getViewHeight() {
		return mHeight;
	}

	/**
	 * Fills the page with the drawable, stretched over the whole view.
	 */
	public void clear(Context context, int drawableRes) {
		if (mBackground == null || mBackgroundResource != drawableRes) {
			mBackground = context.getResources().getDrawable(drawableRes);
			mBackgroundResource = drawableRes;
		}
		mBackground.setBounds(0, 0, mWidth, mHeight);
		mBackground.draw(mCanvas);
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
	}

	public void setFont(String family, int size, int color, boolean bold, boolean italic,
			boolean underline) {
		// Bold and italic combine into one style, e.g. both give BOLD_ITALIC.
		final int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		mTextPaint.setTypeface(Typeface.create(family, style));
		mTextPaint.setTextSize(size);
		mTextPaint.setColor(color);
		mTextPaint.setUnderlineText(underline);
	}

	public int getStringWidth(char[] string, int offset, int length) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 12.5 becomes 13, 12.4 becomes
		// 12.
		return (int) (mTextPaint.measureText(string, offset, length) + 0.5f);
	}

	public int getStringHeight() {
		// The line height is taken as the text size, not as ascent plus descent.
		return (int) (mTextPaint.getTextSize() + 0.5f);
	}

	public int getSpaceWidth() {
		return (int) (mTextPaint.measureText(" ") + 0.5f);
	}

	public int getDescent() {
		return (int) (mTextPaint.descent() + 0.5f);
	}

	/**
	 * y is the baseline.
	 */
	public void drawString(char[] string, int offset, int length, int x, int y) {
		mCanvas.drawText(string, offset, length, x, y, mTextPaint);
	}

	private Bitmap fittedBitmap(ImageData imageData) {
		// A null ImageData gives no bitmap, so its width and height are 0 and drawImage draws
		// nothing.
		return imageData != null ? imageData.getBitmap(mWidth, mHeight) : null;
	}

	public int imageWidth(ImageData imageData) {
		final Bitmap bitmap = fittedBitmap(imageData);
		return bitmap != null ? bitmap.getWidth() : 0;
	}

	public int imageHeight(ImageData imageData) {
		final Bitmap bitmap = fittedBitmap(imageData);
		return bitmap != null ? bitmap.getHeight() : 0;
	}

	/**
	 * y is the image's bottom.
	 */
	public void drawImage(int x, int y, ImageData imageData) {
		final Bitmap bitmap = fittedBitmap(imageData);
		if (bitmap != null) {
			// A 100 px high bitmap drawn at y = 300 has its top at 200.
			mCanvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), mFillPaint);
		}
	}

	/**
	 * (x, y) is the bitmap's top-left corner.
	 */
	public void drawImageResource(int x, int y, Bitmap bitmap) {
		mCanvas.drawBitmap(bitmap, x, y, mFillPaint);
	}

	public void setFillColor(int color) {
		mFillPaint.setColor(color);
	}

	public void fillRectangle(int x0, int y0, int x1, int y1) {
		// Both corners are included and their order does not matter: (10,10) to (12,12) fills
		// 10..13, 3 px each way.
		mCanvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 1,
				Math.max(y0, y1) + 1, mFillPaint);
	}

	/**
	 * A closed polygon through the points.
	 */
	public void drawOutline(int[] xs, int[] ys) {
		final Path path = new Path();
		// xs needs at least one point and ys at least as many entries as xs.
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < xs.length; ++i) {
			path.lineTo(xs[i], ys[i]);
		}
		path.close();
		mCanvas.drawPath(path, mOutlinePaint);
	}
}

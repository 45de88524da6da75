/*
 * Shows one bitmap in an ImageView driven by its own Matrix, sized to the screen dimensions given
 * at construction. setImageBitmap fits the bitmap to that size, and pinch, double tap, drag and
 * the setBigScale and setSmallScale buttons all change the matrix. Every zoom goes through zoomTo,
 * which clamps the scale, and every change ends in keepInView, which re-centres or pulls edges
 * back and then pushes the matrix to the view. mScale mirrors the matrix's scale so zoomTo can
 * post a relative factor. Single taps, and horizontal flings over an image no wider than the
 * screen, are passed to the ImageListener.
 */
package com.peldevo.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 图片查看：拖动、双指或按钮缩放，单击回调singleClick
 */
public class TouchImageView extends ImageView {
	/**
	 * doubleClick's result decides whether a double tap zooms; dragPrev and dragNext results
	 * become onFling's return value.
	 */
	public interface ImageListener {
		void singleClick();

		boolean doubleClick();

		boolean dragPrev();

		boolean dragNext();
	}

	/**
	 * Each button press multiplies or divides the scale by 1.25, e.g. 0.4 to 0.5.
	 */
	private static final float SCALE_STEP = 1.25f;

	private int mScreenWidth;
	private int mScreenHeight;
	private ImageListener mListener;
	private final Matrix mMatrix = new Matrix();
	/** 适应屏幕的比例，缩放范围是它的1/2到4倍 */
	private float mFitScale = 1f;
	/**
	 * Kept equal to the scale in mMatrix; zoomTo relies on it to compute the factor it posts.
	 */
	private float mScale = 1f;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, int screenWidth, int screenHeight, ImageListener listener) {
		super(context);
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mListener = listener;
		// MATRIX lets setImageMatrix alone decide where the bitmap is drawn.
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view asks for the full screen size given, but the parent's spec may override it.
		setMeasuredDimension(resolveSize(mScreenWidth, widthMeasureSpec),
				resolveSize(mScreenHeight, heightMeasureSpec));
	}

	/**
	 * A new bitmap is shown whole, centred, and never enlarged.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			// For a 2000×1000 bitmap on an 800×1280 screen this is min(1, 0.4, 1.28) = 0.4; a
			// bitmap smaller than the screen keeps scale 1.
			mFitScale = Math.min(1f, Math.min((float) mScreenWidth / bm.getWidth(),
					(float) mScreenHeight / bm.getHeight()));
			mScale = mFitScale;
			mMatrix.setScale(mScale, mScale);
			keepInView();
		}
	}

	public void setBigScale() {
		zoomTo(mScale * SCALE_STEP, mScreenWidth / 2f, mScreenHeight / 2f);
	}

	public void setSmallScale() {
		zoomTo(mScale / SCALE_STEP, mScreenWidth / 2f, mScreenHeight / 2f);
	}

	private void zoomTo(float scale, float x, float y) {
		// With a fit scale of 0.4 the allowed range is 0.2 to 1.6.
		scale = Math.max(mFitScale / 2, Math.min(mFitScale * 4, scale));
		// Posts the ratio of new to old scale around the focus point, so the pixel under that
		// point stays put; going from 0.4 to 0.5 posts 1.25.
		mMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		keepInView();
	}

	/**
	 * A side smaller than the screen is centred; a larger one leaves no gap at its edges.
	 */
	private void keepInView() {
		RectF rect = getImageRect();
		if (rect != null) {
			// Corrects each axis separately, after every scale or drag, before the matrix is
			// applied.
			mMatrix.postTranslate(shift(rect.left, rect.right, mScreenWidth),
					shift(rect.top, rect.bottom, mScreenHeight));
		}
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Centres the side: on an 800 px screen a rect from 100 to 500 moves by (800 − 500 −
			// 100) / 2 = 100, to 200..600.
			return (size - end - start) / 2;
		} else if (start > 0) {
			// A larger image with a gap on its left or top is pulled back to 0.
			return -start;
		} else if (end < size) {
			// A larger image ending short of the right or bottom edge is pushed out to meet it.
			return size - end;
		}
		return 0;
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// The drawable's intrinsic size mapped through the matrix gives where the image lies on
		// screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event; the gesture detector sees them only while no pinch
		// is in progress, so a pinch is not also read as a drag or tap.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mListener.singleClick();
			return true;
		}

		/**
		 * If the listener lets it, a double tap zooms in, or back to fit when already zoomed.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mListener.doubleClick()) {
				// Zoomed in past fit goes back to fit; otherwise it zooms to twice fit around the
				// tap point.
				zoomTo(mScale > mFitScale ? mFitScale : mFitScale * 2, e.getX(), e.getY());
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The distances are the previous point minus the current one, so they are negated to
			// make the image follow the finger.
			mMatrix.postTranslate(-distanceX, -distanceY);
			keepInView();
			return true;
		}

		/**
		 * A horizontal fling over an image no wider than the screen asks for the previous or next
		 * one.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			RectF rect = getImageRect();
			if (rect != null && rect.width() <= mScreenWidth
					&& Math.abs(velocityX) > Math.abs(velocityY)) {
				// A fling to the right (positive velocity) asks for the previous image, to the
				// left for the next.
				return velocityX > 0 ? mListener.dragPrev() : mListener.dragNext();
			}
			return false;
		}
	}
}

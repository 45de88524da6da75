package com.peldevo.book.activity.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldevo.book.R;
import com.peldevo.book.activity.ImageViewActivity;
import com.peldevo.book.image.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

	static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void anImageOpensWholeZoomsInAndOutAndATapHidesTheZoomBar() {
		Bitmap big = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		big.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Activity reader = Robolectric.setupActivity(Activity.class);
		ImageViewActivity.toImageView(reader, new ImageData() {
			protected Bitmap decodeWithOptions(BitmapFactory.Options options) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			}
		});
		ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		ImageView image = (ImageView) ((LinearLayout) activity.findViewById(R.id.image_container)).getChildAt(0);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		float fit = scale(image);
		assertEquals(width / 1600f, fit, 0.001);

		activity.findViewById(R.id.btn_zoom_in).performClick();
		assertEquals(fit * 1.25f, scale(image), 0.001);
		activity.findViewById(R.id.btn_zoom_out).performClick();
		activity.findViewById(R.id.btn_zoom_out).performClick();
		assertEquals(fit / 1.25f, scale(image), 0.001);
		for (int k = 0; k < 9; k++) {
			activity.findViewById(R.id.btn_zoom_in).performClick();
		}
		assertEquals(fit * 4, scale(image), 0.001);

		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.image_oper).getVisibility());
	}
}

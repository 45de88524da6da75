/*
 * Opens an EPUB written by LocalFilesTest.epub in the reader, finds the picture among the current
 * page's element areas, taps its middle and checks the ImageViewActivity that starts. The viewer's
 * image matrix is read back to check how the zoom buttons scale the picture, and a tap on the
 * picture hides the zoom bar. The second test closes the reader and opens the book again, so the
 * picture is shown and tapped from what the first opening left.
 */
package com.peldevo.book.activity.reader;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.PathConfig;
import com.peldevo.book.R;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.ImageViewActivity;
import com.peldevo.book.activity.library.Jobs;
import com.peldevo.book.activity.startui.Device;
import com.peldevo.book.activity.startui.LocalFilesTest;
import com.peldevo.book.text.view.model.XgTextElementArea;
import com.peldevo.book.text.view.model.XgTextImageElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

	/**
	 * The x scale among the matrix's nine values; at the picture's own size it is 1.
	 */
	static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/** Taps the picture on the reader's page and opens the viewer it starts. */
	static ImageViewActivity tapPicture(BookReaderActivity reader) throws Exception {
		// Every image element on the page is tapped at the middle of its area, for example xStart
		// 100 and xEnd 160 give x 130; next then opens what the last tap started.
		for (XgTextElementArea area : BookContentManager.getInstance().getCurrentView().getPageManager()
				.getCurrentPage().textElementVector.mElementAreas) {
			if (area.element instanceof XgTextImageElement) {
				Device.tap(reader.findViewById(R.id.reader_content_view),
						new int[] { (area.xStart + area.xEnd) / 2, (area.yStart + area.yEnd) / 2 });
			}
		}
		return Jobs.next(reader);
	}

	/** The viewer's picture; smaller than the screen, it is shown at its own size. */
	static ImageView image(ImageViewActivity activity) {
		ImageView image = (ImageView) ((LinearLayout) activity.findViewById(R.id.image_container)).getChildAt(0);
		// A width of 60 is the picture's own width, so the viewer was given the whole picture.
		assertEquals(60, image.getDrawable().getIntrinsicWidth());
		return image;
	}

	@Test
	public void aTapOnABooksImageOpensItWholeZoomsInAndOutAndATapHidesTheZoomBar() throws Exception {
		// the stand-in library's EPUB, with a 60x80 picture in its first chapter
		String path = PathConfig.getBookDirectory() + "book.epub";
		LocalFilesTest.epub(new File(path));
		// openActivity needs an activity to start from; a bare one serves, and Jobs.reader opens
		// the reader it started.
		BookReaderActivity.openActivity(Robolectric.setupActivity(Activity.class), path);
		BookReaderActivity reader = Jobs.reader().get();
		assertTrue(Jobs.pageText(reader).startsWith("第一章 山城旧事\n"));
		ImageViewActivity activity = tapPicture(reader);
		ImageView image = image(activity);
		float fit = scale(image);
		// A scale of 1 means the picture is shown at its own size, not stretched to the screen.
		assertEquals(1, fit, 0.001);

		activity.findViewById(R.id.btn_zoom_in).performClick();
		// One zoom-in multiplies the scale by 1.25, and two zoom-outs from there give 1 / 1.25 =
		// 0.8.
		assertEquals(fit * 1.25f, scale(image), 0.001);
		activity.findViewById(R.id.btn_zoom_out).performClick();
		activity.findViewById(R.id.btn_zoom_out).performClick();
		assertEquals(fit / 1.25f, scale(image), 0.001);
		// Nine zoom-ins from 0.8 would reach about 0.8 × 1.25^9 ≈ 5.96, yet the scale ends at 4,
		// so the zoom stops at four times the fitted scale.
		for (int k = 0; k < 9; k++) {
			activity.findViewById(R.id.btn_zoom_in).performClick();
		}
		assertEquals(fit * 4, scale(image), 0.001);

		Device.tap(image, new int[] { 100, 100 });
		// Idling a second lets any delayed hiding of the bar run before its visibility is checked.
		Device.idle(1000);
		assertEquals(View.GONE, activity.findViewById(R.id.image_oper).getVisibility());
	}

	@Test
	public void aReopenedBookShowsItsPictureAndATapOpensIt() throws Exception {
		String path = PathConfig.getBookDirectory() + "book.epub";
		LocalFilesTest.epub(new File(path));
		Activity shelf = Robolectric.setupActivity(Activity.class);
		BookReaderActivity.openActivity(shelf, path);
		// The first reader is fully destroyed before the second opening.
		Jobs.reader().pause().stop().destroy();
		// the second opening reads the cache the first one left
		BookReaderActivity.openActivity(shelf, path);
		BookReaderActivity reader = Jobs.reader().get();
		assertTrue(Jobs.pageText(reader).startsWith("第一章 山城旧事\n"));
		image(tapPicture(reader));
	}
}

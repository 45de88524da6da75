package com.peldevo.book.activity.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.startui.Device;
import com.peldevo.book.network.BookDownloadService;
import com.peldevo.book.text.view.model.XgTextBuildTraverser2;
import com.peldevo.book.view.BookContentView2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A user's hands on the app, online through the stand-in server. */
public class Jobs {
	public static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Opens the screen the activity started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** Waits for row pos of a list, taps it and opens what it starts. */
	public static <T extends Activity> T tap(Activity a, int listId, int pos) throws Exception {
		ListView lv = (ListView) a.findViewById(listId);
		Device.waitFor(() -> rows(lv) > pos);
		shadowOf(lv).performItemClick(pos);
		return next(a);
	}

	/** Rows in a list, its footer left out. */
	public static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** All text of row pos, as shown. */
	public static String row(ListView lv, int pos) {
		return text(lv.getAdapter().getView(pos, null, lv));
	}

	public static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps the "more" footer. */
	public static void more(ListView lv) {
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertTrue("the footer is shown", footer.getVisibility() == View.VISIBLE);
		footer.performClick();
	}

	public static boolean connError(View screen) {
		View v = screen.findViewById(com.peldevo.book.R.id.view_conn_error);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/** The download service as Android runs it: bound by the screens, started with what they send. */
	public static BookDownloadService service() {
		BookDownloadService s = Robolectric.buildService(BookDownloadService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookDownloadService.class),
				s.onBind(null));
		return s;
	}

	/** Opens the reader the app started last and waits until its book is read in. */
	public static ActivityController<BookReaderActivity> reader() throws Exception {
		ActivityController<BookReaderActivity> reader = Robolectric.buildActivity(BookReaderActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		Device.waitFor(() -> reader.get().mCurrentBook != null && BookContentManager.getInstance().isOpenFinished
				&& !ShadowDialog.getLatestDialog().isShowing());
		return reader;
	}

	/** The text of the reader's page, paragraphs on lines of their own. */
	public static String pageText(BookReaderActivity reader) {
		View widget = reader.findViewById(R.id.reader_content_view);
		widget.draw(new Canvas(Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888)));
		BookContentView2 view = BookContentManager.getInstance().getCurrentView();
		XgTextBuildTraverser2 text = new XgTextBuildTraverser2(view);
		text.traverse(view.getStartCursor(), view.getEndCursor());
		return text.getText();
	}

	/** Hands the service what the app started (true, to be used in waitFor). */
	public static boolean deliver(BookDownloadService s) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			s.onStartCommand(i, 0, 1);
		}
		return true;
	}
}

/*
 * Writes a GBK-encoded TXT book of four chapters of six long paragraphs before each test and opens
 * it through the intent the shelf sends. Touches go to the content widget as MotionEvents, and
 * frames() idles the main looper and redraws 60 times so a page turn has ended before the position
 * is read from the current view's cursors. Most tests close and reopen the book to check that the
 * place, settings and catalog are kept. The last two open EPUBs instead: one is left while it is
 * still opening, and one is a text file renamed to .epub.
 */
package com.peldevo.book.activity.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.PathConfig;
import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.CatalogActivity;
import com.peldevo.book.activity.LoginActivity;
import com.peldevo.book.activity.dialog.ReadLoginDialog;
import com.peldevo.book.activity.library.Jobs;
import com.peldevo.book.activity.startui.Device;
import com.peldevo.book.activity.startui.LocalFilesTest;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.UserInfo;
import com.peldevo.book.text.view.model.XgTextLineInfo;
import com.peldevo.book.view.BookContentView2;
import com.peldevo.book.view.BookContentWidget2;
import com.peldevo.book.view.ReaderGallery;
import com.peldevo.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The reader screen on a TXT book of four chapters, driven by touches, keys and menu buttons; and the ways
 * out of an EPUB that is still opening or can't be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderScreenTest {
	/**
	 * The titles also serve to check the catalog rows and the header text after a jump.
	 */
	static final String[] CHAPTERS = { "第一章 开始", "第二章 山路", "第三章 河流", "第四章 归来" };
	String path;
	ActivityController<BookReaderActivity> controller;
	BookReaderActivity activity;

	/**
	 * The exact text written, so a selection can be checked to be part of the book.
	 */
	String bookText;

	@Before
	public void writeBook() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < CHAPTERS.length; c++) {
			sb.append(CHAPTERS[c]).append("\r\n");
			for (int p = 0; p < 6; p++) {
				// Each paragraph opens with two ideographic spaces and a mark such as 【2.3】 for
				// chapter 2, paragraph 3, so text from different places differs.
				sb.append("\u3000\u3000【").append(c + 1).append(".").append(p + 1)
						.append("】清晨的风吹过山谷，少年背着行囊走在石板路上，远处传来钟声，他停下脚步望向天边的云。\r\n");
			}
		}
		bookText = sb.toString();
		new File(PathConfig.getBookDirectory()).mkdirs();
		path = PathConfig.getBookDirectory() + "chapters.txt";
		FileOutputStream out = new FileOutputStream(path);
		// The text is written as GBK, so the reader has to detect that encoding to show it.
		out.write(sb.toString().getBytes("GBK"));
		out.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the shelf sends to open the book at path. */
	Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), BookReaderActivity.class)
				.putExtra(BookReaderActivity.FILE_PATH_KEY, path);
	}

	void open() throws Exception {
		Intent i = intent();
		controller = Robolectric.buildActivity(BookReaderActivity.class, i).setup();
		if (controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// Android recreates the portrait activity that asks for landscape; the new one keeps the request
			controller.pause().stop().destroy();
			// The device turns landscape before the new activity is built, so it starts in the
			// orientation it asked for.
			RuntimeEnvironment.setQualifiers("+land");
			controller = Robolectric.buildActivity(BookReaderActivity.class, i);
			controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			controller.setup();
		}
		activity = controller.get();
		// Both the content manager and the activity's book must be ready before any page is read.
		Device.waitFor(() -> manager().isOpenFinished && activity.mCurrentBook != null);
		// Drawing first lays out the first page, so pos() has cursors to read.
		frames();
	}

	void close() {
		controller.pause().stop().destroy();
		// Running what destroy posted keeps it from spilling into the next open.
		idle();
	}

	static BookContentManager manager() {
		return BookContentManager.getInstance();
	}

	static BookContentView2 view() {
		return manager().getCurrentView();
	}

	BookContentWidget2 widget() {
		return (BookContentWidget2) activity.findViewById(R.id.reader_content_view);
	}

	/** Draws the widget until any page animation has ended; returns the last picture. */
	Bitmap frames() {
		// The widget must be laid out, since Bitmap.createBitmap rejects a width or height of
		// zero.
		Bitmap b = Bitmap.createBitmap(widget().getWidth(), widget().getHeight(), Bitmap.Config.ARGB_8888);
		for (int k = 0; k < 60; k++) {
			idle();
			widget().draw(new Canvas(b));
		}
		return b;
	}

	static String pos() {
		// The page start as paragraph/element, for example "0/0" at the very start of the book.
		return view().getStartCursor().getParagraphIndex() + "/" + view().getStartCursor().getElementIndex();
	}

	void touch(int action, int x, int y) {
		// A down time of 0 and a meta state of 0; only action and position matter to the widget.
		widget().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames();
	}

	void tapRight() {
		// Five pixels in from the right edge, halfway down; tapLeft is five pixels from the left.
		tap(widget().getWidth() - 5, widget().getHeight() / 2);
	}

	void tapLeft() {
		tap(5, widget().getHeight() / 2);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void pagesTurnByTapDragAndKeysStopAtBothEndsAndTheReadingPlaceIsKept() throws Exception {
		open();
		String first = pos();
		assertEquals("0/0", first);
		// a drag let go where it began keeps the page, and later taps still turn it
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		frames();
		touch(MotionEvent.ACTION_MOVE, 200, 200);
		touch(MotionEvent.ACTION_UP, 200, 200);
		frames();
		assertEquals(first, pos());
		tapRight();
		String second = pos();
		assertNotEquals(first, second);
		tapLeft();
		assertEquals(first, pos());
		// a drag from right to left turns forward
		touch(MotionEvent.ACTION_DOWN, 280, 200);
		// Moves to x 260, 220, 180, 140, 100 and 60, six in all, drawn after each, for 220 px from
		// the press at 280.
		for (int x = 260; x >= 60; x -= 40) {
			touch(MotionEvent.ACTION_MOVE, x, 200);
			frames();
		}
		touch(MotionEvent.ACTION_UP, 60, 200);
		frames();
		assertEquals(second, pos());
		// The volume-up key turns back a page.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		frames();
		assertEquals(first, pos());
		tapLeft();
		assertEquals(first, pos());
		assertEquals("已是第一页", ShadowToast.getTextOfLatestToast());
		int pages = 0;
		// Volume-down presses continue until the last-page toast shows; pages counts them, and
		// hitting the limit of 30 leaves it at 31, which the assertion below rejects.
		while (!"已是最后一页".equals(ShadowToast.getTextOfLatestToast()) && pages++ < 30) {
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			frames();
		}
		assertTrue(pages > 2 && pages < 30);
		assertTrue(view().getEndCursor().isEndOfText());
		// One page back from the end, so the saved place is neither the start nor the end.
		tapLeft();
		String place = pos();
		close();

		open();
		assertEquals(place, pos());
		// The percent saved in the book's record must match the page manager's, and the place is
		// past half the book.
		String percent = Book.getByFile(XgFile.createXgFile(path)).getPercent();
		assertEquals(view().getPageManager().pagePosition().getProgressPercent(), percent);
		assertTrue(Float.valueOf(percent) > 50);
		close();
	}

	String endPos() {
		return view().getEndCursor().getParagraphIndex() + "/" + view().getEndCursor().getElementIndex();
	}

	@Test
	public void theMenuChangesFontBrightnessModeThemeAndLockAndKeepsThem() throws Exception {
		open();
		// a full line holds characters of the chosen size (density 1 here)
		XgTextLineInfo full = view().getPageManager().getCurrentPage().lineInfos.get(2);
		// Line index 2 is taken as a full line; its width divided by its element count equals the
		// font size, for example 20 elements across 280 px for size 14.
		assertEquals(SettingInfo.contentFontSize, full.width / (full.endElementIndex - full.realStartElementIndex));
		tap(widget().getWidth() / 2, widget().getHeight() / 2);
		assertTrue(activity.isMenuShow());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reader_foot_view).getVisibility());
		String end14 = endPos();
		click(R.id.change_size);
		for (int k = 0; k < 6; k++) {
			// Six clicks end at size 20, where the size-up button is disabled.
			click(R.id.size_to_big);
		}
		assertEquals(20, SettingInfo.contentFontSize);
		assertFalse(activity.findViewById(R.id.size_to_big).isEnabled());
		frames();
		assertTrue(view().getEndCursor().compareTo(view().getStartCursor()) > 0);
		assertNotEquals(end14, endPos());
		click(R.id.change_size);
		// The panel is closed and opened again, so a size-up click there meets the limit and shows
		// "已是最大字号".
		click(R.id.change_size);
		click(R.id.size_to_big);
		assertEquals("已是最大字号", ShadowToast.getTextOfLatestToast());
		// Nine clicks down end at 12, the smallest size, and the last toast is "已是最小字号".
		for (int k = 0; k < 9; k++) {
			click(R.id.size_to_small);
		}
		assertEquals(12, SettingInfo.contentFontSize);
		assertEquals("已是最小字号", ShadowToast.getTextOfLatestToast());

		click(R.id.change_brightness);
		((SeekBar) activity.findViewById(R.id.brightness_seek_bar)).setProgress(100);
		// Progress 100 gives a screen brightness of 126 / 255, about 0.494.
		assertEquals(126 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		click(R.id.night_mode);
		// The pixel at (2, 2) is in the page margin, so it shows the background colour alone.
		assertEquals(0xFF1C1C1C, frames().getPixel(2, 2));
		// a background chosen at night goes back to day mode
		click(R.id.background);
		((ReaderGallery) activity.findViewById(R.id.bg_theme)).performItemClick(null, 2, 2);
		assertEquals(0xFFDCE8F5, frames().getPixel(2, 2));
		click(R.id.gravity_lock);
		// The lock is turned on before landscape is chosen.
		click(R.id.screen_landscape);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		close();

		open();
		// open() rebuilds the activity in landscape, and the orientation, brightness, background
		// and font size must all come back.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(126 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(0xFFDCE8F5, frames().getPixel(2, 2));
		assertEquals(12, SettingInfo.contentFontSize);
		assertTrue(manager().isOpenFinished);
		close();
	}

	@Test
	public void theProgressBarAndTheCatalogJumpToChapters() throws Exception {
		open();
		tap(widget().getWidth() / 2, widget().getHeight() / 2);
		click(R.id.read_percent);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.read_seek_bar);
		// The seek bar runs over paragraphs, its maximum being the paragraph count.
		assertEquals(manager().mBookModel.textModel.getParagraphsNumber(), bar.getMax());
		// Two paragraphs into the third chapter.
		int target = manager().mBookModel.catalog.get(2).paragraphIdx + 2;
		bar.setProgress(target);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is called directly: a change from the user updates the chapter name in the
		// header, and the stop of tracking makes the jump.
		l.onProgressChanged(bar, target, true);
		assertEquals(CHAPTERS[2], ((TextView) activity.findViewById(R.id.reader_bookname)).getText());
		l.onStopTrackingTouch(bar);
		frames();
		assertEquals(target, view().getStartCursor().getParagraphIndex());
		// at 100% the last page of text shows, not the empty paragraph after the file's last line break
		bar.setProgress(bar.getMax());
		l.onStopTrackingTouch(bar);
		frames();
		assertTrue(view().getEndCursor().isEndOfText());
		// The page start lies before the last paragraph, so the final page holds text rather than
		// the empty one.
		assertTrue(view().getStartCursor().getParagraphIndex() < bar.getMax() - 1);

		click(R.id.catalog);
		CatalogActivity catalog = Jobs.next(activity);
		ListView list = (ListView) catalog.findViewById(R.id.book_catalog_list);
		// One catalog row per chapter, in order, each showing its title.
		assertEquals(CHAPTERS.length, list.getCount());
		for (int c = 0; c < CHAPTERS.length; c++) {
			View item = list.getAdapter().getView(c, null, list);
			assertEquals(CHAPTERS[c], ((TextView) item.findViewById(R.id.catalog_text)).getText());
		}
		shadowOf(list).performItemClick(1);
		// Picking a chapter closes the catalog.
		assertTrue(catalog.isFinishing());
		frames();
		assertEquals(manager().mBookModel.catalog.get(1).paragraphIdx, view().getStartCursor().getParagraphIndex());
		close();
		// reopened from its cache, the book still has its catalog
		open();
		// The chapter entries keep their titles when read back from the cache.
		assertEquals(CHAPTERS[3], manager().mBookModel.catalog.get(3).text);
		close();
	}

	/** A long press on the page's text, then a drag of the handle to (x2, y2). */
	String select(int x2, int y2) {
		// A press held for 2000 ms at (60, 80) starts a selection of the text there.
		touch(MotionEvent.ACTION_DOWN, 60, 80);
		Device.idle(2000);
		frames();
		String one = view().getSelectedText();
		assertFalse(one.isEmpty());
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames();
		String more = view().getSelectedText();
		// Dragging the handle must grow the selection from the same starting text.
		assertTrue(more.length() > one.length() && more.startsWith(one));
		assertTrue(activity.isPanelShow());
		return more;
	}

	/** The middle of the first (or last) selection handle's picture, found by its colour. */
	static int[] handle(Bitmap b, boolean first) {
		// The box is {minX, minY, maxX, maxY}, starting empty.
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		java.util.ArrayDeque<int[]> todo = new java.util.ArrayDeque<int[]>();
		// Scanning stops at the first matching pixel; for the last handle y is mirrored, so rows
		// are searched from the bottom up.
		for (int k = 0; k < b.getWidth() * b.getHeight() && todo.isEmpty(); k++) {
			int x = k % b.getWidth(), y = k / b.getWidth();
			if (b.getPixel(x, first ? y : b.getHeight() - 1 - y) == 0xFF2F6FD0) {
				todo.add(new int[] { x, first ? y : b.getHeight() - 1 - y });
			}
		}
		// the picture is the blob of that colour around the first pixel found
		while (!todo.isEmpty()) {
			int[] p = todo.poll();
			if (p[0] >= 0 && p[1] >= 0 && p[0] < b.getWidth() && p[1] < b.getHeight()
					&& b.getPixel(p[0], p[1]) == 0xFF2F6FD0) {
				// Each visited pixel is cleared so it isn't added again; this changes b, which
				// frames() makes anew each call.
				b.setPixel(p[0], p[1], 0);
				box = new int[] { Math.min(box[0], p[0]), Math.min(box[1], p[1]), Math.max(box[2], p[0]), Math.max(box[3], p[1]) };
				todo.add(new int[] { p[0] + 1, p[1] });
				todo.add(new int[] { p[0] - 1, p[1] });
				todo.add(new int[] { p[0], p[1] + 1 });
				todo.add(new int[] { p[0], p[1] - 1 });
			}
		}
		// The middle of the box, for example x from 40 to 60 gives 50.
		return new int[] { (box[0] + box[2]) / 2, (box[1] + box[3]) / 2 };
	}

	void drag(int[] from, int dy) {
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		touch(MotionEvent.ACTION_MOVE, from[0], from[1] + dy);
		touch(MotionEvent.ACTION_UP, from[0], from[1] + dy);
		frames();
	}

	Dialog comment(String text) throws Exception {
		// Earlier toasts are cleared, so the wait below ends only on this submit's toast.
		ShadowToast.reset();
		click(R.id.comment);
		Dialog comment = ShadowDialog.getLatestDialog();
		assertEquals(text, ((TextView) comment.findViewById(R.id.comment_content)).getText().toString());
		((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(4);
		comment.findViewById(R.id.submit).performClick();
		Device.waitFor(() -> ShadowToast.getLatestToast() != null);
		return comment;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aLongPressSelectsWordsThatArePastedSharedAndCommented() throws Exception {
		open();
		String text = select(200, 140);
		// Whitespace and ideographic spaces are removed from both, as breaks in the selection
		// needn't match those in the file.
		assertTrue(bookText.replaceAll("[\\s\u3000]", "").contains(text.replaceAll("[\\s\u3000]", "")));
		click(R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying ends the selection and hides its panel.
		assertTrue(view().isSelectionEmpty());
		assertFalse(activity.isPanelShow());

		// each handle drags from the middle of its picture
		String one = select(150, 100);
		// Dragging the last handle down 120 px adds text at the end; dragging the first handle
		// down removes text from the start.
		drag(handle(frames(), false), 120);
		String two = view().getSelectedText();
		assertTrue(two.length() > one.length() && two.startsWith(one));
		drag(handle(frames(), true), 120);
		String three = view().getSelectedText();
		assertTrue(three.length() < two.length() && two.endsWith(three));

		text = select(150, 100);
		click(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

		select(150, 100);
		click(R.id.comment);
		// With no user saved, a comment brings up ReadLoginDialog, whose login button starts
		// LoginActivity and closes it.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof ReadLoginDialog);
		login.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(login.isShowing());

		// logged in, the comment on this imported book goes to the server
		Device.online();
		UserInfo user = new UserInfo();
		user.setUserId("1001");
		// Saving a user with an id lets the comment dialog open and submit.
		XgBookConfig.saveUserInfo(activity, user);
		Dialog comment = comment(select(200, 140));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isShowing());
		// with the server gone the dialog stays for another try
		StandInServer.stop();
		comment = comment(select(150, 100));
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		// After "评论失败" the dialog is still showing.
		assertTrue(comment.isShowing());
		close();
	}

	@Test
	public void leavingBeforeAnEpubsFirstPartShowsKeepsTheAppAndTheBookReopens() throws Exception {
		path = PathConfig.getBookDirectory() + "book.epub";
		LocalFilesTest.epub(new File(path));
		// Only created here; start and the rest happen in the synchronized block.
		controller = Robolectric.buildActivity(BookReaderActivity.class, intent()).create();
		// the reading waits at the view's page until the user has left
		synchronized (view().getPageManager()) {
			Thread.sleep(500);
			// The activity goes from start to stop while this thread holds the page manager's
			// monitor.
			controller.start().resume().pause().stop();
		}
		// The wait ends when the latest dialog has closed; only then is the activity destroyed.
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		controller.destroy();
		open();
		// A later open still shows the EPUB's first chapter.
		assertTrue(Jobs.pageText(activity).startsWith("第一章 山城旧事\n"));
	}

	@Test
	public void aFileNamedEpubThatIsNoEpubClosesTheReader() throws Exception {
		path = PathConfig.getBookDirectory() + "破损.epub";
		// The text book written in setUp becomes a file with an .epub name.
		new File(PathConfig.getBookDirectory() + "chapters.txt").renameTo(new File(path));
		controller = Robolectric.buildActivity(BookReaderActivity.class, intent()).setup();
		// The reader must finish itself when the file can't be read as an EPUB.
		Device.waitFor(() -> controller.get().isFinishing());
		close();
	}
}

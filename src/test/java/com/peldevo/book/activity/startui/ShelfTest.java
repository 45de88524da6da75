/*
 * Drives the bookshelf tab of MainTabActivity with touch gestures and checks the outcome through
 * XgBookAppManager's wrapper list. add writes a one-chapter text file, stores a Book for it and
 * puts it on the shelf, so the books exist before the tabs start. shelf turns the wrappers into a
 * string, with folders in brackets, that each gesture is checked against. The test merges, renames
 * and splits folders, leaves with Back and starts the tabs again, then deletes a book by dragging
 * it onto the delete area. Finally it opens a book from a folder and removes a folder's last book
 * on the import screen.
 */
package com.peldevo.book.activity.startui;

import static com.peldevo.book.activity.startui.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.activity.*;
import com.peldevo.book.activity.dialog.AppExitDialog;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The shelf: books listed, merged into folders by drag and taken out, one dropped on delete, one opened; leaving and starting again. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	static String add(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(("第一章 " + name + "\n清晨的风吹过山谷，少年背着行囊走在石板路上。\n").getBytes("UTF-8"));
		out.close();
		// As the import screen adds a file.
		Book book = new Book(XgFile.createXgFile(file.getPath()));
		// readMetaInfo runs before save so that the stored record carries what it reads.
		book.readMetaInfo();
		book.save();
		XgBookAppManager.instance().addBookToBookList(book);
		return file.getPath();
	}

	/** The shelf as the user sees it, e.g. "甲 [丙乙]" for a book and a folder. */
	static String shelf() {
		StringBuilder sb = new StringBuilder();
		for (BookWrapper w : XgBookAppManager.instance().BookWrapperList) {
			// A space goes before every entry but the first.
			sb.append(sb.length() > 0 ? " " : "").append(w.isFolder() ? "[" : "");
			// A single book's wrapper prints as a bare name, while a folder prints each child's
			// name in order inside brackets.
			for (long id : w.child()) {
				// Every child id must be in mBookMap; a missing one makes get return null and the
				// call throws.
				sb.append(XgBookAppManager.instance().mBookMap.get(id).getBookName());
			}
			sb.append(w.isFolder() ? "]" : "");
		}
		return sb.toString();
	}

	@Test
	public void shelfListsMergesMovesDeletesAndOpens() throws Exception {
		online();
		add("甲");
		add("乙");
		String path = add("丙");
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity tabs = main.get();
		idle(200);
		View root = tabs.getWindow().getDecorView();
		BookShelfActivity shelfActivity = (BookShelfActivity) tabs.getCurrentActivity();
		ListView list = (ListView) shelfActivity.findViewById(R.id.bookwrapper_list_std);
		// The three books are listed in the reverse of the order they were added.
		assertEquals("丙 乙 甲", shelf());
		assertEquals(3, list.getChildCount());

		// A row's centre dropped on another row's centre merges the two into a folder, with the
		// dragged book first.
		drag(root, center(list.getChildAt(0)), center(list.getChildAt(1)));
		assertEquals("[丙乙] 甲", shelf());
		View folder = list.getChildAt(0);
		// A new folder opens in name-editing mode.
		assertEquals(View.VISIBLE, folder.findViewById(R.id.folder_edit).getVisibility());
		((android.widget.EditText) folder.findViewById(R.id.folder_name_edit)).setText("武侠");
		tap(root, folder.findViewById(R.id.folder_name_edit_ok));
		assertEquals("武侠", XgBookAppManager.instance().BookWrapperList.get(0).getWrapperName());
		assertEquals(View.VISIBLE, folder.findViewById(R.id.folder_name).getVisibility());

		int[] top = center(list.getChildAt(0));
		// Moves the point up to 2 px below the first row's top; for example, a 100 px row centred
		// at y 300 gives 300 - (50 - 2) = 252. It is computed once and reused for every later drop
		// on the top edge.
		top[1] -= list.getChildAt(0).getHeight() / 2 - 2;
		// A drop on a row's edge moves the dragged row there instead of merging.
		drag(root, center(list.getChildAt(1)), top);
		assertEquals("甲 [丙乙]", shelf());
		// A book taken out of the folder onto the edge of the first row.
		ViewGroup gallery = (ViewGroup) list.getChildAt(1).findViewById(R.id.book_gallery);
		drag(root, center(gallery.getChildAt(1)), top);
		assertEquals("乙 甲 [丙]", shelf());
		// The folder's last book dropped on a book, then a folder's last book taken out: no empty folder stays.
		gallery = (ViewGroup) list.getChildAt(2).findViewById(R.id.book_gallery);
		// 丙, the folder's only book, dropped on 乙 merges them, and the old folder goes away.
		drag(root, center(gallery.getChildAt(0)), center(list.getChildAt(0)));
		assertEquals("[丙乙] 甲", shelf());
		// Each of these drags takes one book out of the folder to the top; the second empties a
		// folder that held one book.
		drag(root, center(((ViewGroup) list.getChildAt(0).findViewById(R.id.book_gallery)).getChildAt(1)), top);
		drag(root, center(((ViewGroup) list.getChildAt(1).findViewById(R.id.book_gallery)).getChildAt(0)), top);
		assertEquals("丙 乙 甲", shelf());
		// Back asks before leaving; left with 确定 and started again.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back shows the exit dialog instead of finishing at once.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AppExitDialog && ask.isShowing());
		ask.findViewById(R.id.cancel).performClick();
		assertFalse(ask.isShowing() || tabs.isFinishing());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask.findViewById(R.id.ok).performClick();
		assertTrue(tabs.isFinishing());
		// The first instance is taken through to destroy before a new one is built.
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainTabActivity.class).setup();
		tabs = main.get();
		idle(200);
		root = tabs.getWindow().getDecorView();
		shelfActivity = (BookShelfActivity) tabs.getCurrentActivity();
		list = (ListView) shelfActivity.findViewById(R.id.bookwrapper_list_std);
		assertEquals(3, list.getChildCount());
		// 丙 dropped on 甲, then 甲 taken out to the top.
		drag(root, center(list.getChildAt(0)), center(list.getChildAt(2)));
		drag(root, center(((ViewGroup) list.getChildAt(1).findViewById(R.id.book_gallery)).getChildAt(1)), top);
		assertEquals("甲 乙 [丙]", shelf());

		View delete = shelfActivity.findViewById(R.id.delete);
		touch(root, MotionEvent.ACTION_DOWN, center(list.getChildAt(0)));
		// Held past the long-press so the drag begins, hiding the banner and showing the delete
		// area.
		idle(1000);
		assertEquals(View.GONE, shelfActivity.findViewById(R.id.banner).getVisibility());
		touch(root, MotionEvent.ACTION_MOVE, center(delete));
		// The delete area turns selected while the finger is over it.
		assertTrue(delete.isSelected());
		touch(root, MotionEvent.ACTION_UP, center(delete));
		idle(200);
		assertEquals("乙 [丙]", shelf());
		// A drop on delete removes the book from the database as well, leaving 2.
		assertEquals(2, XgBookDatabase.getInstance().loadBooks().size());
		assertEquals(View.GONE, delete.getVisibility());

		// The book in the folder opens in the reader.
		gallery = (ViewGroup) list.getChildAt(1).findViewById(R.id.book_gallery);
		tap(root, gallery.getChildAt(0));
		// The tap only queues an intent; the reader is built from it here.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// path is 丙's file, the only book in the folder.
		assertEquals(path, open.getStringExtra(BookReaderActivity.FILE_PATH_KEY));
		BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, open).setup().get();
		waitFor(() -> reader.mCurrentBook != null && BookContentManager.getInstance().isOpenFinished);
		assertEquals("丙", reader.mCurrentBook.getBookName());

		// The folder's last book taken off the shelf on the import screen: no empty folder stays.
		tap(root, shelfActivity.findViewById(R.id.iv_import));
		Intent importing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Pausing and stopping the tabs, as when another screen covers them, sends the shelf child
		// through Tabs.dispatchStop.
		main.pause().stop();
		LocalFileActivity local = Robolectric.buildActivity(LocalFileActivity.class, importing).setup().get();
		tapRow(local, LocalFilesTest.TREE, "丙.txt");
		waitFor(() -> "已从书架移除".equals(ShadowToast.getTextOfLatestToast()));
		local.findViewById(R.id.localfile_shelf).performClick();
		assertTrue(local.isFinishing());
		// restart and resume reach Tabs.dispatchResume, which restarts the stopped shelf child
		// before resuming it.
		main.restart().resume();
		idle(200);
		assertEquals("乙", shelf());
		// The same list view is checked again, so it must refresh without the tab activity being
		// rebuilt.
		assertEquals(1, list.getChildCount());
	}
}

/*
 * Runs the import screen end to end on Robolectric's external storage. write creates UTF-8 text
 * files with set line counts and back-dated times. epub copies a book from the local server into a
 * zip padded with random bytes. The test opens a folder and sorts it by time, then by name,
 * checking the stored sort setting. It taps files on and off the shelf, runs the smart scan and
 * checks its count and rows, then adds the EPUB and opens it. Shelf state is read from
 * XgBookDatabase and XgBookAppManager, while toasts and dialogs are read through Robolectric's
 * shadows.
 */
package com.peldevo.book.activity.startui;

import static com.peldevo.book.activity.startui.Device.*;
import static org.junit.Assert.*;
import static java.util.Arrays.asList;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.LocalFileActivity;
import com.peldevo.book.activity.library.Jobs;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.model.Book;
import com.peldevo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** "Import": browse the SD card, sort, put two .txt files on the shelf and take one off, smart scan, an EPUB. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
	/**
	 * The folder list's id, also used by ShelfTest.
	 */
	static final int TREE = R.id.localfile_tree_list;
	LocalFileActivity activity;

	static void write(File dir, String name, int lines, long age) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		for (int i = 0; i < lines; i++) {
			// The line is 22 characters of 3 bytes each plus a newline, so 67 bytes; 300 lines
			// give 20,100 bytes, over the scan's 10 KB floor, while 3 lines give 201 bytes, under
			// it.
			out.write("清晨的风吹过山谷，少年背着行囊走在石板路上。\n".getBytes("UTF-8"));
		}
		out.close();
		// age is in milliseconds before now, so b (3,000,000) is oldest, then c, then a, which is
		// the order the time sort expects.
		new File(dir, name).setLastModified(System.currentTimeMillis() - age);
	}

	/** The stand-in library's first EPUB, grown past the scan's 10 KB floor by an entry of noise. */
	public static void epub(File file) throws Exception {
		online();
		ZipInputStream in = new ZipInputStream(new URL("http://api.bookreader.example/files/epub/1.epub").openStream());
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			// Only each entry's name is copied, so every entry is written again with the default
			// compression.
			out.putNextEntry(new ZipEntry(e.getName()));
			// transferTo stops at the end of the current entry, since ZipInputStream reports end
			// of stream there.
			in.transferTo(out);
		}
		// 12 KB of random bytes barely compress, so the file passes 10 KB; seed 1 makes the file
		// the same on every run.
		byte[] noise = new byte[12 * 1024];
		new Random(1).nextBytes(noise);
		out.putNextEntry(new ZipEntry("OEBPS/noise.bin"));
		out.write(noise);
		out.close();
		in.close();
		// Stops the server online started; the proxy properties stay set.
		StandInServer.stop();
	}

	void sort(int by) {
		tap(activity.getWindow().getDecorView(), activity.findViewById(R.id.file_sort));
		// Clicks the option in the dialog that the sort button opened, without a touch.
		ShadowDialog.getLatestDialog().findViewById(by).performClick();
		idle(100);
	}

	static int books() {
		// Counts stored books, not the rows in the shelf list.
		return XgBookDatabase.getInstance().loadBooks().size();
	}

	@Test
	public void importBrowsesSortsAddsRemovesAndScans() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "小说");
		dir.mkdirs();
		write(dir, "a.txt", 300, 1000);
		write(dir, "b.txt", 300, 3000000);
		write(dir, "c.txt", 3, 2000000);
		File downloads = new File(Environment.getExternalStorageDirectory(), "下载");
		downloads.mkdirs();
		epub(new File(downloads, "book1.epub"));
		activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		View header = activity.findViewById(R.id.list_header);
		// At the storage root the header is hidden; it shows once a folder is opened, and tapping
		// it goes back up.
		assertEquals(View.GONE, header.getVisibility());

		tapRow(activity, TREE, "小说");
		assertEquals(asList("a.txt", "b.txt", "c.txt"), rows(activity, TREE));
		assertEquals(View.VISIBLE, header.getVisibility());
		sort(R.id.sort_by_time);
		assertEquals(asList("b.txt", "c.txt", "a.txt"), rows(activity, TREE));
		// The time sort is stored as 1 through XgBookConfig, and the name sort is read back as 0
		// from SettingInfo.
		assertEquals(1, XgBookConfig.getLocalfileSortType(activity));
		sort(R.id.sort_by_name);
		assertEquals(asList("a.txt", "b.txt", "c.txt"), rows(activity, TREE));
		assertEquals(0, SettingInfo.localfileSortType);

		tapRow(activity, TREE, "a.txt");
		// Adding finishes off the main thread, so the wait needs both the stored book and the
		// toast.
		waitFor(() -> books() == 1 && "已加入书架".equals(ShadowToast.getTextOfLatestToast()));
		tapRow(activity, TREE, "b.txt");
		// Waits for the second stored book and for the latest dialog to stop showing.
		waitFor(() -> books() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, XgBookAppManager.instance().BookWrapperList.size());
		TextView meta = (TextView) activity.findViewById(R.id.file_meta_info);
		assertTrue(meta.getText().toString().endsWith("已加入书架"));

		// Tapping a file that is already on the shelf takes it off again.
		tapRow(activity, TREE, "a.txt");
		waitFor(() -> "已从书架移除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("b", XgBookDatabase.getInstance().loadBooks().get(0).getBookName());
		assertEquals(1, XgBookAppManager.instance().BookWrapperList.size());

		tap(activity.getWindow().getDecorView(), header);
		assertEquals(View.GONE, header.getVisibility());
		assertTrue(rows(activity, TREE).contains("小说"));

		// The scan starts at the folder shown and finds the .txt and .epub files over 10 KB. They
		// join the list on the main thread, so while it is busy the list and its adapter agree.
		TextView scan = (TextView) activity.findViewById(R.id.smart_scan);
		scan.performClick();
		// A real 300 ms lets the scan thread get going, so the check below runs mid-scan.
		Thread.sleep(300);
		ListView results = (ListView) activity.findViewById(R.id.scan_file_list);
		assertEquals(results.getCount(), results.getAdapter().getCount());
		// The wait ends when the sort button shows this label again, which the test takes as the
		// end of the scan.
		waitFor(() -> "排序".equals(((TextView) activity.findViewById(R.id.file_sort)).getText().toString()));
		// The scan button shows the count found: a.txt, b.txt and book1.epub, with c.txt under the
		// size floor.
		assertEquals("3", scan.getText().toString());
		List<String> found = rows(activity, R.id.scan_file_list);
		assertTrue(found.size() == 3 && found.containsAll(asList("a.txt", "b.txt", "book1.epub")));
		tapRow(activity, R.id.scan_file_list, "a.txt");
		// a.txt goes back on the shelf, so the count rises from 1 to 2.
		waitFor(() -> books() == 2);

		// The EPUB goes on the shelf with its own title, author and cover, and opens.
		tapRow(activity, R.id.scan_file_list, "book1.epub");
		waitFor(() -> books() == 3);
		Book book = Book.getByFile(XgFile.createXgFile(new File(downloads, "book1.epub").getPath()));
		assertEquals("山城旧事 林远", book.getBookName() + " " + book.getAuthor());
		assertTrue(book.getCoverPath(), new File(book.getCoverPath()).length() > 0);
		BookReaderActivity.openActivity(activity, book.mBookFile.getPath());
		// The reader job's first page must start with the book's first chapter heading.
		String page = Jobs.pageText(Jobs.reader().get());
		assertTrue(page, page.startsWith("第一章 山城旧事\n雾气笼罩的山城里，"));
		// Back in its folder, the file added in the scan results has the same mark, and a tap takes it off.
		tap(activity.getWindow().getDecorView(), scan);
		tapRow(activity, TREE, "小说");
		// Row 0 of the folder is a.txt, the file added from the scan results.
		meta = (TextView) ((ListView) activity.findViewById(TREE)).getChildAt(0).findViewById(R.id.file_meta_info);
		assertTrue(meta.getText().toString().endsWith("已加入书架"));
		tapRow(activity, TREE, "a.txt");
		waitFor(() -> books() == 2 && "已从书架移除".equals(ShadowToast.getTextOfLatestToast()));
	}
}

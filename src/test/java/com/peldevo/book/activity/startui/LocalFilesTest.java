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
import com.peldevo.book.activity.LocalFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** "Import": browse the SD card, sort, put two .txt files on the shelf and take one off, smart scan. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
	static final int TREE = R.id.localfile_tree_list;
	LocalFileActivity activity;

	static void write(File dir, String name, int lines, long age) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		for (int i = 0; i < lines; i++) {
			out.write("清晨的风吹过山谷，少年背着行囊走在石板路上。\n".getBytes("UTF-8"));
		}
		out.close();
		new File(dir, name).setLastModified(System.currentTimeMillis() - age);
	}

	void sort(int by) {
		tap(activity.getWindow().getDecorView(), activity.findViewById(R.id.file_sort));
		ShadowDialog.getLatestDialog().findViewById(by).performClick();
		idle(100);
	}

	static int books() {
		return XgBookDatabase.getInstance().loadBooks().size();
	}

	@Test
	public void importBrowsesSortsAddsRemovesAndScans() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "小说");
		dir.mkdirs();
		write(dir, "a.txt", 300, 1000);
		write(dir, "b.txt", 300, 3000000);
		write(dir, "c.txt", 3, 2000000);
		activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		View header = activity.findViewById(R.id.list_header);
		assertEquals(View.GONE, header.getVisibility());

		tapRow(activity, TREE, "小说");
		assertEquals(asList("a.txt", "b.txt", "c.txt"), rows(activity, TREE));
		assertEquals(View.VISIBLE, header.getVisibility());
		sort(R.id.sort_by_time);
		assertEquals(asList("b.txt", "c.txt", "a.txt"), rows(activity, TREE));
		assertEquals(1, XgBookConfig.getLocalfileSortType(activity));
		sort(R.id.sort_by_name);
		assertEquals(asList("a.txt", "b.txt", "c.txt"), rows(activity, TREE));
		assertEquals(0, SettingInfo.localfileSortType);

		tapRow(activity, TREE, "a.txt");
		waitFor(() -> books() == 1 && "已加入书架".equals(ShadowToast.getTextOfLatestToast()));
		tapRow(activity, TREE, "b.txt");
		waitFor(() -> books() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, XgBookAppManager.instance().BookWrapperList.size());
		TextView meta = (TextView) activity.findViewById(R.id.file_meta_info);
		assertTrue(meta.getText().toString().endsWith("已加入书架"));

		tapRow(activity, TREE, "a.txt");
		waitFor(() -> "已从书架移除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("b", XgBookDatabase.getInstance().loadBooks().get(0).getBookName());
		assertEquals(1, XgBookAppManager.instance().BookWrapperList.size());

		tap(activity.getWindow().getDecorView(), header);
		assertEquals(View.GONE, header.getVisibility());
		assertTrue(rows(activity, TREE).contains("小说"));

		// The scan starts at the folder shown and finds the .txt files over 10 KB.
		TextView scan = (TextView) activity.findViewById(R.id.smart_scan);
		tap(activity.getWindow().getDecorView(), scan);
		waitFor(() -> "排序".equals(((TextView) activity.findViewById(R.id.file_sort)).getText().toString()));
		assertEquals("2", scan.getText().toString());
		List<String> found = rows(activity, R.id.scan_file_list);
		assertTrue(found.size() == 2 && found.containsAll(asList("a.txt", "b.txt")));
		tapRow(activity, R.id.scan_file_list, "a.txt");
		waitFor(() -> books() == 2);
		// Back in its folder, the file added in the scan results has the same mark, and a tap takes it off.
		tap(activity.getWindow().getDecorView(), scan);
		tapRow(activity, TREE, "小说");
		meta = (TextView) ((ListView) activity.findViewById(TREE)).getChildAt(0).findViewById(R.id.file_meta_info);
		assertTrue(meta.getText().toString().endsWith("已加入书架"));
		tapRow(activity, TREE, "a.txt");
		waitFor(() -> books() == 1 && "已从书架移除".equals(ShadowToast.getTextOfLatestToast()));
	}
}

package com.peldevo.book.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serializedListComesBackAndParentDirsAreMade() {
		String path = new File(tmp.getRoot(), "cache/12/catalog.json").getPath();
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("第一章", "第二章"));
		FileUtils.serializeObject(path, list);
		assertEquals(list, FileUtils.unserializeObject(path));
	}

	@Test
	public void failuresAreQuiet() throws Exception {
		File root = tmp.getRoot();
		assertNull(FileUtils.unserializeObject(new File(root, "missing.obj").getPath()));
		File garbage = tmp.newFile("booklist.obj");
		FileUtils.cacheByteArray(garbage.getPath(), "not serialized".getBytes());
		assertNull(FileUtils.unserializeObject(garbage.getPath()));
		// The parent is a plain file, so nothing can be written under it.
		FileUtils.serializeObject(new File(garbage, "x.obj").getPath(), "x");
		assertNull(FileUtils.Bitmap2Bytes(null));
	}

	@Test
	public void deleteKeepsOnlyTheGivenChild() throws Exception {
		File parent = tmp.newFolder("coverpage");
		File keep = new File(parent, "today.jpg");
		FileUtils.cacheByteArray(keep.getPath(), new byte[] { 1, 2 });
		FileUtils.cacheByteArray(new File(parent, "old.jpg").getPath(), new byte[] { 3 });
		FileUtils.cacheByteArray(new File(parent, "sub/deeper/old.jpg").getPath(), new byte[] { 4 });

		FileUtils.delete(parent, new File(parent.getPath() + "/today.jpg"));

		assertArrayEquals(new String[] { "today.jpg" }, parent.list());
		FileUtils.delete(parent);
		assertFalse(parent.exists());
	}
}

package com.peldevo.book.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peldevo.book.core.filesystem.XgFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class XgFileTreeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Comparator<XgFile> byName = new Comparator<XgFile>() {
		public int compare(XgFile lhs, XgFile rhs) {
			return lhs.getShortName().compareTo(rhs.getShortName());
		}
	};

	@Test
	public void openingListsSortedEntriesOnceAndMarksTxtAndEpubBooks() throws Exception {
		tmp.newFile("b.txt");
		tmp.newFile("BOOK.TXT");
		tmp.newFile("notes.doc");
		tmp.newFile("novel.epub");
		tmp.newFolder("dir.txt");
		File root = tmp.getRoot();
		XgFileTree tree = new XgFileTree(null, XgFile.createXgFile(root.getPath()));

		tree.waitForOpening(byName);
		// Opening again (a new sort order) replaces the entries.
		tree.waitForOpening(byName);

		List<String> names = new ArrayList<String>();
		for (XgFileTree sub : tree.subTrees()) {
			names.add(sub.getFile().getShortName());
			assertSame(tree, sub.Parent);
		}
		assertEquals("[BOOK.TXT, b.txt, dir.txt, notes.doc, novel.epub]", names.toString());
		XgFileTree upper = tree.subTrees().get(0);
		assertEquals(new File(root, "BOOK.TXT").getPath(), upper.getTreeTitle());
		assertEquals("txt", upper.getFile().getExtension());
		assertTrue(upper.isBookFile());
		assertTrue(tree.subTrees().get(2).isDirectory());
		assertFalse(tree.subTrees().get(2).isBookFile());
		assertFalse(tree.subTrees().get(3).isBookFile());
		assertTrue(tree.subTrees().get(4).isBookFile());
	}
}

package com.peldevo.book.text;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.peldevo.book.PathConfig;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.cache.BookPosition;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookModel;
import com.peldevo.book.model.TOCReference;
import com.peldevo.book.text.model.XgTextModel;
import com.peldevo.book.text.model.XgTextPlainModel;
import com.peldevo.book.text.view.model.PageIndex;
import com.peldevo.book.text.view.model.XgTextElement;
import com.peldevo.book.text.view.model.XgTextLineInfo;
import com.peldevo.book.text.view.model.XgTextPage;
import com.peldevo.book.text.view.model.XgTextParagraphCursor;
import com.peldevo.book.text.view.model.XgTextWord;
import com.peldevo.book.view.BookContentView2;
import com.peldevo.book.view.BookPageManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A TXT file through Book, BookModel and the TXT plugin into a model, its pages and its cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtBookPagesTest {
	static final String[] HEADINGS = { "第一章 开始", "第二章 山路", "第3章 河流" };

	static String chapters() {
		StringBuilder sb = new StringBuilder("序言 Preface: a few English words, then Chinese.\r\n");
		for (String h : HEADINGS) {
			sb.append(h).append("\r\n");
			for (int p = 0; p < 5; p++) {
				sb.append("\u3000\u3000清晨的风吹过山谷，少年背着行囊走在石板路上。远处传来钟声，他停下脚步望向天边的云，心想“明天还要走多远？”\r\n");
			}
		}
		return sb.toString();
	}

	static String write(String name, String text, String charset) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(charset));
		out.close();
		return file.getPath();
	}

	static Book book(String name, String text, String charset) throws Exception {
		return Book.getByFile(XgFile.createXgFile(write(name, text, charset)));
	}

	static String blankless(String s) {
		return s.replaceAll("[\\s\u3000]", "");
	}

	static String words(XgTextParagraphCursor p, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			XgTextElement e = p.getElement(i);
			if (e instanceof XgTextWord) {
				sb.append(e);
			}
		}
		return sb.toString();
	}

	static String words(XgTextPage page) {
		StringBuilder sb = new StringBuilder();
		for (XgTextLineInfo l : page.lineInfos) {
			sb.append(words(l.paragraphCursor, l.realStartElementIndex, l.endElementIndex));
		}
		return sb.toString();
	}

	/** The non-empty paragraphs' words. */
	static List<String> paragraphs(XgTextModel model) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < model.getParagraphsNumber(); i++) {
			XgTextParagraphCursor p = XgTextParagraphCursor.cursor(model, i);
			String w = words(p, 0, p.getParagraphLength());
			if (w.length() > 0) {
				list.add(w);
			}
		}
		return list;
	}

	static BookContentView2 view(XgTextModel model) {
		BookContentView2 view = new BookContentView2();
		view.setModel(model);
		view.mPaint.initPaint(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.RGB_565)), 320, 480);
		return view;
	}

	@Test
	public void aBookIsLaidIntoPagesThatMeetBothWays() throws Exception {
		String text = chapters();
		Book book = book("utf8.txt", text, "UTF-8");
		BookModel model = BookModel.createModelInfo(book, null);

		assertEquals(HEADINGS.length, model.catalog.size());
		for (int i = 0; i < HEADINGS.length; i++) {
			TOCReference ref = model.catalog.get(i);
			assertEquals(HEADINGS[i], ref.text);
			XgTextParagraphCursor p = XgTextParagraphCursor.cursor(model.textModel, ref.paragraphIdx);
			assertEquals(blankless(HEADINGS[i]), words(p, 0, p.getParagraphLength()));
		}

		BookContentView2 view = view(model.textModel);
		BookPageManager2 pages = view.getPageManager();
		view.gotoPosition(0, 0, 0);
		StringBuilder forward = new StringBuilder();
		List<String> starts = new ArrayList<String>();
		while (true) {
			XgTextPage page = pages.getNormalizedPage(PageIndex.current);
			starts.add(page.startCursor.getParagraphIndex() + "/" + page.startCursor.getElementIndex());
			forward.append(words(page));
			if (!view.canScroll(PageIndex.next)) {
				break;
			}
			XgTextPage next = pages.getNormalizedPage(PageIndex.next);
			assertEquals(0, next.startCursor.compareTo(page.endCursor));
			view.onScrollingFinished(PageIndex.next);
		}
		assertEquals(blankless(text), forward.toString());
		assertTrue(starts.size() > 3);
		// every chapter starts a page
		for (TOCReference ref : model.catalog) {
			assertTrue(starts.contains(ref.paragraphIdx + "/0"));
		}

		// back to the start: each previous page ends where the current one starts
		StringBuilder backward = new StringBuilder(words(pages.getCurrentPage()));
		while (view.canScroll(PageIndex.previous)) {
			XgTextPage previous = pages.getNormalizedPage(PageIndex.previous);
			assertEquals(0, previous.endCursor.compareTo(pages.getCurrentPage().startCursor));
			backward.insert(0, words(previous));
			view.onScrollingFinished(PageIndex.previous);
		}
		assertEquals(forward.toString(), backward.toString());
		assertTrue(view.getStartCursor().isStartOfText());
	}

	@Test
	public void textBeforeAHeadingOnItsLineIsKept() throws Exception {
		Book book = book("before.txt", "序\r\n卷上 第一章 开始\r\n正文\r\n", "UTF-8");
		BookModel model = BookModel.createModelInfo(book, null);
		assertEquals(java.util.Arrays.asList("序", "卷上", "第一章开始", "正文"), paragraphs(model.textModel));
	}

	@Test
	public void aLongGbkBookKeepsTheFirstLineAfterEachHeadingAcrossTextBlocks() throws Exception {
		StringBuilder sb = new StringBuilder();
		List<String> lines = new ArrayList<String>();
		for (int c = 1; c <= 4; c++) {
			lines.add("第" + "一二三四".charAt(c - 1) + "章 标题" + c);
			for (int p = 1; p <= 600; p++) {
				lines.add("正文" + c + "之" + p + "，山高水长，风吹草低见牛羊，行人匆匆而过，天色渐晚。");
			}
		}
		for (String l : lines) {
			sb.append(l).append("\r\n");
		}
		assertTrue(sb.length() > 0x10000);
		Book book = book("gbk.txt", sb.toString(), "GBK");
		BookModel model = BookModel.createModelInfo(book, null);

		List<String> expected = new ArrayList<String>();
		for (String l : lines) {
			expected.add(blankless(l));
		}
		assertEquals(expected, paragraphs(model.textModel));
		BookPosition saved = XgBookDatabase.getInstance().getBookPosition(book.getId());
		XgTextModel cached = new XgTextPlainModel(book.getId(), null, 65536,
				PathConfig.cacheDirectory() + book.getId() + "/", "cache", saved.arraySize, saved.paragraphNumbers, null);
		assertEquals(expected, paragraphs(cached));
	}
}

/*
 * Drives the library screens end to end under Robolectric against StandInServer: tag and sub-tag
 * lists, ranks, the hot tabs, ShuPeng categories and search, paging lists through their "more"
 * footers, downloading books through a BookDownloadService and opening them in the reader. Each
 * test starts with Device.online() and a freshly bound service from Jobs.service(), and stops the
 * server when it ends. The private helpers chain on the Jobs calls: tap opens whatever a row
 * starts, download feeds the service the intents the app started until the detail button changes,
 * and read opens the reader the button starts. Several steps hold the StandInServer class monitor
 * or sleep, then check that a list's count matches its adapter's.
 */
package com.peldevo.book.activity.library;

import static com.peldevo.book.activity.library.Jobs.connError;
import static com.peldevo.book.activity.library.Jobs.open;
import static com.peldevo.book.activity.library.Jobs.row;
import static com.peldevo.book.activity.library.Jobs.rows;
import static com.peldevo.book.activity.library.Jobs.tap;
import static com.peldevo.book.activity.startui.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.activity.BookCollectActivity;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.BookShelfActivity;
import com.peldevo.book.activity.CatalogActivity;
import com.peldevo.book.activity.DownloadListActivity;
import com.peldevo.book.activity.MiniBooksActivity;
import com.peldevo.book.activity.RanksActivity;
import com.peldevo.book.activity.SPSearchActivity;
import com.peldevo.book.activity.SpLibraryActivity;
import com.peldevo.book.activity.XgLibraryActivity;
import com.peldevo.book.activity.XgSearchActivity;
import com.peldevo.book.activity.dialog.DownloadInfoDialog;
import com.peldevo.book.activity.startui.Device;
import com.peldevo.book.network.BookDownloadService;
import com.peldevo.book.view.AsynDrawable;
import com.peldevo.book.view.TitleProvider;
import com.peldevo.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The library tab's jobs, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
	/**
	 * Downloads only move when Jobs.deliver hands this service the intents the app started, so
	 * every wait on a download calls deliver inside its condition.
	 */
	private BookDownloadService service;

	@Before
	public void setUp() throws Exception {
		// The server is brought up before any screen opens, so every test starts online; the tests
		// that need it gone stop it themselves.
		Device.online();
		// A new service per test, registered in the application shadow as the binder returned for
		// BookDownloadService, so each test starts with its own instance.
		service = Jobs.service();
	}

	@After
	public void tearDown() {
		// Stopping here leaves the next test's setUp to bring the server up again.
		StandInServer.stop();
	}

	/** Taps the detail page's button (and a ShuPeng book's last link) until the book is on the shelf. */
	private TextView download(Activity detail) throws Exception {
		// The button's text is the detail page's state: "立即下载" must show before a tap does
		// anything useful, and "立即阅读" shows once the book is stored.
		TextView button = (TextView) detail.findViewById(R.id.book_info_oper_button);
		waitFor(() -> "立即下载".equals(button.getText().toString()));
		button.performClick();
		Dialog links = ShadowDialog.getLatestDialog();
		// Only a ShuPeng book brings up a DownloadInfoDialog of links, so the link tap happens
		// only when that dialog is the latest one and still showing.
		if (links instanceof DownloadInfoDialog && links.isShowing()) {
			ListView lv = (ListView) links.findViewById(R.id.download_info_list);
			// rows() leaves out any footer, so rows(lv) - 1 is the last real link, for example row
			// 1 of a list of two links.
			shadowOf(lv).performItemClick(rows(lv) - 1);
		}
		// deliver runs first and always returns true, so every poll hands the service whatever was
		// started since the last poll before the button is checked.
		waitFor(() -> Jobs.deliver(service) && "立即阅读".equals(button.getText().toString()));
		return button;
	}

	/**
	 * Taps a list's "more" of 10 rows while the server is gone, then again once it is back; the page
	 * arrives while the main thread is busy, and the list and its adapter still agree.
	 */
	private static void moreAfterAFailedPage(ListView list) throws Exception {
		// With the server gone, the first "more" fails and the footer must come back to its "更多 "
		// text; the trailing space is the one text() adds after each TextView.
		StandInServer.stop();
		Jobs.more(list);
		// Position 10 is the footer only because the list holds exactly ten book rows here, so
		// this helper works only on lists of that size.
		View footer = list.getAdapter().getView(10, null, list);
		waitFor(() -> "更多 ".equals(Jobs.text(footer)));
		Device.online();
		Jobs.more(list);
		// The sleep runs no queued main-thread work, so the page can arrive before the list has
		// handled it; the list's count must still equal its adapter's.
		Thread.sleep(500);
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	/** Opens the downloaded book from its detail page. */
	private ActivityController<BookReaderActivity> read(Activity detail, String title) throws Exception {
		// After the download the same button opens the book, and Jobs.reader picks up the reader
		// intent it starts and waits until the book has loaded.
		detail.findViewById(R.id.book_info_oper_button).performClick();
		ActivityController<BookReaderActivity> reader = Jobs.reader();
		assertEquals(title, reader.get().mCurrentBook.getBookName());
		return reader;
	}

	@Test
	public void tagToSubTagToBooksPageByPageThenDownloadToShelf() throws Exception {
		Activity tags = open(XgLibraryActivity.class, null);
		// Row 2 of the top tags opens the sub-tag list, whose first row must be "天文 ".
		Activity sub = tap(tags, R.id.tags_list, 2);
		assertEquals("天文 ", row((ListView) sub.findViewById(R.id.tags_list), 0));
		Activity books = tap(sub, R.id.tags_list, 0);
		ListView list = (ListView) books.findViewById(R.id.library_book_list);
		// The first page holds ten books; the failed and then successful "more" in the helper must
		// bring the eleventh.
		waitFor(() -> rows(list) == 10);
		moreAfterAFailedPage(list);
		waitFor(() -> rows(list) == 11);
		// The row's own text is the assertion message, so a mismatch shows what row 10 held.
		assertTrue(row(list, 10), row(list, 10).startsWith("星空札记十一 作者：李晓 青石出版社"));
		Activity detail = tap(books, R.id.library_book_list, 10);
		download(detail);
		ActivityController<BookReaderActivity> reader = read(detail, "星空札记十一");
		String first = Jobs.pageText(reader.get());
		assertTrue(first, first.startsWith("第一章 星空札记十一\n观星笔记第十一册，写给夜空下的初学者。\n"));

		// the catalog lists both chapters and goes to the second
		View widget = reader.get().findViewById(R.id.reader_content_view);
		// A tap in the middle of the page opens the reader's menu, where the catalog button is.
		Device.tap(widget, new int[] { widget.getWidth() / 2, widget.getHeight() / 2 });
		reader.get().findViewById(R.id.catalog).performClick();
		// The catalog is the activity the reader started last.
		CatalogActivity catalog = Jobs.next(reader.get());
		ListView chapters = (ListView) catalog.findViewById(R.id.book_catalog_list);
		assertEquals("第一章 星空札记十一 ", row(chapters, 0));
		assertEquals("第二章 天文与科普 ", row(chapters, 1));
		// Picking row 1 jumps the reader to chapter two; pageText draws the widget again before
		// reading the page's text.
		shadowOf(chapters).performItemClick(1);
		String second = Jobs.pageText(reader.get());
		assertTrue(second, second.startsWith("第二章 天文与科普\n本书关键词：天文、科普。\n"));

		// left and opened again, it shows the same page
		reader.pause().stop().destroy();
		// The first reader is destroyed before this reopen, so the second one must restore the
		// page from what the first left.
		assertEquals(second, Jobs.pageText(read(detail, "星空札记十一").get()));

		// the shelf shows the book's title, author and cover
		ListView shelf = (ListView) open(BookShelfActivity.class, null).findViewById(R.id.bookwrapper_list_std);
		View row = shelf.getAdapter().getView(0, null, shelf);
		assertEquals("星空札记十一", ((TextView) row.findViewById(R.id.book_name)).getText());
		assertEquals("李晓", ((TextView) row.findViewById(R.id.book_author)).getText());
		// the stand-in's 60x80 cover, not a placeholder
		ImageView cover = (ImageView) row.findViewById(R.id.book_cover);
		// The cover starts as an AsynDrawable while it loads; the wait ends once it is replaced,
		// and the width check then reads the loaded bitmap.
		waitFor(() -> !(cover.getDrawable() instanceof AsynDrawable));
		assertEquals(60, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void searchFindsByTitleWordNoneForNonsenseAndRefusesAPaidBook() throws Exception {
		Activity search = open(XgSearchActivity.class, null);
		ListView list = (ListView) search.findViewById(R.id.search_result);
		((EditText) search.findViewById(R.id.search_text)).setText("雪夜");
		// the books arrive while the main thread is busy: the list and its adapter still agree
		synchronized (StandInServer.class) {
			// The search request is made while this thread holds the StandInServer class monitor.
			search.findViewById(R.id.search_icon).performClick();
		}
		Thread.sleep(500);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		TextView found = (TextView) search.findViewById(R.id.search_result_number);
		// "共找到1本书" is the count line once the one match for "雪夜" has arrived.
		waitFor(() -> "共找到1本书".equals(found.getText().toString()));
		assertTrue(row(list, 0).startsWith("雪夜行"));
		// The only hit is a paid book; its download request must end in the "获取下载地址失败" toast and
		// leave the service's DownloadQueue empty.
		Activity paid = tap(search, R.id.search_result, 0);
		TextView button = (TextView) paid.findViewById(R.id.book_info_oper_button);
		waitFor(() -> "立即下载".equals(button.getText().toString()));
		button.performClick();
		waitFor(() -> Jobs.deliver(service) && "获取下载地址失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(service.DownloadQueue.isEmpty());

		// A new search screen, so the earlier result count can't satisfy the wait for "共找到0本书".
		Activity none = open(XgSearchActivity.class, null);
		((EditText) none.findViewById(R.id.search_text)).setText("无此书名");
		none.findViewById(R.id.search_icon).performClick();
		TextView count = (TextView) none.findViewById(R.id.search_result_number);
		waitFor(() -> "共找到0本书".equals(count.getText().toString()));
	}

	@Test
	public void ranksPageThroughTheirChildren() throws Exception {
		Activity ranks = open(RanksActivity.class, null);
		// Waiting here, outside the synchronized block, means tap finds row 0 already there and
		// doesn't wait while the monitor is held.
		waitFor(() -> rows((ListView) ranks.findViewById(R.id.tags_list)) > 0);
		FragmentActivity rank;
		synchronized (StandInServer.class) {
			rank = tap(ranks, R.id.tags_list, 0);
		}
		ViewPager pager = (ViewPager) rank.findViewById(R.id.pager);
		// Page 1 of the pager is titled "新书榜"; the later checks on page 1 rely on it.
		assertEquals("新书榜", ((TitleProvider) pager.getAdapter()).getTitle(1));
		// the first page arrives while the main thread is busy: the list and its adapter still agree
		Thread.sleep(500);
		ListView first = page(rank, 0, R.id.rank_book_list);
		assertEquals(first.getCount(), first.getAdapter().getCount());
		// pageRows gives -1 until the page's fragment and view exist, so the wait covers both the
		// page being built and its rows arriving: three on page 0, two on page 1.
		waitFor(() -> pageRows(rank, 0, R.id.rank_book_list) == 3);
		pager.setCurrentItem(1);
		waitFor(() -> pageRows(rank, 1, R.id.rank_book_list) == 2);
		assertTrue(row(page(rank, 1, R.id.rank_book_list), 0).startsWith("断桥"));
	}

	/** The list on a pager's page, or null while the page is not there. */
	private static ListView page(FragmentActivity a, int position, int listId) {
		// Pages are looked up by the tag "android:switcher:<pager id>:<position>", the form the
		// support library's FragmentPagerAdapter gives its page fragments.
		android.support.v4.app.Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		// Null both when no fragment has the tag and when its view isn't created yet.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(listId);
	}

	private static int pageRows(FragmentActivity a, int position, int listId) {
		ListView lv = page(a, position, listId);
		// -1 keeps a missing page apart from an empty list, so a wait for a row count can't pass
		// before the page exists.
		return lv == null ? -1 : rows(lv);
	}

	@Test
	public void miniBooksAndTheHotTabsLatestRecommendedAndBookLists() throws Exception {
		Activity mini;
		BookCollectActivity hot;
		// the first pages arrive while the main thread is busy: each list and its adapter still agree
		synchronized (StandInServer.class) {
			mini = open(MiniBooksActivity.class, null);
			// Both screens start their first requests while this thread holds the StandInServer
			// class monitor.
			hot = open(BookCollectActivity.class, null);
		}
		Thread.sleep(500);
		ListView minis = (ListView) mini.findViewById(R.id.library_book_list);
		// Page 0 of the hot screen holds the book lists in R.id.collect_list.
		ListView lists = page(hot, 0, R.id.collect_list);
		assertEquals(minis.getCount(), minis.getAdapter().getCount());
		assertEquals(lists.getCount(), lists.getAdapter().getCount());
		waitFor(() -> rows(minis) == 3);

		waitFor(() -> rows(lists) == 3);
		// The first book list's row shows its name and "共3本", matching the three books checked on
		// its own screen below.
		assertEquals("周末读点武侠 共3本 ", row(lists, 0));
		Activity shudan;
		synchronized (StandInServer.class) {
			// The tap and the open of the book-list screen happen while the monitor is held, so
			// its first page is requested then.
			shadowOf(lists).performItemClick(0);
			shudan = Jobs.next(hot);
		}
		Thread.sleep(500);
		ListView books = (ListView) shudan.findViewById(R.id.library_book_list);
		assertEquals(books.getCount(), books.getAdapter().getCount());
		waitFor(() -> rows(books) == 3);
		// Page 1, the latest books, uses R.id.library_list, as page 2 does.
		ListView latest = page(hot, 1, R.id.library_list);
		waitFor(() -> rows(latest) == 10);
		moreAfterAFailedPage(latest);
		// Ten rows, a failed "more" that adds none, then a second page of nine, for 19 in all.
		waitFor(() -> rows(latest) == 19);
		((ViewPager) hot.findViewById(R.id.pager)).setCurrentItem(2);
		// Selecting page 2 makes the pager build it; pageRows stays -1 until then.
		waitFor(() -> pageRows(hot, 2, R.id.library_list) == 3);
	}

	@Test
	public void shuPengCategoryBooksSearchAndTextAndZipDownloads() throws Exception {
		Activity sp = open(SpLibraryActivity.class, null);
		// Row 0 of the ShuPeng list opens its search screen.
		Activity search = tap(sp, R.id.tags_list, 0);
		assertTrue(search instanceof SPSearchActivity);
		EditText word = (EditText) search.findViewById(R.id.search_text);
		word.setText("金");
		search.findViewById(R.id.search_icon).performClick();
		ListView found = (ListView) search.findViewById(R.id.search_result);
		// Two books match "金".
		waitFor(() -> rows(found) == 2);
		// a new search takes the old rows away at once, and a search before it adds none
		synchronized (StandInServer.class) {
			// The first search is made while the monitor is held, then a second one 300 ms later,
			// before either can be answered.
			word.setText("赵青");
			search.findViewById(R.id.search_icon).performClick();
			Thread.sleep(300);
			word.setText("剑");
			search.findViewById(R.id.search_icon).performClick();
			// The tap lands on the list's first child while both searches are held; the check that
			// nothing was started shows the old rows were gone at once.
			Device.tap(search.getWindow().getDecorView(), found.getChildAt(0));
		}
		// Only the second search's single match remains, so the earlier search added no rows.
		waitFor(() -> rows(found) == 1 && row(found, 0).startsWith("剑影"));
		assertTrue(shadowOf(search).peekNextStartedActivity() == null);

		// Row 1 of the ShuPeng list opens its categories, and their row 0 opens a list of three
		// books.
		Activity books = tap(tap(sp, R.id.tags_list, 1), R.id.tags_list, 0);
		ListView list = (ListView) books.findViewById(R.id.library_book_list);
		waitFor(() -> rows(list) == 3);
		assertEquals("金刀记 作者：赵青 一把金刀引出的江湖恩怨。 ", row(list, 0));
		Activity detail = tap(books, R.id.library_book_list, 0);
		TextView button = (TextView) detail.findViewById(R.id.book_info_oper_button);
		waitFor(() -> "立即下载".equals(button.getText().toString()));
		button.performClick();
		ListView links = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.download_info_list);
		// Row 0 of the link dialog is the text download, shown as "txt ".
		assertTrue(row(links, 0).startsWith("txt "));

		// the download list follows the text link while the server holds it back
		ActivityController<DownloadListActivity> downloads = Robolectric.buildActivity(DownloadListActivity.class).setup();
		ListView queue = (ListView) downloads.get().findViewById(R.id.download_list);
		synchronized (StandInServer.class) {
			shadowOf(links).performItemClick(0);
			// deliver passes the start intent for that link to the service.
			Jobs.deliver(service);
			// While the monitor is held, the queue shows the one book at 0.00%.
			waitFor(() -> rows(queue) == 1 && row(queue, 0).startsWith("金刀记 0.00%"));
			// closed before the burst of state broadcasts, which Robolectric can't give one receiver
			downloads.pause().stop().destroy();
		}
		// Once the monitor is released the download finishes: the button turns to "立即阅读" and the
		// queue empties.
		waitFor(() -> "立即阅读".equals(button.getText().toString()) && service.DownloadQueue.isEmpty());
		read(detail, "金刀记");
		// Row 1 is a second book; its download goes through the link dialog in download.
		Activity zip = tap(books, R.id.library_book_list, 1);
		download(zip);
		read(zip, "剑影");
		// the other book's download left this page's book as it was
		read(detail, "金刀记");
	}

	@Test
	public void everyListShowsItsConnectionErrorWhenTheServerIsGone() throws Exception {
		StandInServer.stop();
		// Each of these four screens must show its view_conn_error view.
		for (Class<? extends Activity> c : new Class[] { XgLibraryActivity.class, RanksActivity.class,
				SpLibraryActivity.class, MiniBooksActivity.class }) {
			Activity a = open(c, null);
			waitFor(() -> connError(a.getWindow().getDecorView()));
		}
		BookCollectActivity hot = open(BookCollectActivity.class, null);
		for (int p = 0; p < 2; p++) {
			// page copies p because the lambda can capture only an effectively final variable.
			int page = p;
			// Pages 0 and 1 of the hot screen hold different lists, and each page's error view is
			// searched under its list's parent.
			waitFor(() -> page(hot, page, page == 0 ? R.id.collect_list : R.id.library_list) != null
					&& connError((View) page(hot, page, page == 0 ? R.id.collect_list : R.id.library_list).getParent()));
		}
		Activity search = open(SPSearchActivity.class, null);
		((EditText) search.findViewById(R.id.search_text)).setText("金");
		search.findViewById(R.id.search_icon).performClick();
		// The search screen's failure is found in its visible text, as "网络连接失败", rather than by
		// view id.
		waitFor(() -> Jobs.text(search.getWindow().getDecorView()).contains("网络连接失败"));
	}
}

package com.peldevo.book.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.peldevo.book.XgBookConfig;
import com.peldevo.book.XgBookConstants.API;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.cache.BitmapDiskCache;
import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.core.util.HttpUtils;
import com.peldevo.book.model.DownloadBook;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.model.LibraryTag;
import com.peldevo.book.model.ShuPengBook;
import com.peldevo.book.model.ShuPengCategory;
import com.peldevo.book.model.ShuPengRank;
import com.peldevo.book.model.ShuPengSecCategory;
import com.peldevo.book.model.Shudan;
import com.peldevo.book.model.UserInfo;
import com.peldevo.book.service.CoverItemService;
import com.peldevo.book.update.DownloadAPKThread;
import com.peldevo.book.view.AsynDrawable;
import com.peldevo.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network layer against the stand-in servers (stubs/), reached as an HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDataProviderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application ctx;

	@Before
	public void setUp() throws Exception {
		int port = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ctx = RuntimeEnvironment.getApplication();
		shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static List<String> titles(List<LibraryBook> books) {
		List<String> l = new ArrayList<String>();
		for (LibraryBook b : books) {
			l.add(b.getBookName());
		}
		return l;
	}

	private static List<String> names(List<ShuPengBook> books) {
		List<String> l = new ArrayList<String>();
		for (ShuPengBook b : books) {
			l.add(b.getBookName());
		}
		return l;
	}

	@Test
	public void libraryTagsPagesAndSearch() {
		List<LibraryTag> tags = NetworkDataProvider.getLibTagList(ctx);
		assertEquals(3, tags.size());
		assertEquals("武侠, 言情", tags.get(0).getSubTagList().get(0).getTagName() + ", "
				+ tags.get(0).getSubTagList().get(1).getTagName());
		assertTrue(tags.get(1).getSubTagList().isEmpty());
		assertEquals("[山城旧事, 雪夜行]", titles(NetworkDataProvider.getLibBookList(ctx, "11", 0, 2)).toString());
		assertEquals("[江湖十年]", titles(NetworkDataProvider.getLibBookList(ctx, "11", 1, 2)).toString());
		// a top tag holds its sub-tags' books
		assertEquals(5, NetworkDataProvider.getLibBookList(ctx, "10", 0, 10).size());
		List<LibraryBook> hits = NetworkDataProvider.getSearchBookList(ctx, "周岚");
		assertEquals("[雪夜行, 江湖十年]", titles(hits).toString());
		assertEquals("看书网", hits.get(0).getBookPressName());
		assertTrue(NetworkDataProvider.getSearchBookList(ctx, "不存在的书").isEmpty());
		assertEquals("[古城考, 远方的灯塔]", titles(NetworkDataProvider.getLatestBookList(ctx, 0, 2)).toString());
		assertEquals("[丝路简史]", titles(NetworkDataProvider.getRecommendBookList(ctx, 1, 2)).toString());
		assertEquals("[江湖十年, 远方的灯塔, 微光]", titles(NetworkDataProvider.getMiniBookList(ctx, 0, 10)).toString());
	}

	@Test
	public void bookListsAndTheirBooks() {
		List<Shudan> lists = NetworkDataProvider.getShudanList(ctx, 0, 2);
		assertEquals(2, lists.size());
		assertEquals("周末读点武侠", lists.get(0).getName());
		assertEquals(3, lists.get(0).getCount());
		assertEquals("短篇小集", NetworkDataProvider.getShudanList(ctx, 1, 2).get(0).getName());
		assertEquals("[雪夜行, 江湖十年, 山城旧事]",
				titles(NetworkDataProvider.getShudanBookList(ctx, lists.get(0).getId(), 0, 10)).toString());
	}

	@Test
	public void shuPengCategoriesRanksSearchAndDetail() {
		assertEquals(4, ShuPengDataProvider.getShuPengCatagory().size());
		ShuPengCategory novel = ShuPengDataProvider.getShuPengCatagory().get(1);
		ShuPengSecCategory wuxia = ShuPengDataProvider.getShuPengSecCatagory(novel).get(0);
		assertEquals("[金刀记, 剑影]", names(ShuPengDataProvider.getShuPengBook(wuxia, 1, 2)).toString());
		assertEquals("[断桥]", names(ShuPengDataProvider.getShuPengBook(wuxia, 2, 2)).toString());
		assertEquals("[金刀记, 金陵雨]", names(ShuPengDataProvider.getBookFromShupeng("金", 1, 10)).toString());
		assertTrue(ShuPengDataProvider.getBookFromShupeng("不存在", 1, 10).isEmpty());
		ShuPengRank rank = ShuPengDataProvider.getShuPengRanks().get(0);
		assertEquals("新书榜", rank.getChild(1).getName());
		assertEquals("[断桥, 秦汉杂记]",
				names(ShuPengDataProvider.getShuPengRankBook(rank.getChild(1).getId(), 1, 10)).toString());
		ShuPengBook book = ShuPengDataProvider.getShuPengBookInfo(5001);
		assertEquals("武侠,江湖", book.getTags());
		assertEquals(2, book.getDownloadInfos().size());
		assertNull(ShuPengDataProvider.getShuPengBookInfo(9999));
	}

	@Test
	public void loginAndRegister() {
		UserInfo user = NetworkDataProvider.loginPeldevoAccount(ctx, "reader@example.com", "secret1");
		assertEquals("1001", user.getUserId());
		assertEquals("reader@example.com", user.getUserName());
		assertNull(NetworkDataProvider.loginPeldevoAccount(ctx, "reader@example.com", "wrong"));

		byte[] avatar = {1, 2, 3, 0, (byte) 0xff};
		UserInfo created = NetworkDataProvider.registerPeldevoAccount(ctx, "new@example.com", "新读者", "pw1234", avatar);
		assertEquals("新读者", created.getScreenName());
		UserInfo saved = XgBookConfig.getUserInfo(ctx);
		assertEquals(created.getUserId(), saved.getUserId());
		assertEquals("new@example.com", saved.getUserName());
		assertEquals(5, HttpUtils.getBytes(created.getAvatar()).length);
		assertEquals(created.getUserId(),
				NetworkDataProvider.loginPeldevoAccount(ctx, "新读者", "pw1234").getUserId());
		assertNull(NetworkDataProvider.registerPeldevoAccount(ctx, "new@example.com", "别人", "pw1234", null));
	}

	@Test
	public void paidBookUrlIsRefused() {
		assertNull(NetworkDataProvider.getBookUrl(ctx, 2, "1001"));
		assertTrue(NetworkDataProvider.getBookUrl(ctx, 3, "").endsWith("/3.epub"));
	}

	@Test
	public void shelfSyncStartsOnlyBooksNotOnTheDevice() {
		assertEquals(2, NetworkDataProvider.downloadXgShelves(ctx, "1001"));
		Intent first = shadowOf(ctx).getNextStartedService();
		assertEquals(BookDownloadService.class.getName(), first.getComponent().getClassName());
		DownloadBook book = (DownloadBook) first.getSerializableExtra("DownloadBook");
		assertTrue(book.getSourceUrl().endsWith("/1.epub"));
		XgBookDatabase.getInstance().insertSourceId(1, 77, DownloadBook.FROM_XG);
		assertEquals(1, NetworkDataProvider.downloadXgShelves(ctx, "1001"));
		assertEquals(0, NetworkDataProvider.downloadXgShelves(ctx, "nobody"));
	}

	@Test
	public void feedbackAndCommentArePostedAndListed() {
		assertTrue(NetworkDataProvider.sendFeedback(ctx, "希望支持横屏"));
		assertFalse(NetworkDataProvider.sendFeedback(ctx, " "));
		String list = HttpUtils.callAPI(String.format(API.API_GET_FEEDBACK, XgBookConfig.getDeviceId(ctx), 8, 10)
				+ "&count=10");
		assertTrue(list, list.startsWith("[{\"id\":\"4\",\"content\":\"希望支持横屏\""));
		assertTrue(NetworkDataProvider.sendComment(ctx, "1001", 3, "好看", 5));
		assertFalse(NetworkDataProvider.sendComment(ctx, "", 3, "好看", 5));
	}

	@Test
	public void coverQuoteAndFilesAreSaved() throws Exception {
		CoverItemService.loadCoverItem();
		assertTrue(XgBookConfig.getCoverItem(ctx).getContent().contains("<br>——"));

		String dir = tmp.getRoot().getPath() + "/";
		assertTrue(NetworkDataProvider.downloadBookCover(dir, "c1", "http://api.bookreader.example/files/cover/1.png"));
		assertEquals((byte) 0x89, Files.readAllBytes(new File(dir, "c1").toPath())[0]);
		assertFalse(NetworkDataProvider.downloadBookCover(dir, "c2", "http://api.bookreader.example/files/none"));
		assertFalse(new File(dir, "c2").exists());

		Activity activity = Robolectric.setupActivity(Activity.class);
		new DownloadAPKThread(activity, "http://api.bookreader.example/files/app/peldevo-1.1.0.apk", dir, "p.apk").run();
		assertTrue(new File(dir, "p.apk").length() > 0);
		assertFalse(new File(dir, "p.apk.tmp").exists());
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		new DownloadAPKThread(activity, "http://api.bookreader.example/files/none.apk", dir, "q.apk").run();
		assertFalse(new File(dir, "q.apk").exists());
	}

	@Test
	public void bitmapTaskKeepsItsUrlAndFillsTheCaches() throws Exception {
		String url = "http://api.bookreader.example/files/cover/5.png";
		BitmapMemoryCache mem = BitmapMemoryCache.newInstance(ctx);
		ImageView view = new ImageView(ctx);
		BitmapWorkerTask task = new BitmapWorkerTask(mem, BitmapDiskCache.Instance(ctx), view);
		view.setImageDrawable(new AsynDrawable<BitmapWorkerTask>(ctx.getResources(), null, task));
		task.execute(url).get();
		assertFalse(BitmapWorkerTask.cancelPotentialWork(url, view));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(mem.getBitmapFromMemCache(url));
		assertNotNull(BitmapDiskCache.Instance(ctx).getBitmapFromDisk(url));
		assertFalse(view.getDrawable() instanceof AsynDrawable);

		BitmapWorkerTask other = new BitmapWorkerTask(mem, null, view);
		view.setImageDrawable(new AsynDrawable<BitmapWorkerTask>(ctx.getResources(), null, other));
		assertTrue(BitmapWorkerTask.cancelPotentialWork(url, view));
		assertTrue(other.isCancelled());
	}

	@Test
	public void everyCallFailsCleanlyWhenTheServerIsGone() {
		StandInServer.stop();
		assertNull(HttpUtils.callAPI("http://api.bookreader.example/i/books/tags.json"));
		assertNull(NetworkDataProvider.getLibTagList(ctx));
		assertNull(NetworkDataProvider.getShudanList(ctx, 0, 10));
		assertNull(NetworkDataProvider.loginPeldevoAccount(ctx, "reader@example.com", "secret1"));
		assertNull(NetworkDataProvider.getBookUrl(ctx, 3, ""));
		assertEquals(-1, NetworkDataProvider.downloadXgShelves(ctx, "1001"));
		assertFalse(NetworkDataProvider.sendFeedback(ctx, "x"));
		assertNull(ShuPengDataProvider.getShuPengCatagory());
		assertTrue(ShuPengDataProvider.getBookFromShupeng("金", 1, 10).isEmpty());
	}
}

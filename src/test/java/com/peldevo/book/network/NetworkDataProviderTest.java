package com.peldevo.book.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.peldevo.book.PathConfig;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.activity.library.Jobs;
import com.peldevo.book.activity.startui.Device;
import com.peldevo.book.cache.BitmapDiskCache;
import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.model.DownloadBook;
import com.peldevo.book.model.ShuPengBook;
import com.peldevo.book.network.json.ShuPengBookDownloadInfo;
import com.peldevo.book.update.DownloadAPKThread;
import com.peldevo.book.view.AsynDrawable;
import com.peldevo.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.CRC32;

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
 * Rules of the network layer that the jobs rest on, against the stand-in servers (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDataProviderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.online();
		shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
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
	public void aFileThatIsNotThereIsNotSaved() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		assertTrue(NetworkDataProvider.downloadBookCover(dir, "c1", "http://api.bookreader.example/files/cover/1.png"));
		assertEquals((byte) 0x89, Files.readAllBytes(new File(dir, "c1").toPath())[0]);
		assertFalse(NetworkDataProvider.downloadBookCover(dir, "c2", "http://api.bookreader.example/files/none"));
		assertFalse(new File(dir, "c2").exists());
		new DownloadAPKThread(Robolectric.setupActivity(Activity.class), "http://api.bookreader.example/files/none.apk",
				dir, "q.apk").run();
		assertFalse(new File(dir, "q.apk").exists());
	}

	@Test
	public void bitmapTaskKeepsItsUrlAndFillsTheCaches() throws Exception {
		String url = "http://api.bookreader.example/files/cover/5.png";
		BitmapMemoryCache mem = BitmapMemoryCache.getInstance(ctx);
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
	public void aRarGivesItsTextBookAndOneWithNoTextIsKeptOffTheShelf() throws Exception {
		BookDownloadService service = Jobs.service();
		String books = PathConfig.getBookDirectory();
		download(service, 41, "雨巷", rar("story\\book.txt", "第一章 雨巷"));
		assertEquals("第一章 雨巷", new String(Files.readAllBytes(new File(books, "雨巷.txt").toPath()), UTF_8));
		download(service, 42, "空匣", rar("readme.md", "无正文"));
		assertFalse(new File(books, "空匣.txt").exists());
		assertTrue(new File(books, "空匣.rar").exists());
	}

	/** Downloads a ShuPeng book from a local file, as the service does from its link. */
	private void download(BookDownloadService service, long id, String name, byte[] rar) throws Exception {
		File file = tmp.newFile(id + ".rar");
		Files.write(file.toPath(), rar);
		ShuPengBook book = new ShuPengBook(id);
		book.setBookName(name);
		book.add(new ShuPengBookDownloadInfo(file.toURI().toString(), "rar", "1K"));
		service.onStartCommand(new Intent().putExtra("DownloadBook", new DownloadBook(book)), 0, 1);
		Device.waitFor(() -> Jobs.deliver(service) && service.DownloadQueue.isEmpty());
	}

	/** A RAR 4 archive with one stored entry. */
	private static byte[] rar(String name, String text) throws Exception {
		byte[] data = text.getBytes(UTF_8);
		byte[] n = name.getBytes(UTF_8);
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteBuffer file = ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length)
				.putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x5A210000).put((byte) 20)
				.put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'R', 'a', 'r', '!', 0x1a, 0x07, 0 });
		out.write(header(0x73, 0, new byte[6]));
		out.write(header(0x74, 0x8000, file.array()));
		out.write(data);
		out.write(header(0x7b, 0x4000, new byte[0]));
		return out.toByteArray();
	}

	private static byte[] header(int type, int flags, byte[] body) {
		ByteBuffer h = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0)
				.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		CRC32 crc = new CRC32();
		crc.update(h.array(), 2, 5 + body.length);
		return h.putShort(0, (short) crc.getValue()).array();
	}
}

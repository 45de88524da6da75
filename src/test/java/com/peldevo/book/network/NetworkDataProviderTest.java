package com.peldevo.book.network;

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

import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.activity.startui.Device;
import com.peldevo.book.cache.BitmapDiskCache;
import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.model.DownloadBook;
import com.peldevo.book.update.DownloadAPKThread;
import com.peldevo.book.view.AsynDrawable;
import com.peldevo.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;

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
}


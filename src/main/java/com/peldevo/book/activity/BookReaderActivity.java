/*
 * Reader screen that shows a book file in BookContentWidget2 through the BookContentManager
 * instance. onCreate keeps the screen on, applies the saved brightness and orientation lock,
 * builds the reading view and opens the file named by FILE_PATH_KEY; onNewIntent reopens with the
 * new file. Volume keys turn pages, and back closes the menu, then the selection panel, then the
 * screen. Each pause saves the reading position, percent and accumulated reading time of
 * mCurrentBook.
 */
package com.peldevo.book.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.cache.BookPosition;
import com.peldevo.book.model.Book;
import com.peldevo.book.text.model.XgTextModel;
import com.peldevo.book.text.view.model.XgTextWordCursor;
import com.peldevo.book.view.BookContentView2;
import com.peldevo.book.view.BookContentWidget2;

/**
 * 阅读界面
 * 
 */
public class BookReaderActivity extends BaseActivity {
	public static final String FILE_PATH_KEY = "BookFilePath";
	/**
	 * Public and static, so it can be reached without an activity reference; every onCreate
	 * replaces it with a handler bound to the new instance.
	 */
	public static BookReaderHandler mReaderHandler;

	/**
	 * Read by storeBookState but not assigned in this class; it must hold the open book once the
	 * manager reports isOpenFinished.
	 */
	public Book mCurrentBook;
	private String mCurrentBookFile;

	/**
	 * Flipped only by showMenu, which both shows and hides the menu.
	 */
	private boolean mIsMenuShow = false;
	private boolean mIsPanelShow = false;
	/**
	 * True only when no orientation was requested yet but the saved lock asks for landscape;
	 * processIntent then skips opening the file, and setScreenLock at the end of onCreate requests
	 * landscape.
	 */
	private boolean isLandscape = false;

	private Animation mHideAction;
	private Animation mShowAction;
	private Animation mHideTopAction;
	private Animation mShowTopAction;

	/**
	 * Reset on each resume; storeBookState adds the time since then. Example: resumed at 1000 ms
	 * and paused at 61000 ms adds 60000 ms.
	 */
	private long mOpenTime;

	private BookContentManager mBookContentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.book_reader2);

		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				&& SettingInfo.contentScreenLock == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}

		setupAnimation();
		// Created before the content manager so the saved brightness is applied first.
		mReaderHandler = new BookReaderHandler(BookReaderActivity.this);
		mReaderHandler.setBrightness(SettingInfo.contentBrightness);

		// 初始化
		mBookContentManager = BookContentManager.getInstance();
		// An existing manager instance is reused; a new one is built only if none exists.
		if (mBookContentManager == null) {
			mBookContentManager = new BookContentManager();
		}

		// The read view is set up before processIntent binds the widget and opens the file, and
		// the widget repaints afterwards.
		mBookContentManager.initReadView();
		processIntent();
		mBookContentManager.getWidget().repaint();

		// 设置启动屏锁
		setScreenLock(SettingInfo.contentScreenLock);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without setIntent, getIntent would keep returning the first intent and processIntent
		// would reopen the old file.
		setIntent(intent);
		processIntent();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 记录当前时间，以便下次计算阅读时间
		mOpenTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 保存阅读状态
		storeBookState();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs when this activity ends, even though the manager may be a shared instance.
		mBookContentManager.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// 下一页
			mBookContentManager.getWidget().pageNext();
			handle = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// 上一页
			mBookContentManager.getWidget().pagePrevious();
			handle = true;

		}
		// Volume keys are consumed; every other key falls through to the default handling.
		return handle ? handle : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are consumed too, matching onKeyDown, so neither half of the press
		// reaches default handling.
		return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP ? true : super
				.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (mIsMenuShow) {
			// showMenu toggles, so with the menu open this call hides it.
			showMenu();
		} else if (mIsPanelShow) {
			hiddenSelectionPanel();
		} else {
			finish();
		}
	}

	private void processIntent() {
		mCurrentBookFile = getIntent().getStringExtra(FILE_PATH_KEY);

		// 开启阅读界面
		BookContentWidget2 widget = (BookContentWidget2) findViewById(R.id.reader_content_view);
		mBookContentManager.setWidget(widget);
		mBookContentManager.setActivity(this);

		if (!isLandscape) {
			// Skipped while a switch to landscape is pending, as set in onCreate.
			mBookContentManager.initReadWindow(mCurrentBookFile);
		}
	}

	public boolean isMenuShow() {
		return mIsMenuShow;
	}

	/**
	 * 设置启动屏锁
	 * 
	 * @param screenlock
	 */
	public void setScreenLock(int screenlock) {
		// An orientation is requested only when it differs from the current request.
		if (screenlock != getRequestedOrientation()) {
			setRequestedOrientation(screenlock);
		}
	}

	private void storeBookState() {
		// Nothing is saved until the book has finished opening.
		if (mBookContentManager.isOpenFinished) {
			long bookId = mCurrentBook.getId();

			// 获取当前canvasView
			BookContentView2 canvasView = mBookContentManager.getCurrentView();

			// 保存阅读状态
			XgTextWordCursor wordCursor = canvasView.getStartCursor();
			XgTextModel model = mBookContentManager.mBookModel.textModel;
			// Records the paragraph, element and character of the first word on the current page,
			// along with the model's entry and paragraph counts.
			BookPosition position = new BookPosition(
					wordCursor.getParagraphIndex(),
					wordCursor.getElementIndex(), wordCursor.getCharIndex(),
					model.getEntryIndices().length,
					model.getParagraphsNumber());
			XgBookDatabase.getInstance().saveBookPosition(bookId, position);

			// 更新百分比和阅读时间
			mCurrentBook.setPercent(canvasView.getPageManager().pagePosition()
					.getProgressPercent());
			// Reading time accumulates across sessions instead of being overwritten.
			mCurrentBook.addReadTime(System.currentTimeMillis() - mOpenTime);

			// 保存书籍
			mCurrentBook.save();
		}
	}

	public void showSelectionPanel(int startY, int endY) {
		mReaderHandler.showSelectionPopupPanel(startY, endY);
		mIsPanelShow = true;
	}

	public void hiddenSelectionPanel() {
		mReaderHandler.dismissSelectionPopupPanel();
		mIsPanelShow = false;
	}

	public boolean isPanelShow() {
		return mIsPanelShow;
	}

	public void showMenu() {
		if (mIsMenuShow) {
			mIsMenuShow = false;
			// Hiding only starts the animations; the bottom and top bars become GONE in the
			// animation end listeners.
			mReaderHandler.getBottomEx().startAnimation(mHideAction);
			mReaderHandler.getTop().startAnimation(mHideTopAction);
		} else {
			mIsMenuShow = true;
			// Bars are made visible before their show animations start, otherwise the animation
			// would not be seen.
			mReaderHandler.getBottom().setVisibility(View.VISIBLE);
			mReaderHandler.onMenuShow();
			mReaderHandler.getBottomEx().startAnimation(mShowAction);
			mReaderHandler.getTop().setVisibility(View.VISIBLE);
			mReaderHandler.getTop().startAnimation(mShowTopAction);
		}
	}

	private void setupAnimation() {
		mShowAction = AnimationUtils.loadAnimation(this,
				R.anim.menu_push_up_in);
		mHideAction = AnimationUtils.loadAnimation(this,
				R.anim.menu_push_down_out);

		mHideAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bottom bar and its pop bar are removed only after the slide-down finishes.
				mReaderHandler.HidePopBar();
				mReaderHandler.getBottom().setVisibility(View.GONE);
			}
		});

		mShowTopAction = AnimationUtils.loadAnimation(this,
				R.anim.menu_push_down_in);
		mHideTopAction = AnimationUtils.loadAnimation(this,
				R.anim.menu_push_up_out);

		mHideTopAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mReaderHandler.getTop().setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the system prepares the options menu, the reader's own menu is toggled
		// instead.
		showMenu();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds the intent that processIntent reads, passing the path under FILE_PATH_KEY.
	 */
	public static void openActivity(Context context, String localBookPath) {
		Intent i = new Intent(context, BookReaderActivity.class);
		i.putExtra(BookReaderActivity.FILE_PATH_KEY, localBookPath);
		context.startActivity(i);
	}
}

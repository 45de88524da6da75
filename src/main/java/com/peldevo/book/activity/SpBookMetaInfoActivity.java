/*
 * Shows details and the download or open action for one online book, given its id in the intent.
 * onCreate sizes the window as a bottom sheet and starts loading the book info. When the info
 * arrives, setupViews fills the cover, text and action button through the overridden hooks; a
 * missing id or failed load shows an error and closes. The button's state comes from the local
 * database and the download queue: a local book opens in the reader, and a library book opens a
 * dialog of download options. Choosing an option starts BookDownloadService and marks the button
 * as downloading.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.activity.dialog.DownloadInfoDialog;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.DownloadBook;
import com.peldevo.book.model.ShuPengBook;
import com.peldevo.book.network.BitmapDataProvider;
import com.peldevo.book.network.BookDownloadService;
import com.peldevo.book.network.ShuPengDataProvider;

public class SpBookMetaInfoActivity extends BookMetaInfoActivity implements View.OnClickListener, DownloadInfoDialog.OnDownloadInfoClickListener {
	/**
	 * Intent extra key for the book id; SpBooksActivity puts the id under this key.
	 */
	public static final String BOOK_KEY = "ShuPengBookId";
	
	private DownloadInfoDialog mDownloadInfoDialog; // 下载信息对话框
	
	/**
	 * Null until loadBook's action returns; every view method after setupViews relies on it being
	 * set.
	 */
	private ShuPengBook mShuPengBook; // 书与对应的下载信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_metainfo2);
		
	    Display disp = getWindowManager().getDefaultDisplay();
	    
	    // 对话框参数
	    Window win = getWindow();
	    WindowManager.LayoutParams params= win.getAttributes();
	    // The window sits at the bottom, full width and 80% of the display height, e.g. 1280
	    // pixels high gives 1024 after truncation to int.
	    params.gravity = Gravity.BOTTOM;
	    params.width = WindowManager.LayoutParams.FILL_PARENT;
	    params.height = (int)(disp.getHeight() * 0.8);

		// A missing extra yields -1, which ends the screen through errorExit.
		mSourceId = getIntent().getLongExtra(BOOK_KEY, -1);
		if (mSourceId != -1)
			loadBook(mSourceId);
		else
			errorExit();
	}
	
	// 载入书籍
	private void loadBook(final long bookId) {		
		final Runnable loadBookRunnable = new Runnable() {
            @Override
            public void run() {
            	// Stays null when the lookup fails, which postAction treats as an error.
            	mShuPengBook = ShuPengDataProvider.getShuPengBookInfo(bookId);
            }
        };

        final Runnable postAction = new Runnable() {
            @Override
            public void run() {
            	// The views are set up only once the book info exists, since every hook reads
            	// mShuPengBook.
            	if (mShuPengBook != null)
            		setupViews();
            	else 
            		errorExit();
            }
        };

        UIUtils.runWithMessage(this, getString(R.string.book_loading), loadBookRunnable, postAction, false);
	}
	
	private void errorExit() {
		UIUtils.showMsg(this, R.string.error);
		finish();
	}
	
	@Override
	protected void setCover() {
		ImageView coverView = (ImageView) findViewById(R.id.book_info_cover);
		// The cover address joins the fixed host path, the fixed segment "b" and the book's cover
		// value.
		String coverUrl = String.format( 
				"http://a.cdn123.net/img/%1$s/%2$s", "b", mShuPengBook.getBookCover());
		BitmapDataProvider.loadBitmap(coverUrl, coverView);
		
		// The close control is wired here, so it works only after the book has loaded.
		findViewById(R.id.page_close).setOnClickListener(this);
	}

	@Override
	protected void setBookInfo() {
		((TextView) findViewById(R.id.book_name))
			.setText(mShuPengBook.getBookName());
		((TextView) findViewById(R.id.book_author))
			.setText(mShuPengBook.getBookAuthor() + " | " + mShuPengBook.getPublish());
		((TextView) findViewById(R.id.book_serial))
			.setText(mShuPengBook.getSerialType());
		((TextView) findViewById(R.id.book_subject))
			.setText(
				String.format(getString(R.string.book_info_subject), mShuPengBook.getTags())
			);
			
		((TextView) findViewById(R.id.book_description))
			.setText(mShuPengBook.getBookIntro());
	}

	@Override
	protected void setOperButton() {
		mOperButton = (TextView) findViewById(R.id.book_info_oper_button);
		mOperButton.setOnClickListener(this);
		
		mDownloadingProgress = (ProgressBar) findViewById(R.id.downloading_progress);
		
		// 判断书籍是否已下载，以及是否处于下载队列中
		long localBookId = -1;
		// Looks up a local copy by this book's id; -1 means none is stored.
		localBookId = XgBookDatabase.getInstance()
			.getBookIdBySourceId(
					mShuPengBook.getBookId(), 1);

		// 已下载
		if (localBookId != -1) {
			mBookState = XgBookConstants.BOOK_STATE_LOCAL;
			Book localBook = Book.getByBookId(localBookId);
			// Kept so that a tap in the local state can open this file in the reader.
			mLocalBookFilePath = localBook.mBookFile.getPath();
		}
		
		// 判断是否已经在下载队列中
		if (mBookState == XgBookConstants.BOOK_STATE_LIBRARY && isInDownloadQueue(mShuPengBook))
			mBookState = XgBookConstants.BOOK_STATE_DOWNLOAD;
		
		setButtonState(mBookState);
	}
	
	private boolean isInDownloadQueue(ShuPengBook spBook) {
		// A null queue counts as not queued; otherwise each entry is compared with isEqualWith.
		if (mDownloadBooks != null) {
			for (DownloadBook book : mDownloadBooks) {
				if (book.isEqualWith(spBook))
					return true;
			}
		}
		
		return false;
	}

	private void showDownloadInfo() {
		// The dialog is built on first use and reused on later taps.
		if (mDownloadInfoDialog == null) {
			mDownloadInfoDialog = new DownloadInfoDialog(this, 
					R.style.FullHeightDialog, mShuPengBook);
			mDownloadInfoDialog.setOnDownloadInfoClickListener(this);
		}
    	mDownloadInfoDialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.page_close:
			finish();
			break;
		case R.id.book_info_oper_button:
			// In the download state, and in any other state, a tap does nothing.
			switch (mBookState) {
			case XgBookConstants.BOOK_STATE_LIBRARY:		
				// Without download options the book stays in the library state and only a message
				// is shown.
				if (mShuPengBook.getDownloadInfos() == null ||
					mShuPengBook.getDownloadInfos().size() == 0) {
					UIUtils.showMsg(this, R.string.format_not_support);
					return;
				}

				showDownloadInfo();
				break;
			case XgBookConstants.BOOK_STATE_LOCAL:
				BookReaderActivity.openActivity(this, mLocalBookFilePath);
				break;
			default:
				break;
			}
			break;
		}
	}

    @Override
    public void onDownloadInfoClicked(int position) {
    	// The chosen option is stored on the book before it is wrapped, so the DownloadBook the
    	// service receives carries that choice.
    	mShuPengBook.setDownloadPosition(position);
    	Intent intent = new Intent(this, BookDownloadService.class);
    	intent.putExtra("DownloadBook"
    			, new DownloadBook(mShuPengBook));
        startService(intent);
        
        // 将按钮状态置成下载中
        setButtonState(XgBookConstants.BOOK_STATE_DOWNLOAD);
    }

}

/*
 * Shows the details of one library book in a window docked at the bottom, and lets the user
 * download the book or open a copy already on the device. onCreate takes the LibraryBook from the
 * BOOK_KEY extra along with its source id, and the views are built only once the download service
 * connects. setOperButton picks the button state from the local database and the download queue.
 * onClick acts on that state: for a library book it first fetches the epub URL, then starts
 * BookDownloadService with the book.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.DownloadBook;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.network.BitmapDataProvider;
import com.peldevo.book.network.BookDownloadService;
import com.peldevo.book.network.NetworkDataProvider;

public class XgBookMetaInfoActivity extends BookMetaInfoActivity implements View.OnClickListener {
    /**
     * This is the key callers use for the LibraryBook; XgSearchActivity puts it under the same
     * "CurrentBook" string.
     */
    public static final String BOOK_KEY = "CurrentBook";
    private LibraryBook mLibBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_metainfo2);
        // Dock the window at the bottom, full width, 80% of the screen height
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        // The cast truncates, so a display 1366 pixels high gives 1092.8, which becomes 1092.
        lp.height = (int) (display.getHeight() * 0.8);

        mLibBook = (LibraryBook) getIntent().getSerializableExtra(XgBookMetaInfoActivity.BOOK_KEY);
        if (mLibBook != null) {
            mSourceId = mLibBook.getSourceId();
        }
        else {
            UIUtils.showMsg(this, R.string.error);
            finish();
        }
    }

    @Override
    protected void onDownloadServiceConnected() {
        // The views are built here, after the download service connects, rather than in onCreate.
        setupViews();
    }

    @Override
    protected void setCover() {
        ImageView coverView = (ImageView) findViewById(R.id.book_info_cover);
        BitmapDataProvider.loadBitmap(mLibBook.getBookCoverUrl(), coverView);
        findViewById(R.id.page_close).setOnClickListener(this);
    }

    @Override
    protected void setBookInfo() {
        ((TextView) findViewById(R.id.book_name)).setText(mLibBook.getBookName());
        ((TextView) findViewById(R.id.book_author)).setText(mLibBook.getBookAuthor() + " | "
                + mLibBook.getBookPressName());

        ((TextView) findViewById(R.id.book_serial)).setText(mLibBook.getSerialType());

        ((TextView) findViewById(R.id.book_subject)).setText(String.format(
                getString(R.string.book_info_subject), mLibBook.getBookSubject()));

        ((TextView) findViewById(R.id.book_description)).setText(mLibBook.getBookDescription());
    }

    @Override
    protected void setOperButton() {
        mOperButton = (TextView) findViewById(R.id.book_info_oper_button);
        mDownloadingProgress = (ProgressBar) findViewById(R.id.downloading_progress);
        // A result of -1 means no local book has this source id; otherwise the file path is kept
        // so the reader can be opened.
        long bookId = XgBookDatabase.getInstance().getBookIdBySourceId(mLibBook.getSourceId(), 0);
        if (bookId != -1) {
            mBookState = XgBookConstants.BOOK_STATE_LOCAL;
            mLocalBookFilePath = Book.getByBookId(bookId).mBookFile.getPath();
        }

        // A local copy takes precedence, since only a book still in the library state is checked
        // against the download queue.
        if (mBookState == XgBookConstants.BOOK_STATE_LIBRARY) {
            if (isInDownloadQueue(mLibBook)) {
                mBookState = XgBookConstants.BOOK_STATE_DOWNLOAD;
            }
        }

        setButtonState(mBookState);
        mOperButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.book_info_oper_button) {
            // Clicks in any other state, such as while a download is under way, are ignored.
            switch (mBookState) {
            case XgBookConstants.BOOK_STATE_LIBRARY:
                downloadBook();
                break;
            case XgBookConstants.BOOK_STATE_LOCAL:
                BookReaderActivity.openActivity(this, mLocalBookFilePath);
                break;
            default:
                break;
            }
        }
        else if (R.id.page_close == v.getId()) {
            finish();
        }
    }

    private void downloadBook() {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                String epubUrl =
                        NetworkDataProvider.getBookUrl(XgBookMetaInfoActivity.this,
                                mLibBook.getSourceId(), "");
                // The URL is stored on mLibBook whatever it is, and postAction treats null and an
                // empty string alike as a failure.
                mLibBook.setEpubUrl(epubUrl);
            }
        };

        Runnable postAction = new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(mLibBook.getEpubUrl())) {
                    setButtonState(XgBookConstants.BOOK_STATE_DOWNLOAD);
                    Intent intent = new Intent(XgBookMetaInfoActivity.this, BookDownloadService.class);
                    // The DownloadBook is built after the URL was stored on mLibBook, so it is
                    // created from a book that carries it.
                    intent.putExtra("DownloadBook", new DownloadBook(mLibBook));
                    startService(intent);
                }
                else {
                    UIUtils.showMsg(XgBookMetaInfoActivity.this, R.string.url_fetch_failed);
                }
            }
        };

        UIUtils.runWithoutMessage(this, action, postAction);
    }

    /**
     * The method scans the list with isEqualWith and stops at the first match; a null
     * mDownloadBooks counts as an empty queue.
     */
    private boolean isInDownloadQueue(LibraryBook libBook) {
        boolean isIn = false;
        if (mDownloadBooks != null) {
            for (DownloadBook downbook : mDownloadBooks) {
                if (downbook.isEqualWith(libBook)) {
                    isIn = true;
                    break;
                }
            }
        }
        return isIn;
    }
}

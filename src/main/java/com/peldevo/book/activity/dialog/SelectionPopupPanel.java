/*
 * A panel added once, hidden, at the top center of the reader's root frame. show places it by its
 * top margin and makes it visible. Each tap first reads the current view's selected text and then
 * acts on it. After every button, the selection is cleared and the activity is asked to hide the
 * panel.
 */
package com.peldevo.book.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.BookReaderHandler;
import com.peldevo.book.text.view.model.XgTextSelectionCursor;
import com.peldevo.book.view.BookContentView2;

/**
 * 选中文字后的操作面板：复制、评论、分享
 */
public class SelectionPopupPanel implements View.OnClickListener {
	private BookReaderActivity mActivity;
	private BookReaderHandler mHandler;
	private View mPanel;

	public SelectionPopupPanel(BookReaderActivity activity, FrameLayout readerRoot,
			BookReaderHandler handler) {
		mActivity = activity;
		mHandler = handler;
		mPanel = LayoutInflater.from(activity).inflate(R.layout.selection_popup_panel,
				readerRoot, false);
		mPanel.findViewById(R.id.copy).setOnClickListener(this);
		mPanel.findViewById(R.id.comment).setOnClickListener(this);
		mPanel.findViewById(R.id.share).setOnClickListener(this);
		mPanel.setVisibility(View.GONE);
		readerRoot.addView(mPanel, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * startY is the room above the selection; when the selection is at the top of the page the
	 * panel goes below it, under the right cursor.
	 */
	public void show(int startY, int endY) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPanel.getLayoutParams();
		// With startY 120 the panel sits 120 px down. With startY -1 and endY 300 it sits at 300
		// plus the cursor height, below the selection.
		params.topMargin = startY >= 0 ? startY : endY + XgTextSelectionCursor.getHeight();
		mPanel.setLayoutParams(params);
		mPanel.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		mPanel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		BookContentView2 contentView = BookContentManager.getInstance().getCurrentView();
		// Read before clearSelection runs at the end of the tap.
		String text = contentView.getSelectedText();
		switch (v.getId()) {
		case R.id.copy:
			ClipboardManager clipboard = (ClipboardManager) mActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// setText puts plain text on the system clipboard, replacing whatever was there.
			clipboard.setText(text);
			break;
		case R.id.comment:
			mHandler.showCommentDialog(text);
			break;
		case R.id.share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The subject names the book open in the reader, through the activity's mCurrentBook,
			// and the body is the selected text.
			intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(
					R.string.share_book_content, mActivity.mCurrentBook.getBookName()));
			intent.putExtra(Intent.EXTRA_TEXT, text);
			mActivity.startActivity(Intent.createChooser(intent,
					mActivity.getString(R.string.share)));
			break;
		}
		contentView.clearSelection();
		mActivity.hiddenSelectionPanel();
	}
}

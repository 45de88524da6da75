/*
 * Holds a comment box seeded with the selected text and a rating bar. Submit sends both with the
 * user and book ids, and cancel closes. setCommentInfo has to be called before submit, because the
 * ids otherwise keep their defaults. The send and the result message run through
 * UIUtils.runWithoutMessage on the activity.
 */
package com.peldevo.book.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.network.NetworkDataProvider;

/**
 * 评论选中的内容并打分
 */
public class ReadCommentDialog extends Dialog implements View.OnClickListener {
	private Activity mActivity;
	private EditText mContent;
	private RatingBar mRating;

	private String mUserId;
	private long mBookId;
	/**
	 * Result of the latest send, written by sendAction and read by updateUIAction.
	 */
	private boolean mIsSent;

	/**
	 * context must be the reader activity: the comment is sent in the background from it.
	 */
	public ReadCommentDialog(Context context, int theme) {
		super(context, theme);
		mActivity = (Activity) context;
		setContentView(R.layout.read_comment_dialog);
		mContent = (EditText) findViewById(R.id.comment_content);
		mRating = (RatingBar) findViewById(R.id.comment_rating);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * The selected text is put in the comment box, where the user can edit it.
	 */
	public void setCommentInfo(String userId, long bookSourceId, String selectedText) {
		mUserId = userId;
		mBookId = bookSourceId;
		mContent.setText(selectedText);
		mContent.setSelection(mContent.length());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			dismiss();
			return;
		}
		// Read when submit is tapped, so any edits made after setCommentInfo are sent.
		final String content = mContent.getText().toString();
		// The rating is cut to a whole number, so 3.5 stars sends 3.
		final int score = (int) mRating.getRating();
		Runnable sendAction = new Runnable() {
			@Override
			public void run() {
				mIsSent = NetworkDataProvider.sendComment(mActivity, mUserId, mBookId, content, score);
			}
		};
		Runnable updateUIAction = new Runnable() {
			@Override
			public void run() {
				// On failure the dialog stays open with the text intact, so the user can submit
				// again.
				if (mIsSent) {
					UIUtils.showMsg(mActivity, R.string.comment_success);
					dismiss();
				} else {
					UIUtils.showMsg(mActivity, R.string.comment_fail);
				}
			}
		};
		UIUtils.runWithoutMessage(mActivity, sendAction, updateUIAction);
	}
}

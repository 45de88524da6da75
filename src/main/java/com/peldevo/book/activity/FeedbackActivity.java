/*
 * Checks the trimmed text, then hands UIUtils.runWithMessage two steps with a sending message: one
 * step performs the network send and the other reports the result. The two steps pass the result
 * between them through a field.
 */
package com.peldevo.book.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldevo.book.R;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.network.NetworkDataProvider;

/**
 * Sends one feedback text and closes. FeedbackListActivity reloads its list when it resumes.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mContentET;
	/**
	 * Written by the send action and read by the post action, so it holds the result of the latest
	 * send.
	 */
	private boolean mSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		mContentET = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send_feed).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send_feed:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		// Trimmed so that an entry of only spaces counts as empty and is refused with a message
		// before any network call.
		final String content = mContentET.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			UIUtils.showMsg(this, R.string.feedback_null);
			return;
		}
		Runnable action = new Runnable() {
			@Override
			public void run() {
				mSent = NetworkDataProvider.sendFeedback(FeedbackActivity.this, content);
			}
		};
		Runnable postAction = new Runnable() {
			@Override
			public void run() {
				// On failure the text stays, so it can be sent again.
				if (mSent) {
					UIUtils.showMsg(FeedbackActivity.this, R.string.feedback_success);
					finish();
				} else {
					UIUtils.showMsg(FeedbackActivity.this, R.string.feedback_fail);
				}
			}
		};
		UIUtils.runWithMessage(this, getString(R.string.feedback_sending), action, postAction, false);
	}
}

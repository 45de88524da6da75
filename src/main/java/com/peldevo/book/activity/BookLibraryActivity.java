/*
 * Library menu screen: each of its five entries starts a different activity through the shared
 * click handler. The back key does not close the screen but asks the hosting MainTabActivity to
 * show its exit dialog.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.peldevo.book.R;

public class BookLibraryActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_library);

		findViewById(R.id.lib_search).setOnClickListener(this);
		findViewById(R.id.lib_xg).setOnClickListener(this);
		findViewById(R.id.lib_rank).setOnClickListener(this);
		findViewById(R.id.lib_mini_book).setOnClickListener(this);
		findViewById(R.id.lib_sp).setOnClickListener(this);
	}

	@Override
	public void onClick(View target) {
		// One Intent serves every entry; only its target class depends on the clicked view's id.
		Intent i = new Intent();
		switch (target.getId()) {
		case R.id.lib_search:
			i.setClass(BookLibraryActivity.this, XgSearchActivity.class);
			break;
		case R.id.lib_xg:
			i.setClass(BookLibraryActivity.this, XgLibraryActivity.class);
			break;
		case R.id.lib_rank:
			i.setClass(BookLibraryActivity.this, RanksActivity.class);
			break;
		case R.id.lib_mini_book:
			i.setClass(BookLibraryActivity.this, MiniBooksActivity.class);
			break;
		case R.id.lib_sp:
			i.setClass(BookLibraryActivity.this, SpLibraryActivity.class);
			break;
		}
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Assumes this activity runs as a child of MainTabActivity, since getParent() is cast to
		// it; returning true consumes the key so the activity is not finished.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			((MainTabActivity) getParent()).showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

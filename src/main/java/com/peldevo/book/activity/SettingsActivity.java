/*
 * Settings tab with login, sync and about entries. Sync opens the shelf directly when a user is
 * stored; otherwise it sends the user to login first and switches to the shelf once that login
 * returns RESULT_OK.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.model.UserInfo;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		findViewById(R.id.settings_login).setOnClickListener(this);
		findViewById(R.id.settings_sync).setOnClickListener(this);
		findViewById(R.id.settings_about).setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, and the tab host's exit dialog is shown instead of this tab
		// closing.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			((MainTabActivity) getParent()).showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shelf syncs once the login started from "sync" succeeds.
		if (BookShelfActivity.REQUEST_CODE_SYNCHRONIZE == requestCode && resultCode == RESULT_OK) {
			((MainTabActivity) getParent()).switchToShelf();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.settings_sync:
			// A stored UserInfo counts as logged in, so sync needs no login step.
			UserInfo userInfo = XgBookConfig.getUserInfo(this);
			if (userInfo == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				// The extra marks this login as started from sync, and the request code lets
				// onActivityResult switch to the shelf once it succeeds.
				intent.putExtra("FromSynchronize", true);
				startActivityForResult(intent, BookShelfActivity.REQUEST_CODE_SYNCHRONIZE);
			} else {
				((MainTabActivity) getParent()).switchToShelf();
			}
			break;
		case R.id.settings_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}

	}
}

/*
 * About screen that shows the installed version name and handles three taps: back closes the
 * screen, check update starts a manual upgrade check through AppUpgrade, and feedback opens the
 * feedback list.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.update.AppUpgrade;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);

		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_version,
				XgBookConfig.getCurrentVersionName(this)));
		// All three click targets share this listener, and onClick tells them apart by view id.
		findViewById(R.id.about_back).setOnClickListener(this);
		findViewById(R.id.check_update).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			break;
		case R.id.check_update:
			AppUpgrade.manualUpgrade(this);
			break;
		case R.id.feedback:
			startActivity(new Intent(this, FeedbackListActivity.class));
			break;
		default:
			break;
		}
	}
}

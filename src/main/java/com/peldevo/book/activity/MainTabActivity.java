/*
 * Hosts four tabs (shelf, collect, library, settings) in a TabHost, each tab launching its own
 * activity from an Intent. Four radio buttons act as the visible tab bar: when one becomes
 * checked, onCheckedChanged selects the tab with the matching tag. At start it warns if external
 * storage is not mounted and checks for an app upgrade when the network is connected. Child
 * screens can switch tabs or request the exit dialog; exiting deletes the cached cover page image
 * on a new thread and finishes.
 */
package com.peldevo.book.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.peldevo.book.PathConfig;
import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.dialog.AppExitDialog;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.CoverImage;
import com.peldevo.book.network.NetworkMonitor;
import com.peldevo.book.update.AppUpgrade;

import java.io.File;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, AppExitDialog.OnExitAppListener {

	/**
	 * Tags link radio buttons to tabs; each must match the tag given to buildTabSpec in onCreate.
	 */
	private static final String TAG_BOOK_SHELF = "tab_shelf";
	private static final String TAG_BOOK_COLLECT = "tab_collect";
	private static final String TAG_BOOK_LIBRARY = "tab_library";
	private static final String TAG_BOOK_SETTING = "tab_setting";

	private TabHost mTabHost;
	private AppExitDialog mExitAskDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		((RadioButton) findViewById(R.id.radio_1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_2)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_3)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_4)).setOnCheckedChangeListener(this);

		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec(TAG_BOOK_SHELF, R.string.tab_my_book, new Intent(this, BookShelfActivity.class)));
		mTabHost.addTab(buildTabSpec(TAG_BOOK_COLLECT, R.string.tab_hot_book, new Intent(this, BookCollectActivity.class)));
		mTabHost.addTab(buildTabSpec(TAG_BOOK_LIBRARY, R.string.tab_library, new Intent(this, BookLibraryActivity.class)));
		mTabHost.addTab(buildTabSpec(TAG_BOOK_SETTING, R.string.tab_more, new Intent(this, SettingsActivity.class)));
		mTabHost.setCurrentTabByTag(TAG_BOOK_SHELF);

		// Only a message is shown; start-up continues without storage.
		if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			UIUtils.showMsg(this, R.string.sdcard_status_bad);
		}

		if (NetworkMonitor.isConnected(this)) {
			AppUpgrade.checkUpgrade(MainTabActivity.this);
		}

	}

	public void switchToShelf() {
		// Tab 0 is the shelf tab, the first one added; it is selected before getCurrentActivity so
		// the cast to BookShelfActivity holds.
		mTabHost.setCurrentTab(0);
		((RadioButton) findViewById(R.id.radio_1)).setChecked(true);
		((RadioButton) findViewById(R.id.radio_4)).setChecked(false);
		((BookShelfActivity) getCurrentActivity()).syncBooks();
	}
	
	public void switchToLibrary(){
		// Index 1 is the second tab added, tagged TAG_BOOK_COLLECT, which radio_2 also selects.
		mTabHost.setCurrentTab(1);
		((RadioButton) findViewById(R.id.radio_1)).setChecked(false);
		((RadioButton) findViewById(R.id.radio_2)).setChecked(true);

	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only the newly checked button changes the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_1:
				mTabHost.setCurrentTabByTag(TAG_BOOK_SHELF);
				break;
			case R.id.radio_2:
				mTabHost.setCurrentTabByTag(TAG_BOOK_COLLECT);
				break;
			case R.id.radio_3:
				mTabHost.setCurrentTabByTag(TAG_BOOK_LIBRARY);
				break;
			case R.id.radio_4:
				mTabHost.setCurrentTabByTag(TAG_BOOK_SETTING);
				break;
			default:
				break;
			}
		}
	}

	public void showExitDialog() {
		// The dialog is built once and reused on later calls.
		if (mExitAskDialog == null) {
			mExitAskDialog = new AppExitDialog(this, R.style.FullHeightDialog);
			mExitAskDialog.setOnAppExitListener(this);
		}
		mExitAskDialog.show();
	}

	@Override
	public void onExitApp() {
		Thread thread = new Thread(new Runnable() {
			// Read when the Runnable is built, on the calling thread, before the thread starts.
			CoverImage pageItem = XgBookConfig.getCoverPageItem(MainTabActivity.this);
			public void run() {
				if (pageItem != null) {
					String dailyImagePath = pageItem.getUrl();
					File parent = new File(PathConfig.getCoverPageCache());
					FileUtils.delete(parent, new File(dailyImagePath));
				}
			}
		});
		thread.start();
		// finish() does not wait for the delete thread.
		finish();
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		// Label comes from a string resource; the Intent content makes the TabHost start that
		// activity in the tab.
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);
	}

}

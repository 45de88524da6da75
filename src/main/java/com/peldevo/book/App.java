package com.peldevo.book;

import android.app.Application;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The order matters: the manager's init reads the database and the book list file, and the
		// settings need the manager's context.
		PathConfig.init();
		new XgBookDatabase(this);
		new XgBookAppManager(this).init();
		SettingInfo.initSettingInfo(this);
	}
}

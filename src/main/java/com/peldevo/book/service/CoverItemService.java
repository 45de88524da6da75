package com.peldevo.book.service;

import android.content.Context;

import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.network.NetworkDataProvider;

/**
 * Fetches the launch screen quote and saves it; it is shown on the next launch.
 */
public class CoverItemService {

	/**
	 * Blocking; call it off the UI thread. A failed fetch keeps the saved quote.
	 */
	public static void loadCoverItem() {
		Context context = XgBookAppManager.instance().getApplicationContext();
		XgBookConfig.saveCoverItem(context, NetworkDataProvider.getCoverItem(context));
	}
}

/*
 * Stores reader settings, the user profile and a cover page in one private SharedPreferences file
 * named by CONFIG_FILE_NAME. It does this through static getters and setters. Each call opens that
 * file, and each write commits synchronously. Each typed getter supplies its own default, mostly
 * from XgBookConstants, so a fresh install reads usable values before anything is saved. Two
 * static caches hold the device id and the installed version code for the rest of the process
 * after the first lookup. Both cover paths read and write the same three COVER_PAGE keys, so
 * whichever save ran last decides what both cover getters return.
 */
package com.peldevo.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.peldevo.book.model.CoverImage;
import com.peldevo.book.model.CoverItem;
import com.peldevo.book.model.UserInfo;

public class XgBookConfig {

	private static final String CONFIG_FILE_NAME = "xg_book_config";

	public static final String VERSION_CODE = "version_code";

	public static final String SHELF_DISPLAY_MODE_KEY = "shelf_display_mode";

	public static final String SHELF_BOOK_SORTTYPE_KEY = "shelf_book_sorttype";

	public static final String LOCAL_FILE_SORTTYPE_KEY = "local_file_sorttype";

	public static final String CONTENT_DISPLAY_MODE_KEY = "content_display_mode";

	public static final String CONTENT_SCREEN_KEY = "content_screen";

	public static final String CONTENT_THEME_KEY = "content_theme";

	public static final String CONTENT_FONT_SIZE_KEY = "content_font_size";

	public static final String CONTENT_BRIGHTNESS_KEY = "content_brightness";

	public static final String CONTENT_FONT_COLOR_KEY = "content_font_color";

	public static final String CONTENT_BACKGROUND_KEY = "content_background";

	public static final String UPGRADE_TIME = "upgrade_time";

	public static final String COVER_PAGE_ID = "cover_page_id";

	public static final String COVER_PAGE_IMAGE = "cover_page_image";

	public static final String COVER_PAGE_CONTENT = "cover_page_content";

	/**
	 * Cached by getDeviceId. Null means either not yet looked up or the last lookup returned null,
	 * so a null result is fetched again on the next call.
	 */
	private static String mDeviceId = null;

	/**
	 * Cached by getCurrentVersionCode, with -1 meaning unknown. The lookup assigns only on
	 * success, so a failed lookup leaves -1 and is retried next time.
	 */
	private static int mVersionCode = -1;
	
	
	
	/**
	 * Writes id, URL and saying as three separate commits, so a reader running between them can
	 * see a mix of old and new values. A null item writes nothing and keeps the previous cover.
	 */
	public static void saveCoverPage(Context context, CoverImage pageItem)
	{
		if (pageItem != null) {
			saveStringPreference(COVER_PAGE_ID, pageItem.getId(), context);
			saveStringPreference(COVER_PAGE_IMAGE, pageItem.getUrl(), context);
			saveStringPreference(COVER_PAGE_CONTENT, pageItem.getSaying(), context);
		}
	}
	
	public static CoverImage getCoverPageItem(Context context)
	{
		CoverImage item = null;
		String id = getStringPreference(COVER_PAGE_ID, null, context);
		String pageImage = getStringPreference(COVER_PAGE_IMAGE, null, context);
		String pageContent = getStringPreference(COVER_PAGE_CONTENT, null, context);
		// The id may be absent. A cover is rebuilt only when both image URL and saying were
		// stored; otherwise null is returned.
		if (pageImage != null && pageContent != null) {
			item  = new CoverImage(id, pageImage, pageContent);
		}
		return item;
	}

	public static final String USER_NAME_KEY = "user_name";

	public static final String USER_SECTIONID_KEY = "user_sectionid";

	public static final String USER_USERID_KEY = "user_userid";

	public static final String USER_SCREENNAME_KEY = "user_screenname";

	public static final String USER_AVATAR_KEY = "user_avatar";

	/**
	 * Returns the empty string, not null, when no user is stored; the two getters below do the
	 * same.
	 */
	public static String getUserName(Context context){
		return getStringPreference(USER_NAME_KEY, "", context);
	}
	
	public static String getUserId(Context context){
		return getStringPreference(USER_USERID_KEY, "", context);
	}
	
	public static String getUserScreenName(Context context){
		return getStringPreference(USER_SCREENNAME_KEY, "", context);
	}
	
	public static UserInfo getUserInfo(Context context){
		UserInfo userInfo = null;
		
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		
		// The section id alone decides whether a profile exists. If it is missing or empty, the
		// method returns null even when the other user keys hold values.
		String sectionid = pref.getString(USER_SECTIONID_KEY, null);
		if (!TextUtils.isEmpty(sectionid)){
			userInfo = new UserInfo();
			userInfo.setSectionId(sectionid);
			userInfo.setUserId(pref.getString(USER_USERID_KEY, ""));
			userInfo.setUserName(pref.getString(USER_NAME_KEY, ""));
			userInfo.setScreenName(pref.getString(USER_SCREENNAME_KEY, ""));
			userInfo.setAvatar(pref.getString(USER_AVATAR_KEY, ""));
		}
		
		return userInfo;
	}
	
	/**
	 * All five fields go through one editor and one commit, so readers never see a half-written
	 * profile. userInfo must not be null.
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo){
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		
		Editor editor = pref.edit();
		editor.putString(USER_NAME_KEY, userInfo.getUserName());
		editor.putString(USER_SECTIONID_KEY, userInfo.getSectionId());
		editor.putString(USER_USERID_KEY, userInfo.getUserId());
		editor.putString(USER_SCREENNAME_KEY, userInfo.getScreenName());
		editor.putString(USER_AVATAR_KEY, userInfo.getAvatar());
		
		editor.commit();
	}
	
	/**
	 * Removing the section id is what makes getUserInfo return null afterwards. The other four
	 * keys are cleared in the same commit.
	 */
	public static void removeUserInfo(Context context){
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		
		Editor editor = pref.edit();
		editor.remove(USER_NAME_KEY);
		editor.remove(USER_SECTIONID_KEY);
		editor.remove(USER_USERID_KEY);
		editor.remove(USER_SCREENNAME_KEY);
		editor.remove(USER_AVATAR_KEY);
		editor.commit();
	}
	
	/**
	 * The first call queries the telephony service through the application context and caches the
	 * answer. Later calls return the cache and ignore the context argument.
	 */
	public static String getDeviceId(Context context) {
		if (mDeviceId != null) {
			return mDeviceId;
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			mDeviceId = tm.getDeviceId();
			return mDeviceId;
		}
	}

	/**
	 * Returns -1 when nothing was saved, the same sentinel getCurrentVersionCode uses for an
	 * unknown version.
	 */
	public static int getSavedVersionCode(Context context) {
		return getIntPreference(VERSION_CODE, -1, context);
	}

	public static void saveVersionCode(int versionCode, Context context) {
		saveIntPreference(VERSION_CODE, versionCode, context);
	}

	public static int getCurrentVersionCode(Context context) {
		if (mVersionCode != -1) {
			return mVersionCode;
		} else {
			Context appContext = context.getApplicationContext();
			// Any failure, including a missing package, is swallowed and leaves mVersionCode at
			// -1.
			try {
				PackageManager packageManager = appContext
						.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(
						appContext.getPackageName(), 0);
				mVersionCode = packageInfo.versionCode;
			} catch (Exception e) {
			}
			return mVersionCode;
		}
	}
	
	/**
	 * Not cached. Returns the empty string if the package lookup throws NameNotFoundException.
	 */
	public static String getCurrentVersionName(Context context) {
		String versionName = "";
		Context appContext = context.getApplicationContext();
		PackageManager pm = appContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(appContext.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static void saveShelfDisplayMode(Context context, int displayMode) {
		saveIntPreference(SHELF_DISPLAY_MODE_KEY, displayMode, context);
	}

	/**
	 * Falls back to SHELF_LIST_STANDARD (10) when no mode was saved.
	 */
	public static int getShelfDisplayMode(Context context) {
		return getIntPreference(SHELF_DISPLAY_MODE_KEY,
				XgBookConstants.SHELF_LIST_STANDARD, context);
	}

	public static void saveBookSortType(Context context, int sortType) {
		saveIntPreference(SHELF_BOOK_SORTTYPE_KEY, sortType, context);
	}

	/**
	 * Falls back to BookSortType.ACCESS_TIME (1); the byte constant widens to int.
	 */
	public static int getBookSortType(Context context) {
		return getIntPreference(SHELF_BOOK_SORTTYPE_KEY,
				XgBookConstants.BookSortType.ACCESS_TIME, context);
	}

	public static void saveLocalfileSortType(Context context, int sortType) {
		saveIntPreference(LOCAL_FILE_SORTTYPE_KEY, sortType, context);
	}

	public static int getLocalfileSortType(Context context) {
		return getIntPreference(LOCAL_FILE_SORTTYPE_KEY,
				XgBookConstants.SORT_FILE_NAME, context);
	}

	public static void saveContentDisplayMode(Context context, int displayMode) {
		saveIntPreference(CONTENT_DISPLAY_MODE_KEY, displayMode, context);
	}

	public static int getContentDisplayMode(Context context) {
		return getIntPreference(CONTENT_DISPLAY_MODE_KEY,
				XgBookConstants.DISPLAY_MODE_DAY, context);
	}

	public static void saveContentScreenLock(Context context, int lock) {
		saveIntPreference(CONTENT_SCREEN_KEY, lock, context);
	}

	public static int getContentScreenLock(Context context) {
		return getIntPreference(CONTENT_SCREEN_KEY,
				XgBookConstants.DISPLAY_MODE_DAY, context);
	}

	/**
	 * Stores the resource name, not its int id, because generated ids can change between builds
	 * while names stay the same. theme must be a real resource id, or getResourceName throws.
	 */
	public static void saveContentTheme(Context context, int theme) {
		String themeName = context.getResources().getResourceName(theme);
		saveStringPreference(CONTENT_THEME_KEY, themeName, context);
	}

	public static int getContentTheme(Context context) {
		// A saved value is a fully qualified name of the form package:type/entry, which
		// getIdentifier resolves as is. The default is a bare entry name, looked up as a drawable
		// in this package. An unknown name yields 0.
		String themeName = getStringPreference(CONTENT_THEME_KEY, "readbg_00",
				context);
		return context.getResources().getIdentifier(themeName,
				"drawable", context.getPackageName());
	}

	public static void saveContentFontSize(Context context, int fontSize) {
		saveIntPreference(CONTENT_FONT_SIZE_KEY, fontSize, context);
	}

	/**
	 * Values come back as saved; FONT_SIZE_MIN and FONT_SIZE_MAX are not applied here.
	 */
	public static int getContentFontSize(Context context) {
		return getIntPreference(CONTENT_FONT_SIZE_KEY,
				XgBookConstants.FONT_SIZE_DEFAULT, context);
	}

	public static void saveContentBrightness(Context context, int brightness) {
		saveIntPreference(CONTENT_BRIGHTNESS_KEY, brightness, context);
	}

	public static int getContentBrightness(Context context) {
		return getIntPreference(CONTENT_BRIGHTNESS_KEY,
				XgBookConstants.BRIGHTNESS_DEFAULT, context);
	}

	public static void saveContentFontColor(Context context, int fontColor) {
		saveIntPreference(CONTENT_FONT_COLOR_KEY, fontColor, context);
	}

	public static int getContentFontColor(Context context) {
		// Falls back to opaque black as an ARGB int.
		return getIntPreference(CONTENT_FONT_COLOR_KEY, Color.BLACK, context);
	}

	/**
	 * Shared write path for all int settings. It opens the file on every call and commits on the
	 * calling thread, returning only after the disk write.
	 */
	public static void saveIntPreference(String keyName, int value,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(keyName, value);
		editor.commit();
	}

	public static int getIntPreference(String keyName, int defaultValue,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		// getInt throws ClassCastException if the key holds a value of another type, so each key
		// must keep one type.
		return pref.getInt(keyName, defaultValue);
	}

	/**
	 * Private, so string values are written only through this class's own save methods.
	 */
	private static void saveStringPreference(String keyName, String value,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(keyName, value);
		editor.commit();
	}

	public static String getStringPreference(String keyName, String defaultValue,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(keyName, defaultValue);
	}

	/**
	 * Always writes under UPGRADE_TIME. getUpgradeTime reads whatever key it is given, so pass
	 * UPGRADE_TIME to read this value back.
	 */
	public static void saveUpgradeTime(long time, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong(UPGRADE_TIME, time);
		editor.commit();
	}

	public static long getUpgradeTime(String keyName, long defaultValue,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getLong(keyName, defaultValue);
	}
	
	public static CoverItem getCoverItem(Context context) {
		CoverItem item = null;
		
		String id = getStringPreference(COVER_PAGE_ID, null, context);
		
		String content =  getStringPreference(COVER_PAGE_CONTENT, null, context);
		// COVER_PAGE_IMAGE carries the author in this pairing with saveCoverItem, the same key
		// saveCoverPage fills with an image URL.
		String author =  getStringPreference(COVER_PAGE_IMAGE, null, context);
		
		// Only the id is required; content and author may come back null.
		if (id != null) {
			item  = new CoverItem(id, content, author);
		}

		return item;
	}
	
	public static void saveCoverItem(Context context, CoverItem item) {
		if (item != null) {
			saveStringPreference(COVER_PAGE_ID, item.getId(), context);
			saveStringPreference(COVER_PAGE_IMAGE, item.getAuthor(), context);
			saveStringPreference(COVER_PAGE_CONTENT, item.getContent(), context);
		}
	}
}

/*
 * Keeps the reader and shelf settings in static fields so the whole app can read them.
 * initSettingInfo loads the fields from XgBookConfig, other code changes them, and saveSettingInfo
 * writes them back. contentTextColor is handled differently: it comes from a colour resource and
 * is never saved. It is black until initSettingInfo runs, and any change to it is replaced on the
 * next init.
 */
package com.peldevo.book;

import android.content.Context;
import android.graphics.Color;

public class SettingInfo {
	public static int contentFontSize;	
	public static int contentBrightness;
	public static int contentTheme;
	/**
	 * Default used until initSettingInfo replaces it with the resource colour.
	 */
	public static int contentTextColor = Color.BLACK;
	
	public static int contentScreenLock;
	public static int contentMode;
	
	public static int shelfDisplayMode;
	
	public static int bookSortType;
	
	public static int localfileSortType;
	
	public static void initSettingInfo(Context context){
		
		contentFontSize = XgBookConfig.getContentFontSize(context);	
		
		contentBrightness = XgBookConfig.getContentBrightness(context);		
		
		contentTheme = XgBookConfig.getContentTheme(context);
		
		// Read from resources, not from XgBookConfig, which is why saveSettingInfo has no matching
		// write.
		contentTextColor = context.getResources().getColor(R.color.book_content_text_color);
		
		contentScreenLock = XgBookConfig.getContentScreenLock(context);
		
		contentMode = XgBookConfig.getContentDisplayMode(context);
		
		shelfDisplayMode = XgBookConfig.getShelfDisplayMode(context);
		
		bookSortType = XgBookConfig.getBookSortType(context);
		
		localfileSortType = XgBookConfig.getLocalfileSortType(context);
	}
	
	public static void saveSettingInfo(Context context){
		XgBookConfig.saveContentFontSize(context, contentFontSize);
		
		XgBookConfig.saveContentBrightness(context, contentBrightness);
		
		XgBookConfig.saveContentTheme(context, contentTheme);
		
		XgBookConfig.saveContentScreenLock(context, contentScreenLock);
		
		XgBookConfig.saveContentDisplayMode(context, contentMode);
		
		XgBookConfig.saveShelfDisplayMode(context, shelfDisplayMode);
		
		XgBookConfig.saveBookSortType(context,bookSortType);
		
		XgBookConfig.saveLocalfileSortType(context,localfileSortType);
	}
}

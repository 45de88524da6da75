/*
 * Builds the app's storage paths under a PeldeVoBook folder on external storage and creates the
 * folders at start-up. getRootDirectory returns null when storage isn't mounted, and init then
 * creates nothing. The other path getters don't check mounting; they append their names to the
 * root as it stands.
 */
package com.peldevo.book;

import android.os.Environment;

import java.io.File;

public class PathConfig {
	public static void init(){
		if(getRootDirectory() != null){
			mkDirs(getBookCoverDirectory());
			mkDirs(cacheDirectory());
			mkDirs(getBookDirectory());
			mkDirs(getImageCache());
			mkDirs(getCoverPageCache());
			mkDirs(getLibBookCoverCache());
		}
	}
	
	public static String getRootDirectory(){
		// The trailing slash lets the other getters append subfolder names directly.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory() + "/PeldeVoBook/" : null;
	}
	
	/**
	 * Unlike the root, this returns the storage path itself with no trailing slash.
	 */
	public static String getSDCardDirectory(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory().getPath() : null;
	}
	
	public static String getBookListPath(){
		return getRootDirectory() + "booklist.obj";
	}
	
	public static String cacheDirectory(){//cache
		return getRootDirectory() + "cache/";
	}
	
	public static String getBookCoverDirectory(){
		return getRootDirectory() + "cover/";
	}
	
	public static String getBookDirectory(){
		return getRootDirectory() + "books/";
	}
	
	public static String getImageCache(){
		return getRootDirectory() + "images/";
	}
	
	/**
	 * Both cover caches sit inside images/.
	 */
	public static String getCoverPageCache(){
		return getImageCache() + "coverpage/";
	}
	
	public static String getLibBookCoverCache(){
		return getImageCache() + "libbookcover/";
	}
	
	/**
	 * Creates any missing parent folders as well; a path that already exists is left alone.
	 */
	public static void mkDirs(String path){
		File dir = new File(path);
		if(!dir.exists())
			dir.mkdirs();	
	}
	
}

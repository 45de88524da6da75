/*
 * Holds the library state: a map of database books keyed by id, and an ordered shelf list of
 * wrappers, each holding one book id or a folder of ids. The shelf list is saved by serializing it
 * to booklist.obj. init loads both and then removes shelf entries whose books are not in the map,
 * so initBookList has to run before cleanBookList. Adding and deleting books update the map and
 * the list together and then save the list. The class also tracks the current activity, the
 * battery level and the screen metrics, and keeps the last constructed instance in a static field.
 */
package com.peldevo.book;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.peldevo.book.core.filesystem.AndroidAssetsFile;
import com.peldevo.book.core.filesystem.XgResourceFile;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class XgBookAppManager {
	/**
	 * Set by the constructor; instance() returns null until a manager has been built.
	 */
	private static XgBookAppManager mAppManager;
	
	private Application mApplication;
	private int mBatteryLevel;
	public final HashMap<Long, Book> mBookMap = new HashMap<Long, Book>();
	/**
	 * Shelf order; stays null until initBookList runs.
	 */
	public ArrayList<BookWrapper> BookWrapperList = null;
	
	private Activity mCurrentActivity;

	public XgBookAppManager(Application application) {
        mApplication = application;
        mAppManager = this;
    }	
	
	public static XgBookAppManager instance(){
		return mAppManager;
	}
	
	public void init(){
		initBookList();
		
		cleanBookList();
	}
	
	/**
	 * Adds the database books to the map without clearing it first. The shelf list is read from
	 * file only when it is null or empty. If that read returns null, a new list with one wrapper
	 * per mapped book, in map iteration order, is built and saved.
	 */
	public void initBookList(){
		List<Book> books = XgBookDatabase.getInstance().loadBooks();
		for (Book book : books) {
            mBookMap.put(book.getId(), book);
        }
		if(BookWrapperList == null || BookWrapperList.size() == 0){
			BookWrapperList = (ArrayList<BookWrapper>) FileUtils.unserializeObject(PathConfig.getBookListPath());
			if (BookWrapperList == null) {
				BookWrapperList = new ArrayList<BookWrapper>();
				for(long id : mBookMap.keySet()){
					BookWrapperList.add(new BookWrapper(id, null));
				}
				saveBookList();
			}
		}
	}
	
	public void saveBookList(){
		FileUtils.serializeObject(PathConfig.getBookListPath(), BookWrapperList);
	}
	
	/**
	 * Rebuilds the map from the database alone; the shelf list is not touched.
	 */
	public void refreshBookList(){
		List<Book> books = XgBookDatabase.getInstance().loadBooks();
		mBookMap.clear();
		for (Book book : books) {
            mBookMap.put(book.getId(), book);
        }
	}
	
	/**
	 * Needs BookWrapperList to be non-null. Inside each folder it removes child ids missing from
	 * the map, then removes the folder if getWrapperSize reports zero. Single-book wrappers with a
	 * missing id are removed. The list is not saved here.
	 */
	public void cleanBookList(){
		Iterator<BookWrapper> wrapperIterator = BookWrapperList.iterator();
		while(wrapperIterator.hasNext()){
			BookWrapper bookWrapper = wrapperIterator.next();
			if(bookWrapper.isFolder()){
				List<Long> idList = bookWrapper.child();
				Iterator<Long> iter = idList.iterator();
				while(iter.hasNext()){
					long id = iter.next();
					if(mBookMap.get(id) == null){
						iter.remove();
					}
				}
				if(bookWrapper.getWrapperSize() == 0){
					wrapperIterator.remove();
				}
			}else{
				if(mBookMap.get(bookWrapper.getBookId()) == null){
					wrapperIterator.remove();
				}
			}
		}
	}
	
	/**
	 * Adds the book to the map, puts a new wrapper at the front of the shelf and saves. No check
	 * is made for an existing wrapper with the same id.
	 */
	public synchronized void addBookToBookList(Book book){
		mBookMap.put(book.getId(), book);
		BookWrapperList.add(0, new BookWrapper(book.getId(), null));
    	saveBookList();
	}
	
	/**
	 * Removes the id from the map and the first matching child in each folder, dropping folders
	 * left empty. It also removes every single-book wrapper with that id, then saves.
	 */
	public synchronized void deleteBookFromBookList(long id){
		mBookMap.remove(id);
		Iterator<BookWrapper> wrapperIterator = BookWrapperList.iterator();
		while(wrapperIterator.hasNext()){
			BookWrapper bookWrapper = wrapperIterator.next();
			if(bookWrapper.isFolder()){
				List<Long> idList = bookWrapper.child();
				Iterator<Long> iter = idList.iterator();
				while(iter.hasNext()){
					long childId = iter.next();
					if(id == childId){
						iter.remove();
						break;
					}
				}
				if(idList.isEmpty()){
					wrapperIterator.remove();
				}
			}else{
				if(id == bookWrapper.getBookId()){
					wrapperIterator.remove();
				}
			}
		}
		saveBookList();
	}

	public Context getApplicationContext(){
		return mApplication == null?null:mApplication.getApplicationContext();
	}

	/**
	 * The cast requires the application class to be App.
	 */
	public static App getXgBookApplication(Context context) {
        return (App)context.getApplicationContext();
    }

	/**
	 * A null activity clears the current one, the same activity changes nothing, and any other
	 * activity replaces it.
	 */
	public void enterActivity(Activity activity) {
        if (activity == null) {
            mCurrentActivity = activity;
        } else if (mCurrentActivity == activity) {
            return;
        } else {
            mCurrentActivity = activity;
        }
    }
    
    public void leaveActivity() {
        mCurrentActivity = null;
    }
    
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public XgResourceFile createResourceFile(String localPath) {
        return new AndroidAssetsFile(mApplication, localPath);
    }
    
    public XgResourceFile createResourceFile(XgResourceFile parent, String childName) {
        return new AndroidAssetsFile(mApplication, (AndroidAssetsFile)parent, childName);
    }
    
    public float getScreenDensity()
    {
    	DisplayMetrics dm = mApplication.getResources().getDisplayMetrics(); 
    	return dm.density; 
    }
    
    /**
     * Multiplies the density by DENSITY_DEFAULT (160) and truncates the result; a density of 1.5
     * gives 240.
     */
    public int getDisplayDPI(){
    	DisplayMetrics dm = mApplication.getResources().getDisplayMetrics(); 
    	return (int)(dm.density * DisplayMetrics.DENSITY_DEFAULT);
    }
    
    public int getScreenHeight(){
    	DisplayMetrics dm = mApplication.getResources().getDisplayMetrics(); 
    	return dm.heightPixels; 
    }
    
    public void setBatteryLevel(int batteryLevel) {
    	mBatteryLevel = batteryLevel;
    }
    
    public int getBatteryLevel() {
    	return mBatteryLevel;
    }
    
    /**
     * Uses the external cache directory when storage is mounted and one is returned, otherwise the
     * internal cache directory, and appends the name. The directory itself is not created.
     */
    public static File getCacheDir(Context context,String uniqueName){
        File externalCache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())? context.getExternalCacheDir(): null;
        String cachePath = externalCache != null? externalCache.getPath(): context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
	}
}

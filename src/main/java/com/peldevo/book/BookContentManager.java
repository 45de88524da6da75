/*
 * Loads a book chosen by path into a BookModel on a background task and shows it in the reader's
 * content view, at its saved position or at the start. A static field holds the most recently
 * constructed manager for getInstance, and clear resets it along with every other field.
 * initReadWindow parses the book afresh when there is no usable saved position or cache file;
 * otherwise it rebuilds the text model from the cache. Both routes end in openBook, which binds
 * the model's text to the view and repaints the widget. setActivity must be called before
 * initReadWindow, because the activity is cast to BookReaderActivity and used for messages, the
 * widget lookup and finishing.
 */
package com.peldevo.book;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.IReaderListener;
import com.peldevo.book.cache.BookPosition;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.format.oeb.OEBBookReader;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookModel;
import com.peldevo.book.model.TOCReference;
import com.peldevo.book.text.model.XgTextPlainModel;
import com.peldevo.book.text.view.model.XgTextFixedPosition;
import com.peldevo.book.text.view.model.XgTextPosition;
import com.peldevo.book.view.BookContentView2;
import com.peldevo.book.view.BookContentWidget2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookContentManager {
	/**
	 * Each constructor call overwrites this and clear sets it to null, so getInstance returns the
	 * latest manager or null.
	 */
	private static BookContentManager mBookContentManager;
	
	public BookModel mBookModel;

	private Activity mActivity;

	private BookContentWidget2 mWidget;
	

	/**
	 * Becomes true only in openBook, after a model is bound and positioned; initReadView and clear
	 * set it back to false.
	 */
	public boolean isOpenFinished = false;

	/**
	 * Bound to the looper of the thread that builds the manager. Message 1 turns the reader's
	 * progress indicator back on after parsing; 0 and any other value are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				BookReaderActivity.mReaderHandler.setProgressVisible( true );
				break;
				
			case 0:
			default:
				break;
			}
		}
	};

	private BookContentView2 mContentView = null;
	
	public BookContentManager() {
		mBookContentManager = this;
	}
	
	public static BookContentManager getInstance(){
		return mBookContentManager;
	}
	
	/**
	 * Starts from a new, empty content view, so any previously opened book is no longer shown.
	 */
	public void initReadView(){
		mContentView = new BookContentView2();
		setView(mContentView);
		
		isOpenFinished = false;
	}
	
	/**
	 * A null view changes nothing. If the widget can't be found yet, the view is stored but the
	 * widget is not reset or repainted.
	 */
	public void setView(BookContentView2 view){
		
		if( view != null ){
			mContentView = view;
			
			final BookContentWidget2 widget = getWidget();
			
			if(widget == null){
				return;
			}
			widget.reset();
			
			widget.repaint();
		}
	}
	
	/**
	 * If no Book can be built for the file, shows a failure message and finishes the activity.
	 * Otherwise loadBook runs with a loading message, followed by afterLoad.
	 */
	public void initReadWindow(final String pathName){
		final Book book = Book.getByFile(XgFile.createXgFile(pathName));

		if(book == null){
			UIUtils.showMsg(getActivity(), getActivity().getString(R.string.open_book_fail));
			getActivity().finish();
		}else{
			final long bookId = book.getId();
			getActivity().mCurrentBook = book;
			final String extension = book.mBookFile.getExtension();
			final Runnable loadBook = new Runnable(){
				public void run(){
					analyticBook(book.getBookName());

					BookPosition bookPosition = XgBookDatabase.getInstance().getBookPosition(bookId);
					File file;
					// The cache marker depends on the format and sits in the book's folder under
					// the cache directory; for example, book id 7 as txt gives cache/7/book.info.
					if (extension.equalsIgnoreCase("txt")){
						file = new File(PathConfig.cacheDirectory() + bookId + "/book.info");
					}else{
						file = new File(PathConfig.cacheDirectory() + bookId + "/catalog.json");
					}
					
					// A full parse is needed when no position is stored, when the stored position
					// records no paragraphs, or when the marker file is missing.
					if (bookPosition == null || 
						bookPosition.paragraphNumbers <= 0 ||
						!file.exists()){
						// A marker file without a usable position is treated as a stale cache, so
						// the whole book folder is deleted before parsing again.
						if(file.exists()){
							File dire = new File(PathConfig.cacheDirectory() + book.getId() + "/");
							FileUtils.delete(dire);
						}
						
						
						// Text files get their model from createModelInfo and open at the very
						// start straight away.
						if (extension.equalsIgnoreCase("txt")){
								mBookModel = BookModel.createModelInfo(book, null);
								openBook(new XgTextFixedPosition(0, 0, 0));
						}else{
						
							// Progress visibility is turned off during parsing; message 1 turns it
							// back on once parsing ends.
							BookReaderActivity.mReaderHandler.setProgressVisible( false);
							// onBookStartDisplay opens mBookModel, so it is set before the book is read.
							mBookModel = BookModel.createBookModel(book);
							// The listener opens the book at the start when display can begin. At
							// the end of parsing it posts message 1, so the progress call runs on
							// the handler's thread and not on the caller's.
							mBookModel = BookModel.readModelContent(mBookModel, new IReaderListener(){

								@Override
								public void onBookStartDisplay() {
									openBook(new XgTextFixedPosition(0, 0, 0));
								}

								@Override
								public void onBookParseFinished() {
									mHandler.sendEmptyMessage(1);
									
								}
								
							});
						}
					}else{					
						// Reopen path: a bare model is filled from the cache, and the book is not
						// parsed again.
						mBookModel = BookModel.createBookModel(book);
						// The catalog is built only while parsing, so a reopen reads the one saved then.
						Object catalog = FileUtils.unserializeObject(PathConfig.cacheDirectory() + bookId + "/catalog.json");
						// A null result leaves the catalog exactly as createBookModel made it.
						if (catalog != null) {
							mBookModel.catalog.addAll((ArrayList<TOCReference>) catalog);
						}
						// The cache keeps the text only, so the pictures are found again in the book's file.
						if (!extension.equalsIgnoreCase("txt")) {
							new OEBBookReader(book.mBookFile).readImages(mBookModel);
						}
						// The text model reads the cached text from the book's cache folder. It
						// uses the saved array size and paragraph count, and the model's image map
						// for pictures.
						mBookModel.textModel = new XgTextPlainModel(bookId, book.getLanguage(), 65536,
								PathConfig.cacheDirectory() + book.getId() + "/", "cache", bookPosition.arraySize,bookPosition.paragraphNumbers, mBookModel.imageMap);
						
						// Resumes at the saved paragraph, element and character indexes.
						openBook(new XgTextFixedPosition(bookPosition.paragraphIndex, bookPosition.elementIndex, bookPosition.charIndex));
					}
				}
			};
			
			// Runs after loadBook. It repaints the widget and finishes the activity if no model
			// was built.
			final Runnable afterLoad = new Runnable(){
				public void run(){
					getWidget().repaint();
					if (mBookModel == null){
						getActivity().finish();
					}
				}
			};
			
			UIUtils.runWithMessage(mActivity, mActivity.getString(R.string.loading), loadBook, afterLoad, false);
		}
	}
	
	/**
	 * With no model, only the repaint happens and isOpenFinished stays as it was. Otherwise the
	 * view gets the model's text and moves to the position, and it is set again so the widget
	 * resets and repaints.
	 */
	public void openBook(XgTextPosition position){
		
		if (mBookModel != null){
			mContentView.setModel(mBookModel.textModel);
			
			mContentView.gotoPosition(position);
			isOpenFinished = true;
			setView(mContentView);
		}

		getWidget().repaint();
	}
	
	/**
	 * Logs a BOOK_READ event with the book name and the current time formatted as yyyy-MM-dd
	 * HH:mm:ss. A null name logs nothing.
	 */
	private void analyticBook(String bookName) {
		if (bookName == null)
			return ;
		
		String formatType = "yyyy-MM-dd HH:mm:ss";
		Map<String, String> event = new HashMap<String, String>();
		event.put("NAME", bookName);
		event.put("TIME", CommonUtils.timeConvert(System.currentTimeMillis(), formatType));
		
		
		FlurryAgent.logEvent("BOOK_READ", event);
	}

	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * The cast requires the stored activity to be a BookReaderActivity or null.
	 */
	public BookReaderActivity getActivity(){
		return (BookReaderActivity) mActivity;
	}
	
	public void setWidget(BookContentWidget2 widget){
		mWidget = widget;
	}
	
	/**
	 * The first call after an activity is set looks the widget up by its id; later calls reuse the
	 * cached widget.
	 */
	public BookContentWidget2 getWidget(){
		if(mWidget == null && mActivity != null){
			mWidget = (BookContentWidget2) mActivity.findViewById(R.id.reader_content_view);
		}
		
		return mWidget;
	}
	
	public BookContentView2 getCurrentView() {
		return mContentView;
	}

	public void showBookContentView() {
		setView(mContentView);
	}

	//release
	public void clear() {
		// Drops every reference, the static instance included, so getInstance returns null until a
		// new manager is constructed.
		mBookModel = null;
		mActivity = null;
		mWidget = null;
		mContentView = null;
		isOpenFinished = false;
		mBookContentManager = null;
	}
	
}

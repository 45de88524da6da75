/*
 * Lets the user browse the external storage directory tree, or scan a folder for book files, and
 * put each file on the shelf or take it off. Three view modes share one screen. The tree list
 * shows the children of the current XgFileTree, while the scanning and scan-result modes show
 * mScanFiles in a second list. A SmartScanTask walks the folder while mIsScanning is true and
 * hands each match to the UI thread, and during a scan the sort button acts as a stop button.
 * Adding or removing a book goes through UIUtils.runWithMessage with an action and a follow-up
 * that refreshes whichever adapter is current.
 */
package com.peldevo.book.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.PathConfig;
import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.activity.adapter.LocalBookAdapter;
import com.peldevo.book.activity.adapter.LocalFileAdapter;
import com.peldevo.book.activity.adapter.LocalFileTreeAdapter;
import com.peldevo.book.activity.dialog.LocalfileSortDialog;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.core.util.XgFileTree;
import com.peldevo.book.model.Book;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocalFileActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * setViewMode switches on these modes. setScanStatus reads the current mode to decide what the
	 * scan button does: start a scan from the tree, go back to the tree from the results, or only
	 * show a message while a scan is running.
	 */
	private final static int VIEW_MODE_FILETREE = 0;
	private final static int VIEW_MODE_SCAN_RESULT = 1;
	private final static int VIEW_MODE_SCANNING = 2;
	
	private int mViewMode;

	/**
	 * Directory shown in the tree list and the root of any new scan. Only openTree and onCreate
	 * set it, and it stays null when storage is not mounted; in that case the scan and sort
	 * buttons are disabled.
	 */
	private XgFileTree mCurrentTree;

	private TextView mTitleTextView;
	private TextView mTreeTitleView;
	private LinearLayout mHeaderText;

	private TextView mSortButton;
	private TextView mSmartScanButton;
	private LocalfileSortDialog mSortDialog;

	private ListView mFileTreeListView;
	private XgFileTree mRootTree;
	private LocalFileTreeAdapter mFileTreeAdapter;

	private ListView mScanFileListView;
	/**
	 * Shared by every LocalFileAdapter that setViewMode builds and by the scan-item click handler.
	 * New matches are inserted at index 0. The list is cleared only on return to tree mode, so a
	 * scan started from the tree begins empty.
	 */
	private ArrayList<File> mScanFiles = new ArrayList<File>();
	private LocalFileAdapter mScanFileAdapter;

	/**
	 * Always the adapter of the visible list. The isContain check and the shelf add and delete all
	 * go through it.
	 */
	private LocalBookAdapter mCurrentAdapter;
	
	/**
	 * Number of matches shown on the scan button. It is reset to 0 together with mScanFiles in
	 * tree mode.
	 */
	private int mScanResultNum = 0;
	/**
	 * fileScan reads this flag on the task's worker thread, and the UI thread writes it. Clearing
	 * it stops the walk before the next directory entry.
	 */
	private boolean mIsScanning = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.localfile_trees);

		mTitleTextView = (TextView) findViewById(R.id.localfile_title_text);
		mTreeTitleView = (TextView) findViewById(R.id.tree_title);
		findViewById(R.id.localfile_shelf).setOnClickListener(this);
		mSmartScanButton = (TextView) findViewById(R.id.smart_scan);
		mSmartScanButton.setOnClickListener(this);
		mSortButton = (TextView) findViewById(R.id.file_sort);
		mSortButton.setOnClickListener(this);

		mFileTreeListView = (ListView) findViewById(R.id.localfile_tree_list);
		mFileTreeListView.setDivider(UIUtils.getRepeatImage(this, R.drawable.global_divider));
		mHeaderText = (LinearLayout) findViewById(R.id.list_header);
		mHeaderText.setOnClickListener(mTreeHeaderClickListener);
		mFileTreeAdapter = new LocalFileTreeAdapter(this, null);
		mFileTreeListView.setAdapter(mFileTreeAdapter);
		mFileTreeListView.setOnItemClickListener(mOnFileItemClickListener);
		
		mScanFileListView = (ListView) findViewById(R.id.scan_file_list);
		mScanFileListView.setDivider(UIUtils.getRepeatImage(this, R.drawable.global_divider));
		mScanFileListView.setOnItemClickListener(mOnScanItemClickListener);
		
		mViewMode = VIEW_MODE_FILETREE;
		mCurrentAdapter = mFileTreeAdapter;
		
		// Browsing starts only when external storage is mounted. Otherwise both lists stay empty
		// and scanning and sorting are disabled.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			mRootTree = new XgFileTree(null, XgFile.createXgFile(PathConfig.getSDCardDirectory()));
			mCurrentTree = mRootTree;
			openTree(mCurrentTree);
			mSmartScanButton.setEnabled(true);
			mSortButton.setEnabled(true);
		}
		else{
			UIUtils.showMsg(this, R.string.sdcard_status_bad);
			mSmartScanButton.setEnabled(false);
			mSortButton.setEnabled(false);
		}
		
	}
	
	/**
	 * Each mode sets the title and button labels and chooses which list is visible. Example: a
	 * scan finds 3 files, so result mode shows "3" on the scan button. Tapping it calls
	 * setViewMode(VIEW_MODE_FILETREE), which resets the count to 0, clears the list and shows the
	 * tree again.
	 */
	public void setViewMode(int viewMode){
		mViewMode  = viewMode;
		switch(viewMode){
		case VIEW_MODE_FILETREE:
			mScanResultNum = 0;
			mScanFiles.clear();
			mTitleTextView.setText(R.string.local_file);
			mSmartScanButton.setText(R.string.smart_scan);
			mFileTreeListView.setVisibility(View.VISIBLE);
			mScanFileListView.setVisibility(View.GONE);
			mCurrentAdapter = mFileTreeAdapter;
			break;
		case VIEW_MODE_SCAN_RESULT:
			mIsScanning = false;
			mTreeTitleView.setText(mCurrentTree.getTreeTitle());
			mSmartScanButton.setText(String.valueOf(mScanResultNum));
			mSortButton.setText(R.string.sort);
			mScanFileListView.setVisibility(View.VISIBLE);
			mFileTreeListView.setVisibility(View.GONE);
			// Each scan mode builds a fresh adapter over the same mScanFiles list. Progress
			// updates add fileScan's finds to that list and notify the adapter.
			mScanFileAdapter = new LocalFileAdapter(this, mScanFiles);
			mScanFileListView.setAdapter(mScanFileAdapter);
			mCurrentAdapter = mScanFileAdapter;
			break;
		case VIEW_MODE_SCANNING:
			mIsScanning = true;
			mSmartScanButton.setText(String.valueOf(mScanResultNum));
			// While a scan runs, the sort button reads as stop, and onClick uses mIsScanning to
			// treat a tap on it as a stop request.
			mSortButton.setText(R.string.stop);
			mScanFileListView.setVisibility(View.VISIBLE);
			mFileTreeListView.setVisibility(View.GONE);
			mScanFileAdapter = new LocalFileAdapter(this, mScanFiles);
			mScanFileListView.setAdapter(mScanFileAdapter);
			mCurrentAdapter = mScanFileAdapter;
			break;
		}
	}

	private View.OnClickListener mTreeHeaderClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Moves up one level. The header hides once the parent is the root (its own Parent is
			// null), because nothing is left above it.
			XgFileTree tree = mCurrentTree.Parent;
			if (tree != null) {
				if(tree.Parent == null){
					mHeaderText.setVisibility(View.GONE);
				}
				openTree(tree);
			}
			else{
				mHeaderText.setVisibility(View.GONE);
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnScanItemClickListener =  new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// Positions map straight onto mScanFiles because the scan list has no header views. A
			// tap toggles the file on or off the shelf.
			File file = mScanFiles.get(pos);
			String filePath = file.getPath();
			if(mCurrentAdapter.isContain(filePath)){
				deleteLocalBook(filePath);
			}else{
				addLocalBook(filePath);
			}
		}
	};

	private AdapterView.OnItemClickListener mOnFileItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// The adapter's index leaves out header views, so their count is subtracted from the
			// list position.
			XgFileTree fileTree = (XgFileTree) mFileTreeAdapter
					.getItem(pos - mFileTreeListView.getHeaderViewsCount());
			if (fileTree.isDirectory()) {
				mHeaderText.setVisibility(View.VISIBLE);
				openTree(fileTree);
			} else if (fileTree.isBookFile()) {
				// The tree title serves as the file path for the shelf lookup and for the add or
				// delete.
				String filePath = fileTree.getTreeTitle();
				if(mCurrentAdapter.isContain(filePath)){
					deleteLocalBook(filePath);
				}else{
					addLocalBook(filePath);
				}
			}
		}
	};
	
	public void showBookSortDialog() {
		// The dialog is built once and reused. A sort change reopens the current tree with the new
		// comparator only in tree mode, so scan results keep their insertion order.
		if (mSortDialog == null) {
			mSortDialog = new LocalfileSortDialog(this, R.style.FullHeightDialog);
			mSortDialog.setOnSortChangeListener(new LocalfileSortDialog.OnSortChangeListener() {
				public void onSortChanged() {
					if(mViewMode == VIEW_MODE_FILETREE){
						openTree(mCurrentTree);
					}
				}
			});
		}
		mSortDialog.show();
	}
	
	private final Comparator<XgFile> fileTimeComparator = new Comparator<XgFile>() {
		@Override
		public int compare(XgFile lhs, XgFile rhs) {
			long lTime = lhs.lastModified();
			long rTime = rhs.lastModified();
			// Ascending by modification time, so older files come first. Comparing the values
			// instead of subtracting them avoids truncating a long difference to int.
			return lTime == rTime ? 0 : lTime > rTime ? 1 : -1;
		}
	};
	
	private final Comparator<XgFile> fileNameComparator = new Comparator<XgFile>() {
		@Override
		public int compare(XgFile lhs, XgFile rhs) {
			int result;

			boolean lIsDir = lhs.isDirectory();
			boolean rIsDir = rhs.isDirectory();
			// Directories sort before files. Within each group, short names are compared with a
			// Chinese-locale Collator. Example: a folder "z" comes before a file "a.txt".
			if (lIsDir != rIsDir) {
				result = lIsDir ? -1 : 1;
			} else {
				Collator c = Collator.getInstance(Locale.CHINA);
				result = c.compare(lhs.getShortName(), rhs.getShortName());
			}

			return result;
		}
	};
	
	// Sort type 0 sorts by name, 1 by modification time
	private Comparator<XgFile> getSortComparator(){
		// Any stored sort type other than the two known constants falls back to name order.
		return SettingInfo.localfileSortType == XgBookConstants.SORT_FILE_NAME ? 
				fileNameComparator : SettingInfo.localfileSortType == XgBookConstants.SORT_FILE_TIME ?
						fileTimeComparator : fileNameComparator;
	}

	private void addLocalBook(final String path) {
		Runnable action = new Runnable() {
			public void run() {
				Book currentBook = new Book(XgFile.createXgFile(path));
				currentBook.readMetaInfo();
				// The book joins the app's book list and the adapter's map only when save()
				// returns true, and the book list is then persisted.
				if(currentBook.save()){
					XgBookAppManager.instance().addBookToBookList(currentBook);
					mCurrentAdapter.updateBookMap(currentBook);
					XgBookAppManager.instance().saveBookList();
				}
			}
		};
		Runnable postAction = new Runnable() {
			public void run() {
				// Refreshes the rows so they show the new shelf state.
				mCurrentAdapter.notifyDataSetChanged();
				UIUtils.showMsg(LocalFileActivity.this, getString(R.string.local_file_add_success));
			}
		};
		UIUtils.runWithMessage(this, getString(R.string.local_file_adding), action, postAction, false);
	}

	private void deleteLocalBook(final String path) {
		Runnable action = new Runnable() {
			public void run() {
				mCurrentAdapter.deleteBook(path);
				XgBookAppManager.instance().saveBookList();
			}
		};
		Runnable postAction = new Runnable() {
			public void run() {
				mCurrentAdapter.notifyDataSetChanged();
				UIUtils.showMsg(LocalFileActivity.this, getString(R.string.removed_from_shelf));
			}
		};
		UIUtils.runWithMessage(this, getString(R.string.removing_from_shelf), action, postAction, false);
	}

	private void openTree(XgFileTree tree) {
		// The tree's children are prepared with the current comparator before mCurrentTree, the
		// adapter contents and the title switch to it, so all three change together.
		tree.waitForOpening(getSortComparator());
		mCurrentTree = tree;
		mFileTreeAdapter.replaceAll(mCurrentTree.subTrees());
		mTreeTitleView.setText(mCurrentTree.getTreeTitle());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.localfile_shelf:
			finish();
			break;
		case R.id.file_sort:
			// This is the stop action. Clearing the flag ends fileScan's loop, and the view moves
			// to results at once. The task's onPostExecute then sets result mode again with a
			// fresh adapter.
			if(mIsScanning){
				mIsScanning = false;
				setViewMode(VIEW_MODE_SCAN_RESULT);
			}
			else{
				showBookSortDialog();
			}
			break;
		case R.id.smart_scan:
			setScanStatus();
			break;
		default:
			break;
		}
	}
	
	private void setScanStatus(){
		switch (mViewMode) {
		case VIEW_MODE_FILETREE:
			// The scan starts at the directory currently shown in the tree.
			new SmartScanTask().execute(mCurrentTree.getFile().getPath());
			break;
		case VIEW_MODE_SCAN_RESULT:
			setViewMode(VIEW_MODE_FILETREE);
			break;
		case VIEW_MODE_SCANNING:
			UIUtils.showMsg(this, R.string.scaning);
			break;
		}
	}

	
	private class SmartScanTask extends AsyncTask<String, File, List<XgFile>>{
		/**
		 * fileScan writes this on the worker thread, and each progress update shows it as the
		 * title.
		 */
		private String mCurrentPath;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so mIsScanning is already true when
			// fileScan first checks it. Otherwise the loop would end at once.
			setViewMode(VIEW_MODE_SCANNING);
		}

		@Override
		protected List<XgFile> doInBackground(String... params) {
			mCurrentPath = params[0];
			fileScan(new File(mCurrentPath));
			// Matches reach mScanFiles through onProgressUpdate, so the task returns nothing.
			return null;
		}
		
		protected void onProgressUpdate(File... values) {
			mTreeTitleView.setText(mCurrentPath);
			// No file means the file did not match: only the path label refreshes.
			if(values.length > 0){
				// Each match is counted and inserted at the top, so the newest find shows first.
				mScanResultNum ++;
				mScanFiles.add(0, values[0]);
				mSmartScanButton.setText(String.valueOf(mScanResultNum));
				mCurrentAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Runs on the UI thread once fileScan returns, either because the walk finished or because
		 * mIsScanning was cleared.
		 */
		protected void onPostExecute(List<XgFile> result) {
			super.onPostExecute(result);
			setViewMode(VIEW_MODE_SCAN_RESULT);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		// Recursively collects .epub and .txt files larger than 10 KB until scanning is stopped
		public void fileScan(File fileTree) {
			// listFiles returns null when the path is not a directory or cannot be listed, so such
			// folders are skipped.
			File[] files = fileTree.listFiles();
	        if (files != null){
	        	// The flag is checked before each entry at every depth of recursion, so a stop
	        	// request unwinds the whole walk.
	        	for (int i = 0; i < files.length && mIsScanning; i++){
	        		if (files[i].isFile()){
	        			mCurrentPath = files[i].getPath();
	        			// Example: a 12 KB "a.txt" (12288 > 10240 bytes) is published, while a 5
	        			// KB one or a ".pdf" only triggers an empty update that refreshes the path
	        			// label. The suffix match is case-sensitive.
	        			if((files[i].getName().endsWith(".epub") || files[i].getName().endsWith(".txt")) && files[i].length() > 10*1024){
		        			publishProgress(files[i]);
	        			}else{
	        				publishProgress();
	        			}
	        		} else if (files[i].isDirectory()){
	        			// Subdirectories are walked depth-first before the loop moves on to the
	        			// next sibling.
	        			fileScan(files[i]);
	        		}
	        	}
	        }
		}
	}
}

/*
 * Feeds the bookshelf list, where each row is either a single book or a folder of books. Both
 * kinds are held as BookWrapper entries whose ids are looked up in the app-wide book map, which
 * GalleryBookAdapter also reads. The constructor orders folder children and then rows by most
 * recent access time. getView builds the rows, with folder rows embedding a horizontal gallery.
 * shiftItem, moveItem, removeItem and mergeItem rearrange the list for drag-and-drop and deletion,
 * and each ends in notifyDataSetChanged so the list redraws.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.cache.BitmapMemoryCache;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookWrapper;
import com.peldevo.book.network.LocalBitmapWorkerTask;
import com.peldevo.book.view.AsynDrawable;
import com.peldevo.book.view.BookListView2;
import com.peldevo.book.view.CircleProgressView;
import com.peldevo.book.view.HorizontalListView;
import com.peldevo.book.view.VerticalTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BookWrapperAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference, so the sorts and edits below reorder and change that
	 * same list object.
	 */
	private ArrayList<BookWrapper> mBookWrapperList;
	/**
	 * This is the same map object as XgBookAppManager.instance().mBookMap, so removals here are
	 * seen wherever that map is read.
	 */
	private HashMap<Long, Book> mBookLinkedMap;
	private Context mContext;
	private SimpleDateFormat mDateFormat;
	private BookListView2 mBookListView;

	private BitmapMemoryCache mMemoryCache;
	private Bitmap mPlaceHolderBitmap = null;

	public BookWrapperAdapter2(Context context, BookListView2 bookListView,
			ArrayList<BookWrapper> bookWrapperList) {
		mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		mContext = context;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBookListView = bookListView;
		mBookWrapperList = bookWrapperList;
		mBookLinkedMap = XgBookAppManager.instance().mBookMap;

		mMemoryCache = BitmapMemoryCache.getInstance(context);
		// Decoded once and reused as the placeholder by this adapter and by every
		// GalleryBookAdapter it creates.
		mPlaceHolderBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.loading_cover);

		// Every child id must be present in the map, or the comparator throws when it reads access
		// time. Each folder's children are sorted first, newest access first; for example, times
		// 100, 300, 200 become 300, 200, 100.
		for (final BookWrapper wrapper : mBookWrapperList) {
			final ArrayList<Long> childIds = wrapper.child();
			if (childIds.size() > 1) {
				Collections.sort(childIds, new Comparator<Long>() {
					@Override
					public int compare(Long object1, Long object2) {
						long diff = mBookLinkedMap.get(object1).getAccessTime();
						diff -= mBookLinkedMap.get(object2).getAccessTime();
						// latest first
						if (diff > 0) {
							return -1;
						} else if (diff < 0) {
							return 1;
						} else { 
							return 0;
						}
					}
				});
			}
		}

		// sort book list by access time
		Collections.sort(mBookWrapperList, new Comparator<BookWrapper>() {
			// Rows are ordered by the access time of each wrapper's getBookId() book, newest
			// first. Collections.sort is stable, so rows with equal times keep their relative
			// order.
			@Override
			public int compare(BookWrapper object1, BookWrapper object2) {
				long t1 = mBookLinkedMap.get(object1.getBookId())
						.getAccessTime();
				long t2 = mBookLinkedMap.get(object2.getBookId())
						.getAccessTime();
				long diff = t1 - t2;
				// latest first
				if (diff > 0) {
					return -1;
				} else if (diff < 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	@Override
	public int getCount() {
		return mBookWrapperList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookWrapperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift whenever rows are moved or removed.
		return position;
	}

	@Override
	public View getView(final int parentPosition, View convertView,
			ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused. Per-row state such
		// as folder editing lives in the wrapper, so a rebuilt row restores it.
		final BookWrapper bookWrapper = mBookWrapperList.get(parentPosition);
		View entry;
		if (bookWrapper.isFolder()) { // folder
			entry = mInflater.inflate(R.layout.booklist_std_item_folder, null);

			final VerticalTextView foldVerticalTextView = (VerticalTextView) entry
					.findViewById(R.id.folder_name);
			foldVerticalTextView.setText(bookWrapper.getWrapperName());

			final View folderEditView = entry.findViewById(R.id.folder_edit);
			final EditText folderNameEdit = (EditText) entry
					.findViewById(R.id.folder_name_edit);
			final ImageView ok = (ImageView) entry
					.findViewById(R.id.folder_name_edit_ok);
			// Commits the name. Blank input falls back to the folder_unnamed string. Editing is
			// cleared on the wrapper so later rebuilds show the label, and the soft keyboard is
			// hidden.
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = folderNameEdit.getText().toString();
					if (text == null || "".equals(text)) {
						text = mContext.getString(R.string.folder_unnamed);
					}
					bookWrapper.setEditing(false);
					bookWrapper.setWrapperName(text);
					foldVerticalTextView.setText(text);
					foldVerticalTextView.setVisibility(View.VISIBLE);
					folderEditView.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(folderNameEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			// A tap on the label switches to edit mode, prefilled with the current name and with
			// the cursor placed at its end.
			foldVerticalTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bookWrapper.setEditing(true);
					folderEditView.setVisibility(View.VISIBLE);
					foldVerticalTextView.setVisibility(View.GONE);
					folderNameEdit.requestFocus();
					folderNameEdit.setText(bookWrapper.getWrapperName());
					folderNameEdit.setSelection(folderNameEdit.getText().length());
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(folderNameEdit, 0);

				}
			});
			
			// Returning false does not mark the long click as handled.
			foldVerticalTextView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					mBookListView.onItemOnLongClick(parentPosition);
					return false;
				}
				
			});

			// Rebuilding the row restores whichever state the wrapper records, so a name edit in
			// progress survives a redraw.
			if (bookWrapper.isEditing()) {
				foldVerticalTextView.setVisibility(View.GONE);
				folderEditView.setVisibility(View.VISIBLE);
				folderNameEdit.requestFocus();
				folderNameEdit.setText(bookWrapper.getWrapperName());
				folderNameEdit.setSelection(folderNameEdit.getText().length());
			} else {
				foldVerticalTextView.setVisibility(View.VISIBLE);
				folderEditView.setVisibility(View.GONE);
			}
			final HorizontalListView gallery = (HorizontalListView) entry
					.findViewById(R.id.book_gallery);
			// The gallery adapter reads the wrapper's own child list, so reordering or removing
			// children here changes what it shows after the next redraw.
			gallery.setAdapter(new GalleryBookAdapter(mContext, mMemoryCache,
					mPlaceHolderBitmap, bookWrapper.child()));
			// Starts near the middle child: 5 children select index 2, 4 children select index 2,
			// and 1 child selects 0.
			gallery.setSelection(bookWrapper.child().size() / 2);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Gallery positions match indexes in child(), because GalleryBookAdapter
					// serves ids in that same order.
					long bid = bookWrapper.child().get(position);
					Book book = mBookLinkedMap.get(bid);
					BookReaderActivity.openActivity(mContext, book.mBookFile
							.getPath());
				}
			});
			
			gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Returning true consumes the long press, so no item click follows it.
					mBookListView.onSubItemOnLongClick(parentPosition, position, view);
					return true;
				}
			});
			
		} else { // normal book
			entry = mInflater.inflate(R.layout.shelf_item_normal, null);

			// A normal row holds one book, read from index 0.
			long bid = bookWrapper.getBookId(0);
			Book book = mBookLinkedMap.get(bid);
			((TextView) entry.findViewById(R.id.book_name)).setText(book.getBookName());
			((TextView) entry.findViewById(R.id.book_author)).setText(book.getAuthor());

			// The percent is treated as out of 100 and scaled to 360: 25 gives 90. The label
			// rounds, so 25.4 shows "25%".
			float progress = Float.valueOf(book.getPercent());
			CircleProgressView cpv = ((CircleProgressView)entry.findViewById(R.id.circle_progress));
			cpv.setProgress(270, 360 * (progress / 100));
			((TextView) entry.findViewById(R.id.progress_text)).setText(Math.round(progress) + "%");

			ImageView cover = (ImageView) entry.findViewById(R.id.book_cover);

			// A valid cover path is loaded asynchronously from the file. Otherwise the path is
			// looked up as a drawable resource name and the title text is filled in; getIdentifier
			// gives 0 when no such resource exists.
			String imagePath = book.getCoverPath();
			if (book.isCoverPathValid(imagePath)) {
				loadBitmap(imagePath, cover);
			} else {
				TextView bookCoverTitle = (TextView) entry.findViewById(R.id.book_cover_name);
				bookCoverTitle.setText(book.getBookName());
				final int coverResource = mContext.getResources().getIdentifier(imagePath, "drawable", mContext.getPackageName());
				cover.setImageResource(coverResource);
			}
		}

		return entry;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes straight from the wrapper, so normal and folder rows report different
		// types.
		return mBookWrapperList.get(position).getType();
	}

	// shift the book item from drag's index to the drop index
	public void shiftItem(int draggedPosition, int droppedPosition) {
		// Rotating the sublist by one moves the dragged row and shifts the rows between by one
		// place. With A,B,C,D,E, dragging 1 to 3 gives A,C,D,B,E, and dragging 3 to 1 gives
		// A,D,B,C,E. Equal positions change nothing but still notify.
		if (draggedPosition < droppedPosition) {
			Collections.rotate(
					mBookWrapperList.subList(draggedPosition, droppedPosition + 1),
					-1);
		} else if (draggedPosition > droppedPosition) {
			Collections.rotate(
					mBookWrapperList.subList(droppedPosition, draggedPosition + 1),
					1);
		}
		notifyDataSetChanged();
	}

	// move the item from source folder, with certain child position,
	// out to the given list position
	// if humanDragChildIndex == -1, shift the whole item instead
	public void moveItem(int fromFolderIndex, int humanDragChildIndex,
			int humanDroppedFolderIndex) {
		// -1 means the whole row moves, which is handled as a plain shift.
		if (humanDragChildIndex == -1) {
			shiftItem(fromFolderIndex, humanDroppedFolderIndex);
		} else {
			BookWrapper sourceWrapper = mBookWrapperList.get(fromFolderIndex);
			// remove(int) is chosen because the index is an int, so this removes by position and
			// returns the removed id.
			long bid = sourceWrapper.child().remove(humanDragChildIndex);

			// An index at or past the end appends the new single-book row instead of inserting it.
			if (humanDroppedFolderIndex >= mBookWrapperList.size()) {
				mBookWrapperList.add(new BookWrapper(bid, null));
			} else {
				mBookWrapperList.add(humanDroppedFolderIndex, new BookWrapper(
						bid, null));
			}
			// The empty source is removed by object, not by index, because the insert above may
			// have shifted its position.
			if (sourceWrapper.child().size() == 0) {
				mBookWrapperList.remove(sourceWrapper);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * With childIndex -1, the whole entry is removed and every book in it is deleted. Otherwise
	 * only that child is deleted, and the entry is dropped once it has no children left.
	 */
	public void removeItem(int wrapperIndex, int childIndex) {
		BookWrapper thisWrapper = mBookWrapperList.get(wrapperIndex);

		if (childIndex == -1) {
			// For a folder, every child book is deleted and dropped from the shared map before the
			// row itself goes. A normal row does the same for its single id.
			if (thisWrapper.isFolder()) { // all books in folder
				List<Long> bookIdList = thisWrapper.child();
				for (Long bid : bookIdList) {
					mBookLinkedMap.get(bid).delete(false);
					mBookLinkedMap.remove(bid);
				}
			} else {
				long bid = thisWrapper.getBookId();
				mBookLinkedMap.get(bid).delete(false);
				mBookLinkedMap.remove(bid);
			}
			mBookWrapperList.remove(wrapperIndex);
		} else {
			long bid = thisWrapper.getBookId(childIndex);
			mBookLinkedMap.get(bid).delete(false);
			mBookLinkedMap.remove(bid);
			thisWrapper.removeBook(bid);

			// Once its last child is deleted, the row is removed by object.
			if (thisWrapper.child().size() == 0) {
				mBookWrapperList.remove(thisWrapper);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * wrapperIndex is the dragged entry, childIndex a child within it or -1 for the whole entry,
	 * and targetIndex the target. Combinations not listed change nothing but still notify.
	 */
	public void mergeItem(int wrapperIndex, int childIndex, int targetIndex) {
		// Both rows are read before any removal, so targetIndex still refers to the intended row.
		BookWrapper dragWrapper = mBookWrapperList.get(wrapperIndex);
		BookWrapper toWrapper = mBookWrapperList.get(targetIndex);

		if (-1 == childIndex) {
			switch (dragWrapper.getType()) {
			case BookWrapper.TYPE_NORMAL:
				switch (toWrapper.getType()) {
				// The target gains the dragged id, gets an empty name and is set to editing. The
				// dragged row is then removed by its index.
				case BookWrapper.TYPE_NORMAL:
					toWrapper.addBook(dragWrapper.getBookId());
					toWrapper.setWrapperName("");
					toWrapper.setEditing(true);
					mBookWrapperList.remove(wrapperIndex);
					break;
				case BookWrapper.TYPE_FOLDER_COLLAPSED:
					toWrapper.addBook(dragWrapper.getBookId());
					mBookWrapperList.remove(wrapperIndex);
					break;
				default:
					break;
				}
				break;
			// A whole folder merges only into a collapsed folder, taking all of its children with
			// it. Any other target leaves the list unchanged.
			case BookWrapper.TYPE_FOLDER_EXPAND:
			case BookWrapper.TYPE_FOLDER_COLLAPSED:
				switch (toWrapper.getType()) {
				case BookWrapper.TYPE_FOLDER_COLLAPSED:
					toWrapper.addBooks(dragWrapper.child());
					mBookWrapperList.remove(wrapperIndex);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} else {
			// A single child can go onto a normal row, with the same name reset as above, or onto
			// a collapsed folder. The source then drops the id and is removed if it is left empty.
			long bid = dragWrapper.getBookId(childIndex);
			switch (toWrapper.getType()) {
			case BookWrapper.TYPE_NORMAL:
				toWrapper.addBook(bid);
				toWrapper.setWrapperName("");
				toWrapper.setEditing(true);
				dragWrapper.removeBook(bid);
				break;
			case BookWrapper.TYPE_FOLDER_COLLAPSED:
				toWrapper.addBook(bid);
				dragWrapper.removeBook(bid);
				break;
			default:
				break;
			}
			if (dragWrapper.child().size() == 0) {
				mBookWrapperList.remove(dragWrapper);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Same lookup as BaseAdapterWithBitmap, but for local file paths. A memory-cache hit is shown
	 * at once. Otherwise a LocalBitmapWorkerTask, given only the memory cache, loads the file
	 * behind the placeholder.
	 */
	protected void loadBitmap(String filePath, ImageView imageView) {
		// check exist in memory cache first
		final Bitmap bitmap = mMemoryCache.getBitmapFromMemCache(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (LocalBitmapWorkerTask.cancelPotentialWork(filePath,
				imageView)) {
			final LocalBitmapWorkerTask task = new LocalBitmapWorkerTask(
					mMemoryCache, imageView);
			final AsynDrawable<LocalBitmapWorkerTask> asyncDrawable = new AsynDrawable<LocalBitmapWorkerTask>(
					mContext.getResources(), mPlaceHolderBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(filePath);
		}
	}
}

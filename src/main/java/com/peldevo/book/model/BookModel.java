/*
 * Holds a book's parsed content: images, the table of contents, navigation points, the text model
 * and bookmarks. createBookModel builds an empty model and loads its bookmarks. readModelContent
 * finds the format plugin, creates the text model and lets the plugin fill the rest. The plugin
 * appends catalog entries and navigation points. getCatalogName then maps a paragraph index back
 * to a chapter title. Bookmark changes are written to storage as they are made.
 */
package com.peldevo.book.model;

import com.peldevo.book.PathConfig;
import com.peldevo.book.activity.IReaderListener;
import com.peldevo.book.format.FormatPlugin;
import com.peldevo.book.format.PluginCollection;
import com.peldevo.book.image.XgImage;
import com.peldevo.book.image.XgImageMap;
import com.peldevo.book.text.model.XgTextModel;
import com.peldevo.book.text.model.XgTextWritablePlainModel;
import com.peldevo.book.text.view.model.XgTextPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BookModel {
	public final XgImageMap imageMap = new XgImageMap();
	public final ArrayList<TOCReference> catalog = new ArrayList<TOCReference>();
	public ArrayList<BookNavPoint> navPoints = new ArrayList<BookNavPoint>();
	public ArrayList<Integer> catalogStarts = new ArrayList<Integer>();
	public final Book book;
	public XgTextModel textModel;
	public List<Bookmark> bookmarks = new ArrayList<Bookmark>();

	private BookModel(Book book) {
		this.book = book;
		// Replaces the empty list from the field initializer with the bookmarks stored for this
		// book id.
		bookmarks = Bookmark.loadBookmarks(book.getId());
	}

	public static BookModel createBookModel(Book book) {
		return new BookModel(book);
	}

	public static BookModel createModelInfo(Book book, IReaderListener readerListener) {
		return readModelContent(new BookModel(book), readerListener);
	}

	/**
	 * Reads into a model its caller already holds, so the listener can show it while it fills.
	 * Null when no plugin reads the book or its file can't be read.
	 */
	public static BookModel readModelContent(BookModel model, IReaderListener readerListener) {
		final FormatPlugin plugin = PluginCollection.getInstance().getPlugin(model.book.mBookFile);
		if (plugin == null) {
			return null;
		}
		model.initTextModel();
		// The model is returned only if the plugin reports success.
		return plugin.readModel(model, readerListener) ? model : null;
	}

	private void initTextModel() {
		// Text is cached under the per-book directory that Book.delete removes. The text model
		// shares imageMap with this model.
		textModel = new XgTextWritablePlainModel(book.getId(), book.getLanguage(),
				1024, 0x010000, PathConfig.cacheDirectory() + book.getId() + "/", "cache",
				imageMap);
	}

	public void addImage(String id, XgImage image) {
		imageMap.put(id, image);
	}

	public void addReference(String text, int paragraphIndex) {
		catalog.add(new TOCReference(text, paragraphIndex));
	}

	public void perfectReference(int catalogIndex, int paragraphIndex) {
		// catalogIndex is a catalog position; an out-of-range index throws IndexOutOfBoundsException.
		catalog.get(catalogIndex).paragraphIdx = paragraphIndex;
	}

	public void addNavPoint(BookNavPoint point) {

		navPoints.add(point);
		// Adds a catalog entry at paragraph -1 as a placeholder. perfectReference later sets the
		// real paragraph using the entry's catalog index.
		catalog.add(new TOCReference(point.text, -1));
	}

	public void deleteBookmark(XgTextPage page) {
		// Removing through the iterator lets matching bookmarks be dropped while looping. Each
		// removed bookmark is also deleted from storage.
		for (Iterator<Bookmark> it = bookmarks.iterator(); it.hasNext();) {
			Bookmark b = it.next();
			if (page.isInclude(b)) {
				it.remove();
				b.delete();
			}
		}
	}

	public void addBookmark(Bookmark b) {
		bookmarks.add(b);
		b.save();
	}

	public boolean isContainBookmark(XgTextPage page) {
		for (Bookmark b : bookmarks) {
			if (page.isInclude(b)) {
				return true;
			}
		}
		return false;
	}

	// binary search for the catalog entry whose start paragraph is the nearest not after value
	public String getCatalogName(int value) {
		// Assumes catalog entries are in ascending paragraph order. Example: with starts [0, 10,
		// 20, 30] and value 25, mid=1 (10) is below 25 and the next entry (20) is not above it, so
		// start becomes 2. Then mid=2 (20) is below 25 and the next entry (30) is above it, so the
		// title at index 2 is returned.
		if (catalog != null && catalog.size() != 0) {
			String targetText = null;
			int length = catalog.size();
			// Values at or before the first start map to the first title, and values at or after
			// the last start map to the last title.
			if (value <= catalog.get(0).paragraphIdx) {
				return catalog.get(0).text;
			}
			if (value >= catalog.get(length - 1).paragraphIdx) {
				return catalog.get(length - 1).text;
			}

			int start = 0;
			int end = length - 1;
			while (start <= end) {
				int mid = (start + end) >>> 1;
				int midVal = catalog.get(mid).paragraphIdx;
				if (midVal > value) {
					if (mid > 1 && catalog.get(mid - 1).paragraphIdx < value) {
						targetText = catalog.get(mid - 1).text;
						break;
					} else {
						end = mid - 1;
					}
				} else if (midVal < value) {
					if (mid < length - 1 && catalog.get(mid + 1).paragraphIdx > value) {
						targetText = catalog.get(mid).text;
						break;
					} else {
						start = mid + 1;
					}
				} else {
					targetText = catalog.get(mid).text;
					break;
				}
			}
			// Stays null if the loop ends without a break.
			return targetText;
		}
		return null;
	}
}

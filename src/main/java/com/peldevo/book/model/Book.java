/*
 * Holds a book's metadata, file, reading progress and cover, and persists them through
 * XgBookDatabase. The constructors cover a stored record (already saved), a local file and a
 * download (both unsaved). save inserts unsaved books and updates saved ones. getByFile loads a
 * book by path, or creates one, reads its metadata and saves it. The cover path is resolved lazily
 * by cacheBookCover, which writes into the cover directory or falls back to a placeholder name.
 */
package com.peldevo.book.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.peldevo.book.PathConfig;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.cache.BitmapDiskCache;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.core.filesystem.XgPhysicalFile;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.format.FormatPlugin;
import com.peldevo.book.format.PluginCollection;
import com.peldevo.book.image.XgSingleImage;
import com.peldevo.book.network.NetworkDataProvider;

import java.io.File;
import java.util.UUID;

public class Book {
	/**
	 * The id is -1 until save stores the id returned by insertBook.
	 */
	private long mBookId;
	/**
	 * A value of -1 means the book has no source. delete and getSourceType branch on it.
	 */
	private long mSourceId;
	private String mBookName;
	private String mBookEncoding;
	private String mBookLanguage;
	private String mBookAuthors;
	private String mSubject;
	private String mBookDescription;
	public final XgFile mBookFile;
	private long mAddTime;
	private long mAccessTime;
	private String mCoverUrl;
	private String mCoverPath;
	private XgSingleImage mCoverImage;

	private String mPressName;
	private long mReadTime;
	private String mPercent;

	/**
	 * Decides whether save inserts a new row or updates the existing one.
	 */
	private boolean mIsSaved;
	/**
	 * Caches the source type. -1 means not looked up yet, so a lookup that itself returns -1 is
	 * repeated on each call.
	 */
	private int mSourceType = -1;

	/**
	 * Builds a book from a stored record: only the ids and paths are set, and the record counts as
	 * saved.
	 */
	public Book(long bookId, long sourceId, String filePath, String coverPath) {
		mBookId = bookId;
		mSourceId = sourceId;
		mBookFile = XgFile.createXgFile(filePath);
		mCoverPath = coverPath;
		mIsSaved = true;
	}

	/**
	 * A book for a local file with no id and no source. It starts at 0.00 percent read and is not
	 * yet saved.
	 */
	public Book(XgFile file) {
		mBookId = -1;
		mSourceId = -1;
		mBookFile = file;
		mAddTime = System.currentTimeMillis();
		mAccessTime = mAddTime;
		mPercent = "0.00";
		mReadTime = 0;
		mIsSaved = false;
	}

	public Book(DownloadBook downloadBook, String pathName) {
		mBookId = -1;
		mBookFile = XgFile.createXgFile(pathName);
		mSourceId = downloadBook.getSourceId();
		mBookName = downloadBook.getBookName();
		mBookAuthors = downloadBook.getBookAuthor();
		mSubject = downloadBook.getBookSubject();
		mBookDescription = downloadBook.getBookDescription();
		mCoverUrl = downloadBook.getBookCoverUrl();
		mPressName = downloadBook.getBookPressName();
		mAddTime = System.currentTimeMillis();
		mAccessTime = mAddTime;
		mPercent = "0.00";
		mReadTime = 0;
		mIsSaved = false;
	}

	/**
	 * Clears the metadata and lets the format plugin refill it through the setters. Because
	 * mIsSaved becomes false, the next save inserts a row.
	 */
	public void readMetaInfo() {
		mBookName = null;
		mBookEncoding = null;
		mBookLanguage = null;
		mBookAuthors = null;
		mCoverImage = null;
		mBookDescription = null;
		mIsSaved = false;
		final FormatPlugin plugin = PluginCollection.getInstance().getPlugin(mBookFile);
		if (plugin != null) {
			plugin.readMetaInfo(this);
		}
		// Falls back to the file name without its extension, for example "novel.epub" becomes
		// "novel". lastDot > 0 keeps a name such as ".txt" whole.
		if (TextUtils.isEmpty(mBookName)) {
			String fileName = mBookFile.getShortName();
			final int lastDot = fileName.lastIndexOf('.');
			if (lastDot > 0) {
				fileName = fileName.substring(0, lastDot);
			}
			setBookName(fileName);
		}
	}

	/**
	 * Refreshes the access time before writing. The method always returns true.
	 */
	public boolean save() {
		final XgBookDatabase database = XgBookDatabase.getInstance();
		setAccessTime(System.currentTimeMillis());
		if (mIsSaved) {
			database.updateBookState(this);
		} else {

			mBookId = database.insertBook(this);
			mIsSaved = true;
		}
		return true;
	}

	/**
	 * @param deleteAnyway true if delete the book file anyway
	 */
	public void delete(boolean deleteAnyway) {
		// Removes the database rows first. The book file is deleted only for books from a source,
		// or when forced. Placeholder cover names, which begin with "defaul", are not deleted as
		// files. Finally the per-book cache directory is removed.
		XgBookDatabase database = XgBookDatabase.getInstance();
		database.deleteBookCascade(this);

		if (mSourceId != -1 || deleteAnyway) {
			mBookFile.getPhysicalFile().delete();
		}
		
		if (mCoverPath != null && !mCoverPath.startsWith("defaul")) {
			FileUtils.deleteFile(mCoverPath);
		}
		File bookCache = new File(PathConfig.cacheDirectory() + getId() + "/");
		FileUtils.delete(bookCache);
	}

	public boolean isCoverPathValid(final String path) {
		return path != null && path.length() > 0 && !path.startsWith("defaul");
	}

	public long getId() {
		return mBookId;
	}

	public void addAuthor(final String author) {
		if (!CommonUtils.isEmptyString(author)) {
			// Joins authors with a space, so adding "A" and then "B" gives "A B". Empty names are
			// skipped.
			mBookAuthors = null == mBookAuthors ? author : mBookAuthors + " " + author;
		}
	}

	public String getBookName() {
		// Stores a single space when there is no name, so this never returns null.
		if (mBookName == null) {
			mBookName = " ";
		}
		return mBookName;
	}

	public String getEncoding() {
		return mBookEncoding != null ? mBookEncoding : "";
	}

	public String getLanguage() {
		return mBookLanguage;
	}

	public String getAuthor() {
		// An empty author gives a fixed placeholder string.
		return TextUtils.isEmpty(mBookAuthors) ? "匿名" : mBookAuthors;
	}

	public String getSubject() {
		return mSubject;
	}

	public boolean isSaved() {
		return mIsSaved;
	}

	public void setBookName(String bookName) {
		if (!CommonUtils.equals(mBookName, bookName)) {
			mBookName = bookName;
		}
	}

	public void setLanguage(String language) {
		if (!CommonUtils.equals(mBookLanguage, language)) {
			mBookLanguage = language;
		}
	}

	public void setEncoding(String encoding) {
		if (!CommonUtils.equals(mBookEncoding, encoding)) {
			mBookEncoding = encoding;
		}
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setDescription(String description) {
		mBookDescription = description;
	}

	public String getDescription() {
		return mBookDescription != null ? CommonUtils.removeBlank(mBookDescription) : mBookDescription;
	}

	public void setAddTime(long addTime) {
		mAddTime = addTime;
	}

	public long getAddTime() {
		return mAddTime;
	}

	public void setAccessTime(long accessTime) {

		mAccessTime = accessTime;
	}

	public void setReadTime(long readTime) {
		mReadTime = readTime;
	}

	public void addReadTime(long readTime) {
		mReadTime += readTime;
	}

	public long getReadTime() {
		return mReadTime;
	}

	public long getAccessTime() {
		return mAccessTime;
	}

	public void setPercent(String percent) {
		this.mPercent = percent;
	}

	public String getPercent() {
		// An empty percent reads as "0".
		return TextUtils.isEmpty(this.mPercent) ? "0" : this.mPercent;
	}

	public void setCover(XgSingleImage coverImage) {
		mCoverImage = coverImage;
	}

	public String getCoverPath() {
		// With no stored path, this runs cacheBookCover on every call. The result is returned but
		// not assigned to mCoverPath.
		return TextUtils.isEmpty(mCoverPath) ? cacheBookCover() : mCoverPath;
	}

	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}

	public String getCoverUrl() {
		return mCoverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		mCoverUrl = coverUrl;
	}

	public void setSourceId(long sourceId) {
		mSourceId = sourceId;
	}

	public long getSourceId() {
		return mSourceId;
	}

	public int getSourceType() {
		if (mSourceType != -1) {
			return mSourceType;
		}
		// Books with no source id skip the database and report -1.
		if (mSourceId == -1) { // 自己添加的书籍 或者带过来的书籍因为没有sourceId 默认为-1
			mSourceType = -1;
		} else { // 获取书籍所属电子书城 类型
			mSourceType = XgBookDatabase.getInstance().getSourceTypeByBookId(mBookId);
		}

		return mSourceType;
	}

	public void setPressName(String pressName) {
		mPressName = pressName;
	}

	public String getPressName() {
		return mPressName;
	}

	/**
	 * 缓存书籍封面
	 */
	private String cacheBookCover() {
		// Tries the sources in order, stopping at the first that succeeds: the embedded cover
		// image's bytes, then a bitmap cached on disk under mCoverUrl, then a download of
		// mCoverUrl. The random UUID file name gives each cached cover its own file.
		boolean cached = false;
		String cacheDir = PathConfig.getBookCoverDirectory();
		String filename = UUID.randomUUID().toString();
		String fullpath = cacheDir + filename;
		if (this.mCoverImage != null) {
			byte[] data = FileUtils.readInputStream(this.mCoverImage.inputStream());
			if (data != null) {
				FileUtils.cacheByteArray(fullpath, data);
				cached = true;
			}
		}
		if (!cached && this.mCoverUrl != null) {
			Bitmap bm = BitmapDiskCache.Instance(XgBookAppManager.instance().getApplicationContext())
					.getBitmapFromDisk(mCoverUrl);
			byte[] data = FileUtils.Bitmap2Bytes(bm);
			if (data != null) {
				FileUtils.cacheByteArray(fullpath, data);
				cached = true;
			}
		}
		if (!cached && this.mCoverUrl != null) {
			cached = NetworkDataProvider.downloadBookCover(cacheDir, filename, mCoverUrl);
		}
		if (!cached) {
			// Math.random() * 100 gives 0 to 99, and % 7 maps that to 0 to 6. For example, 0.55
			// gives 55 % 7 = 6, so the name is "defaul_cover6".
			fullpath = "defaul_cover" + ((int) (Math.random() * 100)) % 7;
		}
		return fullpath;
	}

	public static Book getByFile(final XgFile file) {
		if (file == null) {
			return null;
		}
		XgPhysicalFile physicalFile = file.getPhysicalFile();
		// A file with no physical file passes this check, the same as one that exists on disk.
		if (physicalFile == null || physicalFile.exists()) {
			Book book = XgBookDatabase.getInstance().loadBookByFile(file.getPath());
			if (book == null) {
				book = new Book(file);
				// A new book gets its metadata read before its first save, so the inserted row
				// carries the name and authors.
				book.readMetaInfo();
				book.save();
			}
			return book;
		}
		return null;
	}

	public static Book getByBookId(long bookId) {
		// -1 is the id of an unsaved book, so there is nothing to look up.
		if (bookId == -1) {
			return null;
		}
		return XgBookDatabase.getInstance().loadBookByBookId(bookId);
	}
}

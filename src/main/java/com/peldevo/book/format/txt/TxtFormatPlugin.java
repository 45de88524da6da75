/*
 * Adds plain-text support: files whose extension is "txt" are accepted, no metadata is read, and
 * readModel fills the model by running TxtBookReader over the book's file.
 */
package com.peldevo.book.format.txt;

import com.peldevo.book.activity.IReaderListener;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.format.FormatPlugin;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookModel;

public class TxtFormatPlugin extends FormatPlugin {

	@Override
	public boolean acceptsFile(XgFile file) {
		String extension = file.getExtension();
		if ("txt".equals(extension)) {
			return true;
		}
		return false;
	}

	@Override
	public void readMetaInfo(Book book) {
		
	}

	@Override
	public boolean readModel(BookModel model, IReaderListener listener) {
		TxtBookReader reader = new TxtBookReader(model);
		// A false result means an I/O error stopped reading the body.
		return reader.readFromFile(model.book.mBookFile);
	}
}

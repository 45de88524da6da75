/*
 * Defines what each book format supplies: a file test, a metadata reader and a reader that fills
 * the full text model.
 */
package com.peldevo.book.format;

import com.peldevo.book.activity.IReaderListener;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookModel;

public abstract class FormatPlugin {
	public abstract boolean acceptsFile(XgFile file);

	public abstract void readMetaInfo(Book book);

	/**
	 * False when the book's file can't be read.
	 */
	public abstract boolean readModel(BookModel model, IReaderListener listener);
}

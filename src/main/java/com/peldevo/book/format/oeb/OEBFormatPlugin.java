/*
 * Adds EPUB to the plugin list. It accepts files by extension and passes each read to a new
 * OEBBookReader for the book's file.
 */
package com.peldevo.book.format.oeb;

import com.peldevo.book.activity.IReaderListener;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.format.FormatPlugin;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookModel;

public class OEBFormatPlugin extends FormatPlugin {

	@Override
	public boolean acceptsFile(XgFile file) {
		// getExtension lower-cases, so "BOOK.EPUB" matches too; a name without a dot gives "" and
		// is refused.
		String extension = file.getExtension();
		// The library's EPUB books are downloaded as "xb" files.
		return "xb".equals(extension) || "epub".equals(extension);
	}

	@Override
	public void readMetaInfo(Book book) {
		new OEBBookReader(book.mBookFile).readMetaInfo(book);
	}

	@Override
	public boolean readModel(BookModel model, IReaderListener listener) {
		return new OEBBookReader(model.book.mBookFile).readModel(model, listener);
	}
}

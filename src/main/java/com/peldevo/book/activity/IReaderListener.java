/*
 * Callbacks for when a book starts to display and when its parsing has finished.
 */
package com.peldevo.book.activity;

public interface IReaderListener {
    public void onBookStartDisplay();
    public void onBookParseFinished();
}

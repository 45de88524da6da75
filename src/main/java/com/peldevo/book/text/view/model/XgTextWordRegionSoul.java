/*
 * Ties a word to its position; the region starts and ends at the same element index.
 */
package com.peldevo.book.text.view.model;

public class XgTextWordRegionSoul extends XgTextSoul {
    public final XgTextWord word;

    protected XgTextWordRegionSoul(XgTextPosition start, XgTextWord word) {
        super(start.getParagraphIndex(), start.getElementIndex(), start.getElementIndex());
        this.word = word;
    }
}

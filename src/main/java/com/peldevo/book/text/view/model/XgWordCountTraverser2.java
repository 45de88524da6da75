/*
 * Counts words during a view traversal. Each processWord call adds one, and control elements,
 * spaces and paragraph ends are ignored, so getCount reports the words seen so far.
 */
package com.peldevo.book.text.view.model;

import com.peldevo.book.view.BookContentView2;

public class XgWordCountTraverser2 extends XgTextTraverser2 {
    protected int mCount;
    
    public XgWordCountTraverser2(BookContentView2 view) {
        super(view);
    }
    
    @Override
    protected void processWord(XgTextWord word) {
        ++mCount;
    }

    @Override
    protected void processControlElement(final XgTextControlElement control) {
    }
    
    @Override
    protected void processSpace() {
    }
    
    @Override
    protected void processEndOfParagraph() {
    }
    
    public int getCount() {
        return mCount;
    }
}

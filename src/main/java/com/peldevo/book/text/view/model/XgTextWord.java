/*
 * Represents one word as a range (offset, length) of a shared char array. Helpers classify the
 * word as blank or as a single trailing punctuation mark, measure its width with a paint, and keep
 * a linked list of marks sorted by start. The word never copies its characters: offset and length
 * select the slice, and toString builds a String from that slice only. Marks are created and
 * linked only through addMark, so the list order is kept in one place.
 */
package com.peldevo.book.text.view.model;

import com.peldevo.book.view.XgBookMagicPaint;

import java.util.HashSet;

public final class XgTextWord extends XgTextElement {

	/**
	 * Mostly closing or trailing marks in ASCII and full-width forms. Opening brackets are absent,
	 * so only characters that end a phrase or quote count.
	 */
	private static final HashSet<Character> punSets = new HashSet<Character>();

	static {

		/* English punctuation */
		punSets.add(',');
		punSets.add('.');
        punSets.add('?');
        punSets.add('!');
        punSets.add(':');
        punSets.add(';');
        punSets.add('\'');
        punSets.add('"');
        punSets.add(')');
        punSets.add('>');

        /* Chinese punctuation */
        punSets.add('，');
        punSets.add('、');
        punSets.add('。');
        punSets.add('？');
        punSets.add('！');
        punSets.add('：');
        punSets.add('；');
        punSets.add('’');
        punSets.add('”');
        punSets.add('）');
        punSets.add('》');
    }

    public final char[] data;
    public final int offset;
    public final int length;
    private int width = -1;
    private int paragraphOffset;
    private WordMark mark;

    /**
     * Node of the mark list. Its constructor and setNext are private, so only the enclosing word's
     * addMark creates and links nodes.
     */
    class WordMark {
        public final int start;
        public final int length;
        private WordMark next;
        
        private WordMark(int start, int length) {
            this.start = start;
            this.length = length;
            this.next = null;
        }
        
        public WordMark getNext() {
            return next;
        }
        private void setNext(WordMark next) {
            this.next = next;
        }
        
    }

    public XgTextWord(char[] data, int offset, int length, int paragraphOffset) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.paragraphOffset = paragraphOffset;
    }

    /**
     * True when every char in the slice is whitespace by Character.isSpace, which covers only
     * space, tab, newline, form feed and carriage return. An empty slice also yields true.
     */
    public boolean isSpace() {
        boolean onlyBlank = true;
        for (int index = offset, len = offset + length; index < len; ++index) {
            if (!Character.isSpace(data[index])) {
                onlyBlank = false;
                break;
            }
        }
        return onlyBlank;
    }

    /**
     * Only a one-character word can be punctuation, so a run such as "..." returns false.
     */
    public boolean isPunctuation() {
        return 1 == length && punSets.contains(data[offset]);
    }

    public WordMark getMark() {
        return mark;
    }

    public int getParagraphOffset() {
        return paragraphOffset;
    }
    
    // Marks are kept as a list sorted by start position.
    public void addMark(int start, int length) {
        WordMark listMark = new WordMark(start, length);
        // Example: with marks starting at 2 and 5, addMark(4, 1) passes 2 and stops because 5 is
        // not below 4. It then links the new mark between them.
        if (null == mark || start < mark.start) {
            listMark.setNext(mark);
            mark = listMark;
        } else {
            WordMark cur = mark;
            while (null != cur.getNext() && cur.getNext().start < start) {
                cur = cur.getNext();
            }
            listMark.setNext(cur.getNext());
            cur.setNext(listMark);
        }
    }
    
	public int getWidth(XgBookMagicPaint paint) {
		// Measures the slice with the paint whenever width is still -1.
		return (-1 == width) ? (paint.getStringWidth(data, offset, length)) : width;
	}

    @Override
    public String toString() {
    	return new String(data, offset, length);
    }

}

/*
 * Converts a plain-text book into a BookModel in two passes over the same file. readCatalog
 * decodes the text, matches chapter headings with a regex, and records each heading's absolute
 * character offset in catalogStarts and its text in the catalog. readFromFile then decodes the
 * file again and splits it into paragraphs at line breaks through the readState machine. When the
 * running offset reaches the next recorded heading start, it emits that heading as an H1 paragraph
 * and links the catalog entry to it. Offsets from both passes line up because each pass decodes
 * with the encoding detected for the same file.
 */
package com.peldevo.book.format.txt;

import com.peldevo.book.XgBookConstants;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.model.BookModel;
import com.peldevo.book.model.BookReader;
import com.peldevo.book.model.TOCReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtBookReader {
	/**
	 * Characters accepted as chapter-number digits, besides ASCII 0-9, when the heading pattern is
	 * built.
	 */
	private String mChineseDigits = "一二三四五六七八九零十百千两１２３４５６７８９０壹贰叁肆伍陆柒捌玖拾佰仟"; 
	private Pattern mPattern = null;
	private String mPatternOfBodyCatalog = null;
	private Matcher mMatcher = null;
	/**
	 * Absolute character offsets where each heading match starts, with mCatalogEnd holding where
	 * it ends; generateCatalog is the only writer.
	 */
	private ArrayList <Integer> mCatalogStart = new ArrayList<Integer>();
	private ArrayList <Integer> mCatalogEnd = new ArrayList<Integer>();
	/**
	 * Index of the next heading doIt is waiting for; it advances by one per heading emitted.
	 */
	private int mCurrentCatalogIndex = 0;
	
	private BookReader mBookReader;
	
	public TxtBookReader(BookModel model) {
		this.mBookReader = new BookReader(model);
	}
	
	public boolean readCatalog(XgFile bookFile) {
		// mPattern stays null until prepare runs, so it must come before generateCatalog.
		prepare();
		
		InputStream is = null;
		
		try {
			is = bookFile.getInputStream();
			String encoding = this.checkFileEncoding(bookFile);
			this.generateCatalog(is, encoding);
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}finally {
			if (is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	public boolean readFromFile(XgFile bookFile) {
		// The catalog is built only when the model has none, so calling this again does not
		// duplicate heading entries.
		if (mBookReader.mBookModel.catalog.size() == 0)
			readCatalog(bookFile);
		mBookReader.setMainTextModel();
		mBookReader.pushKind(XgBookConstants.TextKind.REGULAR);
		InputStream is = null;
		try {
			is = bookFile.getInputStream();
			
			String encoding = this.checkFileEncoding(bookFile);
			
			doIt(is, encoding);
			
			mBookReader.saveBookInfo();
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Only doIt uses this buffer, which holds at most 65535 characters per read.
	 */
	private final char[] mBuffer = new char[0xFFFF];
	
	private void doIt(InputStream is, String encoding) throws IOException {
		InputStreamReader reader = new InputStreamReader(is, encoding);
		// Index in mBuffer of the open paragraph's first character; it is reset to 0 after each
		// read because a paragraph that continues into the next read resumes at the buffer's
		// start.
		int paragraphStart = 0;
		// Characters consumed by earlier reads, so readedCount + i is an absolute offset
		// comparable with catalogStarts.
		int readedCount = 0;
		ArrayList <TOCReference> catalog = mBookReader.mBookModel.catalog;
		ArrayList <Integer> catalogStart =  mBookReader.mBookModel.catalogStarts;
		
		while (true) {
			int charRead = reader.read(mBuffer);
			if (charRead <= 0) {
				break;
			}
			
			int i = 0;
			while (i < charRead) {
				
				// add catalog
				if ((mCurrentCatalogIndex < catalogStart.size()) && 
						(readedCount + i == catalogStart.get(mCurrentCatalogIndex))) {
					// the catalog title becomes a paragraph of its own
					int length = (catalog.get(mCurrentCatalogIndex).text).length();
					// Text before the heading on its line keeps its own paragraph.
					if (this.readState == TEXT) {
						mBookReader.addData(mBuffer, paragraphStart, i - paragraphStart, true);
					}
					mBookReader.endParagraph();
					mBookReader.insertEndOfSectionParagraph();
					mBookReader.pushKind(XgBookConstants.TextKind.H1);
					mBookReader.beginParagraph();
					mBookReader.addData(mBuffer, i, length, true);
					mBookReader.popKind();
					mBookReader.endParagraph();
					// The heading paragraph was just closed, so its index is the count minus one:
					// with 5 paragraphs written, the entry points to paragraph 4.
					mBookReader.perfectCatalog(mCurrentCatalogIndex, mBookReader.mBookModel.textModel.getParagraphsNumber() - 1);
					mCurrentCatalogIndex++;
					// The body after the heading needs an open paragraph, or its first line is lost.
					mBookReader.beginParagraph();
					this.readState = LINE_BREAK;
					// Skipping the heading's characters keeps them from being added again as body
					// text.
					i += length;
					continue;
				}
				
				char c = mBuffer[i];
				switch (c) {
				case (char) 0x0a:
				case (char) 0x0d:
					// Any run of CR and LF ends at most one paragraph; further line breaks in
					// LINE_BREAK are ignored.
					switch (this.readState) {
					case TEXT:
						if (0 < i) {
							mBookReader.addData(mBuffer, paragraphStart, i - paragraphStart, true);
						}
						mBookReader.endParagraph();
						mBookReader.beginParagraph();
						this.readState = LINE_BREAK;
						break;
					
					case NO:
						mBookReader.beginParagraph();
						this.readState = LINE_BREAK;
						break;
					
					case LINE_BREAK:
						break;
					}
					break;
				
				default:
					switch (this.readState) {
					case TEXT:
						break;
					
					case NO:	
						mBookReader.beginParagraph();
						// Ideographic spaces (U+3000) before the first visible character are left
						// out of the paragraph, because paragraphStart moves past them.
						if (c != (char)0x3000) {
							paragraphStart = i;
							this.readState = TEXT;
						}
						break;
					
					case LINE_BREAK:
						if (c != (char)0x3000) {
							paragraphStart = i;
							this.readState = TEXT;
						}
						break;
					}
				}
				i++;
			}
			
			// The buffer is overwritten by the next read, so text of an unfinished paragraph is
			// flushed now and the paragraph continues from index 0.
			if (this.readState == TEXT) {
				mBookReader.addData(mBuffer, paragraphStart, charRead - paragraphStart, true);
				paragraphStart = 0;
			}
			readedCount += charRead;
		}
		
		reader.close();
	}
	
	/**
	 * TEXT: inside a paragraph. LINE_BREAK: after a line break. NO: no paragraph opened yet.
	 */
	private static final byte TEXT = 0;
	private static final byte LINE_BREAK = 1;
	private static final byte NO = 2;
	private byte readState = NO;
	
	private void generateCatalog(InputStream is, String encoding) throws IOException {
		char[] buffer = new char[0xFFFF];
		InputStreamReader reader = new InputStreamReader(is, encoding);
		int readedCount = 0;
		
		while (true) {
			String matchingStr;
			int charRead = reader.read(buffer);
			if (charRead <= 0) {
				break;
			}
			matchingStr = new String(buffer, 0, charRead);
			
			// Matching runs on each buffer separately, so match positions are local and are
			// shifted by readedCount to become absolute offsets.
			mMatcher = mPattern.matcher(matchingStr);
			while (mMatcher.find()) {
				int end = mMatcher.end();
				mCatalogStart.add(mMatcher.start() + readedCount);
				mCatalogEnd.add(readedCount + end);
				mBookReader.mBookModel.catalogStarts.add(mMatcher.start() + readedCount);
				// The catalog entry is added with paragraph -1, and doIt later replaces that with
				// the real index through perfectCatalog.
				mBookReader.addCatalog(matchingStr.substring(mMatcher.start(), end), -1);
			}
			readedCount += matchingStr.length();
		}
		
		reader.close();
	}
	
	private void prepare() {
		mPatternOfBodyCatalog = createPatternOfBodyCatalog();
		mPattern = Pattern.compile(mPatternOfBodyCatalog);
	}
	
	private String createPatternOfBodyCatalog() {
        StringBuffer reg = new StringBuffer();            
        reg.append("\\b").append("[\\u" + RegularExpressionGenerator.chinChar2UnicodeStr('第') + "]");
        reg.append("[\\s]*");
        reg.append(getOrderRegularExpression());
        reg.append("[\\s]*");
        reg.append(RegularExpressionGenerator.getOrExpression("章回节集篇卷部"));
        reg.append("(.*)");
    
		return reg.toString();
	}
	
	public String getOrderRegularExpression() {
		
		// The order number is an alternation of runs of the digit characters and ASCII digits,
		// then wrapped by the blank and bracket helpers.
		String orderNumberExpression = RegularExpressionGenerator.getOrRegularExpression(
				   RegularExpressionGenerator.getOrExpression(mChineseDigits) + "+", "[0-9]");
		return RegularExpressionGenerator.encapsulateWithPossibleBrackets(
				RegularExpressionGenerator.encapsulateWithPossibleBlanks(orderNumberExpression + "+"));
	}
	
	private String checkFileEncoding(XgFile bookFile) throws IOException {
		// A new detector is made per call, so each pass detects the encoding on its own.
		TxtCharsetDetector detector = new TxtCharsetDetector();
		
		return detector.getFileEncoding(bookFile);
	}
}

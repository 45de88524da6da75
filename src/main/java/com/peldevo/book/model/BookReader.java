/*
 * Builds a book's writable text model from parser events: callers open and close paragraphs, push
 * style kinds, and feed text either as chars or as bytes decoded through a CharsetDecoder. Text
 * collects in a char buffer and reaches the current model only when a control, an image or the end
 * of a paragraph flushes it, so each control lands after the text that came before it. Stacked
 * kinds and an open hyperlink are reopened at the start of every new paragraph, which carries
 * styling across paragraph breaks. No paragraph opens until setMainTextModel has been called, so
 * text fed before then is dropped. saveBookInfo writes the finished model's index arrays, its
 * position and its catalog to the cache.
 */
package com.peldevo.book.model;

import android.util.Log;

import com.peldevo.book.PathConfig;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.cache.BookPosition;
import com.peldevo.book.core.util.ArrayUtils;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.image.XgImage;
import com.peldevo.book.text.model.XgTextWritableModel;
import com.peldevo.book.text.model.XgTextWritablePlainModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;

public class BookReader {
	/**
	 * Receives nav points, catalog references and images directly; its textModel is the model that
	 * setMainTextModel selects.
	 */
	public final BookModel mBookModel;

	/**
	 * Null before setMainTextModel and after resetCurrentTextModel; while it is null,
	 * beginParagraph and addImageReference do nothing.
	 */
	private XgTextWritableModel mCurrentTextModel = null;
	/**
	 * True between beginParagraph and endParagraph; addData, addByteData, addControl and
	 * addFixedHSpace ignore their input while it is false.
	 */
	private boolean mTextParagraphExists = false;
	private boolean mTextParagraphIsNonEmpty = false;
	/**
	 * Chars not yet handed to the model. When more room is needed it grows to exactly the required
	 * length, not by doubling.
	 */
	private char[] mTextBuffer = new char[4096];
	private int mTextBufferLength;

	private int mKindStackSize;
	/**
	 * Kinds that beginParagraph reopens; only the first mKindStackSize entries are live, and the
	 * array doubles when full.
	 */
	private byte[] mKindStack = new byte[20];

	private byte mHyperlinkKind;
	/**
	 * An empty reference means no hyperlink is open; a non-empty one is reopened in each new
	 * paragraph.
	 */
	private String mHyperlinkReference = "";

	public boolean mInsideTitle = false;

	/**
	 * Stays false until non-title text or an image arrives; until then leading whitespace is
	 * dropped. insertEndParagraph requires it and clears it again.
	 */
	private boolean mSectionContainsRegularContents = false;

	private CharsetDecoder mByteDecoder;
	/**
	 * Holds up to four bytes of a multi-byte sequence that was split across addByteData calls.
	 */
	private byte[] mUnderflowByteBuffer = new byte[4];
	private int mUnderflowLength;

	public BookReader(BookModel bookModel) {
		mBookModel = bookModel;
	}

	public final void setMainTextModel() {
		// Stops the old model only when switching away from a different one, so calling this twice
		// in a row is harmless.
		if ((mCurrentTextModel != null) && (mCurrentTextModel != mBookModel.textModel)) {
			mCurrentTextModel.stopReading();
		}
		
		mCurrentTextModel = (XgTextWritableModel) mBookModel.textModel;
	}

	public final void setCharsetDecoder(CharsetDecoder decoder) {
		mByteDecoder = decoder;
	}

	private final void flushTextBufferToParagraph() {
		if (mTextBufferLength > 0) {
			mCurrentTextModel.addText(mTextBuffer, 0, mTextBufferLength);
			
			mTextBufferLength = 0;
			
			if (mByteDecoder != null) {
				// Clears the decoder's internal state on every flush; bytes of a split sequence
				// live in mUnderflowByteBuffer, not in the decoder.
				mByteDecoder.reset();
			}
		}
	}

	public final void addControl(byte kind, boolean isStart) {
		if (mTextParagraphExists) {
			// Flushing first keeps the control after the text that was buffered before it.
			flushTextBufferToParagraph();
			mCurrentTextModel.addControl(kind, isStart);
		}

		if (!isStart) {
			// Closing the same kind as the open hyperlink ends it, so later paragraphs stop
			// reopening it.
			if (mHyperlinkReference.length() != 0 && kind == mHyperlinkKind) {
				mHyperlinkReference = "";
			}
		}
	}

	public final void pushKind(byte kind) {
		// Doubles on overflow, for example 20 slots become 40.
		if (mKindStack.length == mKindStackSize) {
			mKindStack = ArrayUtils.createCopy(mKindStack, mKindStackSize, mKindStackSize * 2);
		}
		mKindStack[mKindStackSize++] = kind;
	}

	/**
	 * Pops only the count and emits no closing control; it returns false when the stack is already
	 * empty.
	 */
	public final boolean popKind() {
		if (mKindStackSize > 0) {
			--mKindStackSize;
			return true;
		}
		return false;
	}

	public final void beginParagraph() {
		beginParagraph(XgBookConstants.ParagraphKind.TEXT_PARAGRAPH);
	}

	public final void beginParagraph(byte kind) {
		// Closes any open paragraph first, so its buffered text is flushed into it before the new
		// paragraph is created.
		endParagraph();
		XgTextWritableModel model = mCurrentTextModel;
		if (model != null) {
			model.createParagraph(kind);
			final byte[] stack = mKindStack;
			final int size = mKindStackSize;
			// Reopens the stacked kinds from bottom to top, so styling that began in an earlier
			// paragraph continues.
			for (int i = 0; i < size; ++i) {
				model.addControl(stack[i], true);
			}

			if (mHyperlinkReference.length() != 0) {
				model.addHyperlinkControl(mHyperlinkKind, hyperlinkType(mHyperlinkKind), mHyperlinkReference);
			}
			mTextParagraphExists = true;
		}
	}

	public final void endParagraph() {
		if (mTextParagraphExists) {
			flushTextBufferToParagraph();
			mTextParagraphExists = false;
			mTextParagraphIsNonEmpty = false;
		}
	}

	/**
	 * An external hyperlink kind gives the EXTERNAL type; every other kind gives INTERNAL.
	 */
	private static byte hyperlinkType(byte kind) {
		return (kind == XgBookConstants.TextKind.EXTERNAL_HYPERLINK) ? XgBookConstants.HyperlinkType.EXTERNAL : XgBookConstants.HyperlinkType.INTERNAL;
	}

	/**
	 * Records the hyperlink as open even when no paragraph exists, so the next beginParagraph
	 * reopens it.
	 */
	public final void addHyperlinkControl(byte kind, String label) {
		if (mTextParagraphExists) {
			flushTextBufferToParagraph();
			mCurrentTextModel.addHyperlinkControl(kind, hyperlinkType(kind), label);
		}
		mHyperlinkKind = kind;
		mHyperlinkReference = label;
	}

	public final void insertEndOfSectionParagraph() {
		insertEndParagraph(XgBookConstants.ParagraphKind.END_OF_SECTION_PARAGRAPH);
	}

	public final void insertEndOfTextParagraph() {
		insertEndParagraph(XgBookConstants.ParagraphKind.END_OF_TEXT_PARAGRAPH);
	}

	/**
	 * Adds a marker only when a model is set, regular content has arrived since the last marker,
	 * the model has at least one paragraph, and the last paragraph is not already of this kind. A
	 * model with no paragraphs gets no marker.
	 */
	private final void insertEndParagraph(byte kind) {
		XgTextWritableModel model = mCurrentTextModel;
		if ((model != null) && mSectionContainsRegularContents) {
			int size = model.getParagraphsNumber();
			if ((size > 0) && (model.getParagraph(size - 1).getKind() != kind)) {
				model.createParagraph(kind);
				mSectionContainsRegularContents = false;
			}
		}
	}

	public final void resetCurrentTextModel() {
		if (mCurrentTextModel != null) {
			mCurrentTextModel.stopReading();
		}
		mCurrentTextModel = null;
	}

	public final void enterTitle() {
		mInsideTitle = true;
	}

	public final void exitTitle() {
		mInsideTitle = false;
	}

	public final void addData(char[] data) {
		addData(data, 0, data.length, false);
	}

	public final void addData(char[] data, int offset, int length, boolean direct) {
		if (mTextParagraphExists && (length != 0)) {
			// Before the first regular content, leading whitespace is trimmed: "  abc" is stored
			// as "abc". Input made only of whitespace returns early and does not mark the
			// paragraph as non-empty.
			if (!mInsideTitle && !mSectionContainsRegularContents) {
				while ((length > 0) && Character.isWhitespace(data[offset])) {
					--length;
					++offset;
				}
				if (length == 0) {
					return;
				}
			}
			mTextParagraphIsNonEmpty = true;
			
			// The buffer is skipped only when it is empty, so text already waiting there stays
			// ahead of the new data; title text is always buffered.
			if (direct && (mTextBufferLength == 0) && !mInsideTitle) {
				mCurrentTextModel.addText(data, offset, length);
			} else {
				final int oldLength = mTextBufferLength;
				final int len = length + oldLength;
				// Example: with 4000 chars buffered in a 4096-slot array, 200 more chars grow the
				// array to exactly 4200.
				if (mTextBuffer.length < len) {
					mTextBuffer = ArrayUtils.createCopy(mTextBuffer, oldLength, len);
				}
				System.arraycopy(data, offset, mTextBuffer, oldLength, length);
				mTextBufferLength = len;
			}
			if (!mInsideTitle) {
				mSectionContainsRegularContents = true;
			}
		}
	}

	/**
	 * Decodes bytes with the decoder from setCharsetDecoder, which must be set first. Room for
	 * length chars is reserved at the end of the buffer. Unlike addData, no whitespace is trimmed,
	 * and the paragraph is marked non-empty even if the bytes produce no char.
	 */
	public final void addByteData(byte[] data, int offset, int length) {
		if (!mTextParagraphExists || (length == 0)) {
			return;
		}
		
		mTextParagraphIsNonEmpty = true;
		
		final int oldLength = mTextBufferLength;
		final int newLength = length + oldLength;
		if (mTextBuffer.length < newLength) {
			mTextBuffer = ArrayUtils.createCopy(mTextBuffer, oldLength, newLength);
		}
		CharBuffer cb = CharBuffer.wrap(mTextBuffer, mTextBufferLength, length);
		final byte[] underflow = mUnderflowByteBuffer;
		// Example: a three-byte sequence split two and one keeps two bytes from the previous call;
		// here the third byte is added, a char comes out, and decoding of this call's data resumes
		// after that byte.
		if (mUnderflowLength > 0) {
			// complete the bytes left over from the previous call one byte at a time
			int underflowLength = mUnderflowLength;
			int dataIndex = offset;
			while (true) {
				if ((length > 0) && (underflowLength < underflow.length)) {
					--length;
					underflow[underflowLength++] = data[dataIndex++];
					ByteBuffer bb = ByteBuffer.wrap(underflow, 0, underflowLength);
					mByteDecoder.decode(bb, cb, false);
					// The position starts at oldLength, so any movement means the carried bytes
					// have produced a char.
					if (cb.position() != oldLength) {
						mUnderflowLength = 0;
						offset = dataIndex;
						break;
					}
					continue;
				}
				// Kept for the next call when this one ran out; dropped when four bytes make no
				// char.
				mUnderflowLength = (length == 0) ? underflowLength : 0;
				offset = dataIndex;
				break;
			}
			// Every byte of this call went into completing the carried sequence, so only the
			// buffer length needs storing.
			if (length == 0) {
				mTextBufferLength = cb.position();
				return;
			}
		}
		
		ByteBuffer bb = ByteBuffer.wrap(data, offset, length);
		// Passing false for end of input leaves a trailing incomplete sequence in bb instead of
		// treating it as an error.
		mByteDecoder.decode(bb, cb, false);
		mTextBufferLength = cb.position();
		final int rem = bb.remaining();
		if (rem > 0) {
			// Example: 10 bytes ending with the first two bytes of a three-byte char leave rem =
			// 2, so data[offset+8] and data[offset+9] are carried to the next call.
			int dataIndex = offset + length - rem;
			for (int i = 0; i < rem; ++i) {
				underflow[i] = data[dataIndex++];
			}
			mUnderflowLength = rem;
		}
		if (!mInsideTitle) {
			mSectionContainsRegularContents = true;
		}
	}

	public final boolean paragraphIsOpen() {
		return mTextParagraphExists;
	}

	public boolean paragraphIsNonEmpty() {
		return mTextParagraphIsNonEmpty;
	}

	public void addNavPoint(BookNavPoint point) {
		mBookModel.addNavPoint(point);
	}

	public void addCatalog(String title, int paraIndex) {
		mBookModel.addReference(title, paraIndex);
	}

	public void perfectCatalog(int catalogIndex, int paraIndex) {
		mBookModel.perfectReference(catalogIndex, paraIndex);
	}
	
	public final void addImage(String id, XgImage image) {
		// Images are stored under the MD5 string of their id rather than the id itself.
		mBookModel.addImage(CommonUtils.getMD5Str(id), image);
	}

	public final void addImageReference(String id) {
		addImageReference(id, (short)0);
	}

	/**
	 * Counts as regular content. Inside a paragraph, the image is wrapped in IMAGE controls after
	 * the buffered text is flushed. Otherwise a text paragraph is opened just for the image,
	 * reopening stacked kinds, and closed again.
	 */
	public final void addImageReference(String id, short vOffset) {
		XgTextWritableModel model = mCurrentTextModel;
		if (model != null) {
			mSectionContainsRegularContents = true;
			if (mTextParagraphExists) {
				flushTextBufferToParagraph();
				model.addControl(XgBookConstants.TextKind.IMAGE, true);
				model.addImage(id, vOffset);
				model.addControl(XgBookConstants.TextKind.IMAGE, false);
			} else {
				beginParagraph(XgBookConstants.ParagraphKind.TEXT_PARAGRAPH);
				model.addControl(XgBookConstants.TextKind.IMAGE, true);
				model.addImage(id, vOffset);
				model.addControl(XgBookConstants.TextKind.IMAGE, false);
				
				endParagraph();
			}
		}
	}

	public final void addFixedHSpace(short length) {
		// Ignored outside a paragraph.
		if (mTextParagraphExists) {
			mCurrentTextModel.addFixedHSpace(length);
		}
	}

	/**
	 * Leaves the cache that a later open reads instead of the book: book.info, the BookPosition and
	 * catalog.json.
	 */
	public final void saveBookInfo() {
		long bookId = mBookModel.book.getId();
		String bookInfoFilePath = PathConfig.cacheDirectory() + bookId + "/book.info";
		 
		XgTextWritablePlainModel textModel = (XgTextWritablePlainModel)mBookModel.textModel;
		// Called before the index arrays are read from the model.
		textModel.freezeLastBlock();
		int[] entryIndices = textModel.getEntryIndices();
		int[] entryOffsets = textModel.getEntryOffsets();
		int[] paragraphLengths = textModel.getParagraphLengths();
		byte[] paragraphKinds = textModel.getParagraphKinds();
		int length = entryIndices.length;
		
		// The position records the entry count and the paragraph count and is saved to the
		// database before any file is written.
		BookPosition position = new BookPosition(0, 0, 0, length, textModel.getParagraphsNumber());
		XgBookDatabase.getInstance().saveBookPosition(bookId, position);
		
		FileChannel os = null;
		// Three int arrays at 4 bytes per entry, plus one byte per kind. For 10 entries: 10*3*4 +
		// 10 = 130 bytes. All four arrays must have the same length as entryIndices.
		int buffSize = length * 3 * 4;
		buffSize = buffSize + length;
		
		try {
			os = new FileOutputStream(bookInfoFilePath).getChannel();
			ByteBuffer buffer = ByteBuffer.allocate(buffSize);
			
			for (int index : entryIndices) {
				buffer.putInt(index);
			}
			
			for (int offset : entryOffsets) {
				buffer.putInt(offset);
			}
			
			for (int l : paragraphLengths) {
				buffer.putInt(l);
			}
			
			for (byte kind : paragraphKinds) {
				buffer.put(kind);
			}
			
			// flip limits the write to the bytes put so far, starting from index 0.
			buffer.flip();
			os.write(buffer);
		}catch (IOException e) {
			Log.e("BookReader", "write book info failed!");
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.e("BookReader", "write book info failed!");
				}
			}
		}
		
		// save catalog
		ArrayList <TOCReference> catalog = mBookModel.catalog;
		String catalogStorePath = PathConfig.cacheDirectory() + bookId + "/catalog.json";
		// The catalog is serialized even when book.info could not be written.
		FileUtils.serializeObject(catalogStorePath, catalog);
	}
}

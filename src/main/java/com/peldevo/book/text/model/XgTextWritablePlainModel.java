/*
 * Builds a model by appending entries. createParagraph records where the next paragraph starts.
 * Each add method reserves room through allocate, which counts the entry in the last paragraph and
 * opens a new block when needed, and then writes the entry's chars. A block is written to its file
 * as soon as it is left, and it is also cached so the model can be read while it is still being
 * written. The last block reaches disk only through stopReading or freezeLastBlock. A paragraph
 * must be created before any entry is added, because allocate counts into paragraph
 * mParagraphsNumber - 1.
 */
package com.peldevo.book.text.model;

import android.util.Log;

import com.peldevo.book.core.util.ArrayUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.image.XgImageMap;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes entries into blocks of dataBlockSize chars; each full block goes to its file in dir,
 * and freezeLastBlock writes the partly filled last one. An entry is one type char followed by
 * its data; text that does not fit the rest of a block is split into two entries.
 */
public class XgTextWritablePlainModel extends XgTextPlainModel implements XgTextWritableModel {
	private char[] mCurrentBlock;
	/**
	 * The value -1 makes the first allocate create block 0.
	 */
	private int mBlockIndex = -1;
	private int mBlockOffset;

	public XgTextWritablePlainModel(long bookId, String language, int arraySize,
			int dataBlockSize, String dir, String ext, XgImageMap imageMap) {
		super(dataBlockSize, dir, ext, arraySize, imageMap);
		new File(dir).mkdirs();
	}

	public int[] getEntryOffsets() {
		return mStartEntryOffsets;
	}

	public int[] getParagraphLengths() {
		return mParagraphLengths;
	}

	public byte[] getParagraphKinds() {
		return mParagraphKinds;
	}

	@Override
	public void createParagraph(byte kind) {
		final int index = mParagraphsNumber;
		// The arrays double when full, e.g. 1000 slots become 2000.
		if (index == mStartEntryIndices.length) {
			// the four arrays grow together, since saveBookInfo sizes them by the first
			final int size = index * 2;
			mStartEntryIndices = ArrayUtils.createCopy(mStartEntryIndices, index, size);
			mStartEntryOffsets = ArrayUtils.createCopy(mStartEntryOffsets, index, size);
			mParagraphLengths = ArrayUtils.createCopy(mParagraphLengths, index, size);
			mParagraphKinds = ArrayUtils.createCopy(mParagraphKinds, index, size);
		}
		if (mCurrentBlock == null) {
			// The first paragraph needs a block to point at. allocate(0) creates block 0 without
			// counting an entry.
			allocate(0);
		}
		mStartEntryIndices[index] = mBlockIndex;
		mStartEntryOffsets[index] = mBlockOffset;
		mParagraphLengths[index] = 0;
		mParagraphKinds[index] = kind;
		mParagraphsNumber = index + 1;
	}

	/**
	 * Makes room for an entry of length chars in the last paragraph, moving to a new block when
	 * this one is too full.
	 */
	private void allocate(int length) {
		// An entry that would overrun the block starts a new one. With a block size of 1024 and
		// offset 1020, an entry of 5 chars needs 1025 and moves on.
		if (mCurrentBlock == null || mBlockOffset + length > mDataBlockSize) {
			if (mCurrentBlock != null) {
				writeBlock();
			}
			mCurrentBlock = new char[mDataBlockSize];
			mBlockOffset = 0;
			// The live array is cached so the current block can be read mid-write. Its unused tail
			// is 0, which the iterator treats as the end of the block.
			cacheBlock(++mBlockIndex, mCurrentBlock);
		}
		if (length > 0) {
			++mParagraphLengths[mParagraphsNumber - 1];
		}
	}

	@Override
	public void addText(char[] data, int offset, int length) {
		while (length > 0) {
			// Three chars go to the header: type and the low and high halves of the length. With a
			// block size of 1024, offset 1000 and 50 chars, 21 fill the block. Then room goes
			// negative and becomes 1021, so the other 29 form a second entry in a new block.
			int room = mDataBlockSize - mBlockOffset - 3;
			if (room <= 0) {
				room = mDataBlockSize - 3;
			}
			final int part = Math.min(room, length);
			allocate(part + 3);
			final char[] block = mCurrentBlock;
			block[mBlockOffset++] = XgTextParagraph.TEXT_ENTRY;
			block[mBlockOffset++] = (char) part;
			// The reader rebuilds the length as low | high << 16.
			block[mBlockOffset++] = (char) (part >> 16);
			System.arraycopy(data, offset, block, mBlockOffset, part);
			mBlockOffset += part;
			offset += part;
			length -= part;
		}
	}

	@Override
	public void addControl(byte kind, boolean isStart) {
		allocate(2);
		mCurrentBlock[mBlockOffset++] = XgTextParagraph.CONTROL_ENTRY;
		// The kind goes in the low byte and the start flag in bit 8, which the iterator tests with
		// 0x100.
		mCurrentBlock[mBlockOffset++] = (char) ((kind & 0xFF) | (isStart ? 0x100 : 0));
	}

	@Override
	public void addHyperlinkControl(byte kind, byte type, String label) {
		// Four chars hold the type, kind, link type and label length. The start bit is always set
		// here.
		allocate(4 + label.length());
		mCurrentBlock[mBlockOffset++] = XgTextParagraph.HYPERLINK_CONTROL_ENTRY;
		mCurrentBlock[mBlockOffset++] = (char) ((kind & 0xFF) | 0x100);
		mCurrentBlock[mBlockOffset++] = (char) type;
		mCurrentBlock[mBlockOffset++] = (char) label.length();
		label.getChars(0, label.length(), mCurrentBlock, mBlockOffset);
		mBlockOffset += label.length();
	}

	@Override
	public void addImage(String id, short vOffset) {
		// Three chars hold the type, vOffset and id length. The iterator reads the id length from
		// the char after vOffset.
		allocate(3 + id.length());
		mCurrentBlock[mBlockOffset++] = XgTextParagraph.IMAGE_ENTRY;
		mCurrentBlock[mBlockOffset++] = (char) vOffset;
		mCurrentBlock[mBlockOffset++] = (char) id.length();
		id.getChars(0, id.length(), mCurrentBlock, mBlockOffset);
		mBlockOffset += id.length();
	}

	@Override
	public void addFixedHSpace(short length) {
		allocate(2);
		mCurrentBlock[mBlockOffset++] = XgTextParagraph.FIXED_HSPACE_ENTRY;
		mCurrentBlock[mBlockOffset++] = (char) length;
	}

	public void freezeLastBlock() {
		if (mCurrentBlock != null) {
			writeBlock();
		}
	}

	@Override
	public void stopReading() {
		freezeLastBlock();
	}

	private void writeBlock() {
		// Only the used chars are written, two bytes each, so readBlock later gets exactly the
		// written part back.
		final ByteBuffer buffer = ByteBuffer.allocate(mBlockOffset * 2);
		buffer.asCharBuffer().put(mCurrentBlock, 0, mBlockOffset);
		if (!FileUtils.cacheByteArray(blockFileName(mBlockIndex), buffer.array())) {
			Log.e("XgTextWritablePlainModel", "write text block failed!");
		}
	}
}

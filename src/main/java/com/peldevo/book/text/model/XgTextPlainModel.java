/*
 * Serves paragraph entries from char blocks that are read from disk only when needed. The four
 * per-paragraph arrays give each paragraph's start block, start offset, entry count and kind, and
 * XgTextParagraph reads them directly while fetching blocks through getBlock. The public
 * constructor fills the arrays from book.info, while the package constructor only allocates them
 * for a subclass that fills them as it writes. Blocks sit in a soft-reference list indexed by
 * block number, which cacheBlock and getBlock share under the same lock.
 */
package com.peldevo.book.text.model;

import android.util.Log;

import com.peldevo.book.image.XgImageMap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Paragraphs stored as entries in char blocks, block i in the file dir + i + "." + ext. This
 * constructor reopens a parsed book from book.info as BookReader.saveBookInfo writes it: big
 * endian, arraySize ints of start blocks, arraySize ints of start offsets, arraySize ints of
 * paragraph lengths in entries and arraySize bytes of kinds; its pictures are looked up in imageMap.
 */
public class XgTextPlainModel implements XgTextModel {
	protected final String mDirectory;
	protected final String mExtension;
	protected final int mDataBlockSize;
	final XgImageMap mImageMap;

	/**
	 * These arrays run in parallel, indexed by paragraph, and only the first mParagraphsNumber
	 * slots hold data.
	 */
	int[] mStartEntryIndices;
	int[] mStartEntryOffsets;
	int[] mParagraphLengths;
	byte[] mParagraphKinds;
	protected int mParagraphsNumber;

	/**
	 * Slot i holds block i. A null slot or a cleared reference means the block must be read from
	 * its file again.
	 */
	private final ArrayList<SoftReference<char[]>> mBlocks = new ArrayList<SoftReference<char[]>>();

	public XgTextPlainModel(long bookId, String language, int dataBlockSize, String dir,
			String ext, int arraySize, int paragraphsNumber, XgImageMap imageMap) {
		this(dataBlockSize, dir, ext, arraySize, imageMap);
		mParagraphsNumber = paragraphsNumber;
		try {
			final File file = new File(dir + "book.info");
			final byte[] bytes = new byte[(int) file.length()];
			readFully(file, bytes);
			final ByteBuffer buffer = ByteBuffer.wrap(bytes);
			// Each get fills a whole array of arraySize ints from the current position, so the
			// next section starts after it: with arraySize 100, offsets start at byte 400, lengths
			// at 800 and kinds at 1200.
			buffer.asIntBuffer().get(mStartEntryIndices);
			buffer.position(arraySize * 4);
			buffer.asIntBuffer().get(mStartEntryOffsets);
			buffer.position(arraySize * 8);
			buffer.asIntBuffer().get(mParagraphLengths);
			buffer.position(arraySize * 12);
			buffer.get(mParagraphKinds);
		} catch (IOException e) {
			Log.e("XgTextPlainModel", "read book info failed!");
			// After a read error the model reports no paragraphs instead of serving zeroed arrays.
			mParagraphsNumber = 0;
		}
	}

	XgTextPlainModel(int dataBlockSize, String dir, String ext, int arraySize,
			XgImageMap imageMap) {
		mDataBlockSize = dataBlockSize;
		mDirectory = dir;
		mExtension = ext;
		mImageMap = imageMap;
		mStartEntryIndices = new int[arraySize];
		mStartEntryOffsets = new int[arraySize];
		mParagraphLengths = new int[arraySize];
		mParagraphKinds = new byte[arraySize];
	}

	@Override
	public int getParagraphsNumber() {
		return mParagraphsNumber;
	}

	@Override
	public int[] getEntryIndices() {
		return mStartEntryIndices;
	}

	@Override
	public XgTextParagraph getParagraph(int index) {
		return new XgTextParagraph(this, index);
	}

	protected final String blockFileName(int index) {
		return mDirectory + index + "." + mExtension;
	}

	/**
	 * Blocks are held softly and read again from their file once reclaimed.
	 */
	synchronized char[] getBlock(int index) {
		// An index past the end of the list counts as not cached.
		final SoftReference<char[]> ref = index < mBlocks.size() ? mBlocks.get(index) : null;
		char[] block = ref != null ? ref.get() : null;
		if (block == null) {
			block = readBlock(index);
			// Caching the block lets later calls reuse it until the collector clears it.
			cacheBlock(index, block);
		}
		return block;
	}

	protected final synchronized void cacheBlock(int index, char[] block) {
		while (mBlocks.size() <= index) {
			mBlocks.add(null);
		}
		mBlocks.set(index, new SoftReference<char[]>(block));
	}

	private char[] readBlock(int index) {
		final File file = new File(blockFileName(index));
		final byte[] bytes = new byte[(int) file.length()];
		try {
			// On failure the error is only logged, and the block is decoded from the bytes read so
			// far, with zeros for the rest.
			readFully(file, bytes);
		} catch (IOException e) {
			Log.e("XgTextPlainModel", "read text block failed: " + file);
		}
		// Two bytes make one char, so 10 bytes give 5 chars and an odd last byte is dropped.
		final char[] block = new char[bytes.length / 2];
		ByteBuffer.wrap(bytes).asCharBuffer().get(block);
		return block;
	}

	private static void readFully(File file, byte[] bytes) throws IOException {
		final DataInputStream stream = new DataInputStream(new FileInputStream(file));
		try {
			// Throws if the file is shorter than the array. The finally block closes the stream
			// either way.
			stream.readFully(bytes);
		} finally {
			stream.close();
		}
	}
}

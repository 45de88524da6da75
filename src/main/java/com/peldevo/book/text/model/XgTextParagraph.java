package com.peldevo.book.text.model;

import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.image.XgImage;

/**
 * One paragraph of a model: its kind and an iterator over its stored entries.
 */
public final class XgTextParagraph {
	public static final byte TEXT_ENTRY = 1;
	public static final byte CONTROL_ENTRY = 2;
	public static final byte HYPERLINK_CONTROL_ENTRY = 3;
	public static final byte IMAGE_ENTRY = 4;
	public static final byte FIXED_HSPACE_ENTRY = 5;

	private final XgTextPlainModel mModel;
	private final int mIndex;

	XgTextParagraph(XgTextPlainModel model, int index) {
		mModel = model;
		mIndex = index;
	}

	public byte getKind() {
		return mModel.mParagraphKinds[mIndex];
	}

	public EntryIterator iterator() {
		return new EntryIterator();
	}

	public final class EntryIterator {
		private int mCount = mModel.mParagraphLengths[mIndex];
		private int mBlockIndex = mModel.mStartEntryIndices[mIndex];
		private int mOffset = mModel.mStartEntryOffsets[mIndex];

		private byte mType;
		private char[] mTextData;
		private int mTextOffset;
		private int mTextLength;
		private byte mControlKind;
		private boolean mControlIsStart;
		private String mImageId;
		private short mFixedHSpaceLength;

		/**
		 * Moves to the next entry; false after the last one. An entry never spans blocks: a 0 or
		 * the end of the stored data ends a block.
		 */
		public boolean next() {
			if (mCount == 0) {
				return false;
			}
			--mCount;
			char[] data = mModel.getBlock(mBlockIndex);
			if (mOffset >= data.length || data[mOffset] == 0) {
				data = mModel.getBlock(++mBlockIndex);
				mOffset = 0;
			}
			int offset = mOffset;
			mType = (byte) data[offset++];
			switch (mType) {
			case TEXT_ENTRY:
				mTextLength = data[offset] | (data[offset + 1] << 16);
				mTextData = data;
				mTextOffset = offset + 2;
				offset = mTextOffset + mTextLength;
				break;
			case CONTROL_ENTRY:
			case HYPERLINK_CONTROL_ENTRY:
				mControlKind = (byte) data[offset];
				mControlIsStart = (data[offset] & 0x100) != 0;
				++offset;
				if (mType == HYPERLINK_CONTROL_ENTRY) {
					// skips the link type and label
					offset += 2 + data[offset + 1];
				}
				break;
			case IMAGE_ENTRY:
				final int idLength = data[offset + 1];
				mImageId = new String(data, offset + 2, idLength);
				offset += 2 + idLength;
				break;
			case FIXED_HSPACE_ENTRY:
				mFixedHSpaceLength = (short) data[offset++];
				break;
			}
			mOffset = offset;
			return true;
		}

		public byte getType() {
			return mType;
		}

		public char[] getTextData() {
			return mTextData;
		}

		public int getTextOffset() {
			return mTextOffset;
		}

		public int getTextLength() {
			return mTextLength;
		}

		public byte getControlKind() {
			return mControlKind;
		}

		public boolean getControlIsStart() {
			return mControlIsStart;
		}

		public String getImageId() {
			return mImageId;
		}

		/**
		 * BookReader stores images under the MD5 string of the id, so the lookup hashes it too.
		 * A model reopened from the cache has no image map and gives null.
		 */
		public XgImage getImage() {
			return mModel.mImageMap == null ? null : mModel.mImageMap.getImage(CommonUtils
					.getMD5Str(mImageId));
		}

		public short getFixedHSpaceLength() {
			return mFixedHSpaceLength;
		}
	}
}

package com.peldevo.book.format.txt;

import com.peldevo.book.core.filesystem.XgFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Names the charset of a text file: from its byte order mark, else UTF-8 when the first 64 KB
 * are valid UTF-8, else GBK.
 */
public class TxtCharsetDetector {
	private static final int SAMPLE_SIZE = 0x10000;

	public String getFileEncoding(XgFile file) throws IOException {
		final byte[] sample = new byte[SAMPLE_SIZE];
		int length = 0;
		final InputStream stream = file.getInputStream();
		try {
			int count;
			while (length < SAMPLE_SIZE
					&& (count = stream.read(sample, length, SAMPLE_SIZE - length)) > 0) {
				length += count;
			}
		} finally {
			stream.close();
		}
		if (length >= 3 && (sample[0] & 0xFF) == 0xEF && (sample[1] & 0xFF) == 0xBB
				&& (sample[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (length >= 2 && (sample[0] & 0xFF) == 0xFF && (sample[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (length >= 2 && (sample[0] & 0xFF) == 0xFE && (sample[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		return isUtf8(sample, length, length < SAMPLE_SIZE) ? "UTF-8" : "GBK";
	}

	/**
	 * A sequence cut by the end of a partial sample still counts as valid.
	 */
	private static boolean isUtf8(byte[] data, int length, boolean complete) {
		int i = 0;
		while (i < length) {
			final int b = data[i] & 0xFF;
			int follow;
			if (b < 0x80) {
				follow = 0;
			} else if (b >= 0xC2 && b <= 0xDF) {
				follow = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				follow = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				follow = 3;
			} else {
				return false;
			}
			if (i + follow >= length) {
				return !complete && checkFollow(data, i + 1, length);
			}
			if (!checkFollow(data, i + 1, i + 1 + follow)) {
				return false;
			}
			i += 1 + follow;
		}
		return true;
	}

	private static boolean checkFollow(byte[] data, int from, int to) {
		for (int i = from; i < to; ++i) {
			if ((data[i] & 0xC0) != 0x80) {
				return false;
			}
		}
		return true;
	}
}

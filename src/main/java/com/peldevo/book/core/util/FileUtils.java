package com.peldevo.book.core.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

/**
 * File helpers that fail quietly: errors are printed, and reads return null.
 */
public class FileUtils {

	public static Object unserializeObject(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return new ObjectInputStream(in).readObject();
		} catch (Exception e) {
			// A missing, partial or stale file (class changed) counts as no data.
			return null;
		} finally {
			close(in);
		}
	}

	public static void serializeObject(String path, Object object) {
		FileOutputStream out = null;
		try {
			makeParentDirs(path);
			out = new FileOutputStream(path);
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(object);
			objectOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Deletes everything in parent except keep.
	 */
	public static void delete(File parent, File keep) {
		File[] children = parent.listFiles();
		if (children != null) {
			File kept = keep.getAbsoluteFile();
			for (File child : children) {
				if (!child.getAbsoluteFile().equals(kept)) {
					delete(child);
				}
			}
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Reads the stream to its end and closes it. Returns null on an error.
	 */
	public static byte[] readInputStream(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes data to path. Returns false if it could not be written.
	 */
	public static boolean cacheByteArray(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			makeParentDirs(path);
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * PNG bytes of the bitmap, or null for a null bitmap.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * For example 1536 gives "1.5 KB".
	 */
	public static String readableFileSize(long size) {
		final String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#,##0.#").format(value) + " " + units[unit];
	}

	private static void makeParentDirs(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

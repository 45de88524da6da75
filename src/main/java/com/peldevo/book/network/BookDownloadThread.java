/*
 * Background worker that downloads queued books one after another into the book directory and
 * reports each step to a BookDownloadListener. run asks the listener for a book, builds a file
 * name from its format and calls downFile. It repeats until getNext returns null, then calls
 * downloadOver once. downFile streams the response to disk and checks for cancellation between
 * chunks. For FROM_SP books it renames zip or rar responses and extracts a .txt from them. Results
 * reach the listener through downloadSuccess or downloadError.
 */
package com.peldevo.book.network;

import android.text.TextUtils;

import com.peldevo.book.PathConfig;
import com.peldevo.book.XgBookConstants.BookFormat;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.model.DownloadBook;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class BookDownloadThread extends Thread {
	private BookDownloadListener mDownloadListener;
	private DownloadBook mCurrDownloadBook;
	
	/**
	 * Codes passed to downloadOver; the service's broadcasts use the same values.
	 */
	private static final byte DOWNLOAD_SUCCESS = 1;
	private static final byte DOWNLOAD_FAIL = 2;
	
	
	public BookDownloadThread(BookDownloadListener downloadListener) {
		mDownloadListener = downloadListener;
	}

	@Override
	public void run() {
		mCurrDownloadBook = mDownloadListener.getNext();
		// Only the last book's result survives the loop, so downloadOver reports that book's
		// state.
		byte downloadState = DOWNLOAD_SUCCESS;
		while (mCurrDownloadBook != null) {
			onDownloadStart(mCurrDownloadBook.getBookName());
			// Formats other than TXT and EPUB leave the name empty, and downFile then derives it
			// from the URL.
			String fileName = "";
			if(mCurrDownloadBook.getFormat() == BookFormat.TXT){
				fileName = mCurrDownloadBook.getBookName()
						+ ".txt";
			}else if(mCurrDownloadBook.getFormat() == BookFormat.EPUB){
				fileName = mCurrDownloadBook.getBookName()
						+ ".xb";
			}
			
			downloadState = downFile(mCurrDownloadBook.getSourceUrl(),
					PathConfig.getBookDirectory(), fileName, mCurrDownloadBook.getSourceType());
			// Relies on the listener having removed the finished book in its success or error
			// callback; otherwise the same book would be returned again.
			mCurrDownloadBook = mDownloadListener.getNext();
		}

		if (mDownloadListener != null) {
			mDownloadListener.downloadOver(downloadState);
		}
	}

	/**
	 * 下载文件，type为1时把zip、rar中的txt解压出来
	 * 
	 * @return 下载结果
	 */
	private byte downFile(String urlStr, String path, String fileName, int type) {
		byte reValue = DOWNLOAD_SUCCESS;
		if (!TextUtils.isEmpty(urlStr)) {
			if (TextUtils.isEmpty(fileName)) {
				// Example: ".../a/b.epub" becomes "b.xb", and ".../a/b" becomes "b.xb".
				fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
				int dot = fileName.lastIndexOf(".");
				fileName = (dot < 0 ? fileName : fileName.substring(0, dot))
						+ ".xb";
			}
			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				// Connect and read each time out after 10 seconds; a timeout is an IOException and
				// is reported as a generic error.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.connect();
				String contentType = conn.getContentType();

				// For FROM_SP the extension comes from the Content-Type: "zip" gives .zip, while
				// "rar" or "octet-stream" gives .rar, and the rar check wins when both match.
				// Example: "Foo.txt" with "application/zip" becomes "Foo.zip". Names from run or
				// the URL branch always contain a dot.
				if (DownloadBook.FROM_SP == type) {
					if (null != contentType && !"".equals(contentType)) {
						if (contentType.contains("zip")) {
							fileName = fileName.substring(0, fileName
									.lastIndexOf("."))
									+ ".zip";
						}
						if (contentType.contains("rar")
								|| contentType.contains("octet-stream")) {
							fileName = fileName.substring(0, fileName
									.lastIndexOf("."))
									+ ".rar";
						}
					}
				}

				InputStream is = conn.getInputStream();
				// -1 when the server sends no length, and that value then reaches progress reports
				// as the file size.
				int fileSize = conn.getContentLength();
				if (is != null) {
					if (!isInsideDirectory(path, fileName)) {
						is.close();
						onDownloadError("文件名无效");
						return DOWNLOAD_FAIL;
					}
					FileOutputStream fos = new FileOutputStream(path + fileName);
					byte[] buf = new byte[50 * 1024];
					int numRead;
					int downLoadFilePosition = 0;
					boolean canceled = false;
					try {
						while (((numRead = is.read(buf)) != -1)) {
							// Checked before each chunk is written; a canceled download has its
							// partial file deleted and is reported as an error.
							if (!mCurrDownloadBook.isDownloading()) {
								canceled = true;
								break;
							}
							fos.write(buf, 0, numRead);
							downLoadFilePosition += numRead;
							onProgressChanged(
									fileName.substring(0, fileName.lastIndexOf(".")),
									downLoadFilePosition, fileSize);
						}
					} finally {
						fos.close();
						is.close();
					}
					if (canceled) {
						FileUtils.deleteFile(path + fileName);
						onDownloadError("已取消下载");
						return DOWNLOAD_FAIL;
					}

					String bookName = "";
					// Stays -2 when no extraction was tried, becomes -1 when extraction found
					// nothing or failed, and 0 when a .txt was written.
					int result = -2;
					if (DownloadBook.FROM_SP == type) {
						if (null != contentType && !"".equals(contentType)) {
							if (contentType.contains("zip")) {
								result = getTxtFromZip(path, fileName);
							}
							if (contentType.contains("rar")
									|| contentType.contains("octet-stream")) {
								result = getTxtFromRar(path, fileName);
							}
							if (result > -1) {
								bookName = fileName.substring(0, fileName
										.lastIndexOf("."))
										+ ".txt";
							}
						}
					}
					// An extracted .txt replaces the archive; with no extraction, the downloaded
					// file itself is the book; a failed extraction is reported as an error.
					if (!"".equals(bookName)) {
						FileUtils.deleteFile(path + fileName);
						onDownloadSuccess(path + bookName);
					} else if (result != -1) {
						bookName = fileName;
						onDownloadSuccess(path + bookName);
					} else {
						reValue = DOWNLOAD_FAIL;
						onDownloadError("下载出错");
					}
				} else {
					reValue = DOWNLOAD_FAIL;
					onDownloadError("文件不存在");
				}
			} catch (MalformedURLException urlException) {
				onDownloadError("URL错误");
				reValue = DOWNLOAD_FAIL;
				urlException.printStackTrace();
			} catch (IOException ioException) {
				ioException.printStackTrace();
				onDownloadError("错误");
				reValue = DOWNLOAD_FAIL;
			}
		} else {
			onDownloadError("Url无效");
			reValue = DOWNLOAD_FAIL;
		}
		return reValue;
	}

	/**
	 * Compares canonical paths, so ".." and "." are resolved first. Example: path "/books/" with
	 * name "../x.txt" gives "/x.txt", which lacks the "/books/" prefix and fails. path must end
	 * with a separator, since "/books" plus "a.txt" gives "/booksa.txt", which also fails.
	 */
	private boolean isInsideDirectory(String path, String fileName)
			throws IOException {
		String base = new File(path).getCanonicalPath();
		String target = new File(path + fileName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix) && target.length() > prefix.length();
	}

	private void onDownloadStart(String fileName) {
		// Marks the book as downloading first; downFile stops once isDownloading turns false.
		mCurrDownloadBook.startDownloading();

		if (mDownloadListener != null) {
			mDownloadListener.downloadStarted(fileName);
		}
	}

	private void onProgressChanged(String fileName, int downLoadFileSize,
			int fileSize) {
		mCurrDownloadBook.setFileSize(fileSize);
		mCurrDownloadBook.setProgress(downLoadFileSize);

		if (mDownloadListener != null) {
			mDownloadListener
					.progressChanged(fileName, downLoadFileSize, fileSize);
		}
	}

	private void onDownloadSuccess(String filePath) {
		if (mDownloadListener != null) {
			mDownloadListener.downloadSuccess(filePath, mCurrDownloadBook);
		}
	}

	private void onDownloadError(String msg) {
		if (mDownloadListener != null) {
			mDownloadListener.downloadError(msg, mCurrDownloadBook.getSourceId());
		}
	}

	/**
	 * Writes the first entry ending in .txt to the archive's base name plus .txt, so "Foo.zip"
	 * gives "Foo.txt", and returns 0; returns -1 when no such entry exists. IOExceptions propagate
	 * to downFile, which reports an error.
	 */
	private int getTxtFromZip(String path, String fileName)
			throws IOException {
		int returnValue = -1;
		try (ZipFile zf = new ZipFile(path + fileName)) {
			Enumeration<ZipArchiveEntry> zipEntries = zf.getEntries(); // 得到zip中各个文件
			while (zipEntries.hasMoreElements()) {
				ZipArchiveEntry ze = zipEntries.nextElement();
				if (ze == null) {
					break;
				}
				if (ze.getName().endsWith(".txt")) {// 若要提取多个文件则不需要判断，把txt直接改成你所要提取的文件名
					byte[] buffer = new byte[1024];
					String entryName = "";
					int i = fileName.lastIndexOf(".");
					entryName = fileName.substring(0, i) + ".txt";
					try (FileOutputStream fos = new FileOutputStream(path + entryName);
							InputStream entryContent = zf.getInputStream(ze)) {
						int n;
						while ((n = entryContent.read(buffer, 0, 1024)) != -1) {
							fos.write(buffer, 0, n);
						}
					}
					returnValue = 0;
					break;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Returns -1 when the file is missing, the archive cannot be opened, it has no main header or
	 * is encrypted, an entry is encrypted, or extraction fails. Otherwise it returns 0 if a .txt
	 * was written. Every .txt entry goes to the same base-name .txt file, so a later one
	 * overwrites an earlier one.
	 */
	private int getTxtFromRar(String path, String fileName) throws IOException {

		File file = new File(path + fileName);
		if (!file.exists())
			return -1;
		Archive arch;
		boolean encrypted;
		try {
			arch = new Archive(file);
			encrypted = arch.isEncrypted();
		} catch (RarException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		try {
			if (arch.getMainHeader() != null) {
				if (!encrypted) {
					// -1 until a .txt entry is written
					int returnValue = -1;
					List<FileHeader> files = arch.getFileHeaders();
					for (FileHeader fh : files) {
						if (fh.isEncrypted()) {
							return -1;
						} else {
							String entryName = fh.getFileName();

							// Only the part after the last backslash is tested, so a .txt inside a
							// subfolder still matches.
							int i = entryName.lastIndexOf("\\");
							String dir = entryName.substring(i + 1);
							if (dir.endsWith(".txt")) {
								i = fileName.lastIndexOf(".");
								entryName = fileName.substring(0, i) + ".txt";
								File f = new File(path + entryName);
								try (OutputStream os = new FileOutputStream(f)) {
									arch.extractFile(fh, os);
								} catch (RarException e) {
									e.printStackTrace();
									return -1;
								} catch (IOException e) {
									e.printStackTrace();
									return -1;
								}
								returnValue = 0;
							}
						}
					}
					return returnValue;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} finally {
			// Runs on every return inside this try, including the early -1 returns.
			arch.close();
		}
	}

	/**
	 * All callbacks run on the download thread. getNext is called once before the first book and
	 * once after each download; a null result ends the loop, and downloadOver then follows once.
	 */
	public interface BookDownloadListener {
		public DownloadBook getNext();

		public void downloadStarted(String fileName);

		public void progressChanged(String fileName, int progress,
				int fileSize);

		public void downloadError(String msg, long bookSourceId);

		public void downloadSuccess(String bookPath, DownloadBook book);

		public void downloadOver(byte downloadState);
	}
}

package com.peldevo.book.format.oeb;

import android.util.Log;
import android.util.Xml;

import com.peldevo.book.XgBookConstants;
import com.peldevo.book.activity.IReaderListener;
import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.core.util.MimeType;
import com.peldevo.book.image.XgZipEntryImage;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.BookModel;
import com.peldevo.book.model.BookNavPoint;
import com.peldevo.book.model.BookReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Reads an EPUB file: META-INF/container.xml names the OPF, whose metadata describes the book,
 * whose spine lists the XHTML files in reading order and whose NCX holds the catalog. Paths are
 * kept as zip entry names. Each instance reads one book.
 */
public class OEBBookReader {
	private static final List<String> HEADINGS = Arrays.asList("h1", "h2", "h3", "h4", "h5", "h6");
	private static final List<String> BLOCKS = Arrays.asList("p", "div", "li", "br");

	private final String mFilePath;
	private ZipFile mZipFile;
	// manifest item id to entry name, and entry name to media-type
	private final HashMap<String, String> mItemPaths = new HashMap<String, String>();
	private final HashMap<String, String> mItemTypes = new HashMap<String, String>();
	private final ArrayList<String> mSpine = new ArrayList<String>();
	private String mCoverId;
	private String mNcxPath;

	private BookReader mBookReader;

	public OEBBookReader(XgFile bookFile) {
		mFilePath = bookFile.getPath();
	}

	public void readMetaInfo(Book book) {
		try {
			mZipFile = new ZipFile(mFilePath);
			readPackage(book);
			String cover = mItemPaths.get(mCoverId);
			if (cover != null) {
				book.setCover(image(cover));
			}
		} catch (IOException | XmlPullParserException | URISyntaxException e) {
			Log.e("OEBBookReader", "read meta info failed: " + e);
		} finally {
			close();
		}
	}

	/**
	 * The spine's files in order, each after an end-of-section paragraph. The catalog entries of
	 * a file start at its first paragraph. False when the file can't be read.
	 */
	public boolean readModel(BookModel model, IReaderListener listener) {
		mBookReader = new BookReader(model);
		mBookReader.setMainTextModel();
		mBookReader.pushKind(XgBookConstants.TextKind.REGULAR);
		try {
			mZipFile = new ZipFile(mFilePath);
			readPackage(null);
			if (mNcxPath != null) {
				readNavPoints();
			}
			for (int i = 0; i < mSpine.size(); i++) {
				String path = mSpine.get(i);
				mBookReader.endParagraph();
				mBookReader.insertEndOfSectionParagraph();
				for (int k = 0; k < model.navPoints.size(); k++) {
					if (path.equals(model.navPoints.get(k).href)) {
						mBookReader.perfectCatalog(k, model.textModel.getParagraphsNumber());
					}
				}
				readDocument(path);
				if (i == 0) {
					listener.onBookStartDisplay();
				}
			}
			mBookReader.endParagraph();
			mBookReader.saveBookInfo();
			listener.onBookParseFinished();
			return true;
		} catch (IOException | XmlPullParserException | URISyntaxException e) {
			Log.e("OEBBookReader", "read book failed: " + e);
			return false;
		} finally {
			close();
		}
	}

	/**
	 * The manifest's items as the model's images, for a book reopened from its cache: the cached text
	 * names its pictures by their entries.
	 */
	public void readImages(BookModel model) {
		BookReader reader = new BookReader(model);
		try {
			mZipFile = new ZipFile(mFilePath);
			readPackage(null);
			for (String path : mItemTypes.keySet()) {
				reader.addImage(path, image(path));
			}
		} catch (IOException | XmlPullParserException | URISyntaxException e) {
			Log.e("OEBBookReader", "read images failed: " + e);
		} finally {
			close();
		}
	}

	/**
	 * The OPF: its manifest and spine, and for a given book its Dublin Core title, creators and
	 * language.
	 */
	private void readPackage(Book book) throws IOException, XmlPullParserException, URISyntaxException {
		XmlPullParser parser = parser("META-INF/container.xml");
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && !"rootfile".equals(parser.getName())) {
			event = parser.next();
		}
		String opfPath = parser.getAttributeValue(null, "full-path");
		parser = parser(opfPath);
		for (event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String namespace = parser.getNamespace();
			String name = parser.getName();
			if (book != null && (namespace.startsWith(XgBookConstants.DUBLIN_CORE_PREFIX)
					|| namespace.startsWith(XgBookConstants.DUBLIN_CORE_LEGACY_PREFIX))) {
				// the legacy elements are capitalized: "Title"
				if ("title".equalsIgnoreCase(name)) {
					book.setBookName(parser.nextText());
				} else if ("creator".equalsIgnoreCase(name)) {
					book.addAuthor(parser.nextText());
				} else if ("language".equalsIgnoreCase(name)) {
					book.setLanguage(parser.nextText());
				}
			} else if (XgBookConstants.OPEN_PACKAGING_FORMAT.equals(namespace)) {
				if ("meta".equals(name) && "cover".equals(parser.getAttributeValue(null, "name"))) {
					mCoverId = parser.getAttributeValue(null, "content");
				} else if ("item".equals(name)) {
					String path = resolve(opfPath, parser.getAttributeValue(null, "href"));
					mItemPaths.put(parser.getAttributeValue(null, "id"), path);
					mItemTypes.put(path, parser.getAttributeValue(null, "media-type"));
				} else if ("spine".equals(name)) {
					mNcxPath = mItemPaths.get(parser.getAttributeValue(null, "toc"));
				} else if ("itemref".equals(name)) {
					mSpine.add(mItemPaths.get(parser.getAttributeValue(null, "idref")));
				}
			}
		}
	}

	/**
	 * Every navPoint of the NCX, nested ones included, in the order they appear. The NCX's own
	 * title, a text outside any navPoint, is left out.
	 */
	private void readNavPoints() throws IOException, XmlPullParserException, URISyntaxException {
		XmlPullParser parser = parser(mNcxPath);
		BookNavPoint point = null;
		int order = 0;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("navPoint".equals(name)) {
				point = new BookNavPoint(order++);
			} else if (point != null && "text".equals(name)) {
				point.text = parser.nextText();
			} else if (point != null && "content".equals(name)) {
				point.href = resolve(mNcxPath, parser.getAttributeValue(null, "src"));
				mBookReader.addNavPoint(point);
				point = null;
			}
		}
	}

	/**
	 * The body of one XHTML file: a paragraph opens at the first text of a block and closes
	 * where a block starts or ends; headings are marked as chapter titles (kind 31).
	 */
	private void readDocument(String path) throws IOException, XmlPullParserException, URISyntaxException {
		XmlPullParser parser = parser(path);
		boolean insideBody = false;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String name = parser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("body".equals(name)) {
					insideBody = true;
				} else if (HEADINGS.contains(name)) {
					mBookReader.endParagraph();
					mBookReader.pushKind(XgBookConstants.TextKind.H1);
				} else if (BLOCKS.contains(name)) {
					mBookReader.endParagraph();
				} else if ("img".equals(name)) {
					String src = resolve(path, parser.getAttributeValue(null, "src"));
					mBookReader.addImage(src, image(src));
					mBookReader.addImageReference(src);
				}
				break;

			case XmlPullParser.END_TAG:
				if (HEADINGS.contains(name)) {
					mBookReader.endParagraph();
					mBookReader.popKind();
				} else if (BLOCKS.contains(name)) {
					mBookReader.endParagraph();
				}
				break;

			case XmlPullParser.TEXT:
				// Blanks between blocks open no paragraph.
				if (insideBody && (mBookReader.paragraphIsOpen() || !parser.isWhitespace())) {
					if (!mBookReader.paragraphIsOpen()) {
						mBookReader.beginParagraph();
					}
					mBookReader.addData(parser.getText().toCharArray());
				}
				break;
			}
		}
	}

	private XgZipEntryImage image(String path) {
		return new XgZipEntryImage(MimeType.get(mItemTypes.get(path)), mFilePath, path);
	}

	private XmlPullParser parser(String path) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(mZipFile.getInputStream(mZipFile.getEntry(path)), null);
		return parser;
	}

	/**
	 * The entry that href names relative to the entry base, without its fragment:
	 * "OEBPS/text/c1.xhtml" and "../images/p.png#x" give "OEBPS/images/p.png".
	 */
	private static String resolve(String base, String href) throws URISyntaxException {
		return new URI(null, null, base, null).resolve(href).getPath();
	}

	private void close() {
		if (mZipFile != null) {
			try {
				mZipFile.close();
			} catch (IOException e) {
				Log.e("OEBBookReader", "close failed!");
			}
		}
	}
}

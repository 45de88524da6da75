/*
 * Holds the numeric codes and URL format templates shared across the app, and it has no behavior
 * of its own. The groups are raw byte and int constants rather than enums, so callers compare and
 * store plain numbers. The values XgBookConfig saves as settings therefore depend on these numbers
 * never being renumbered. The templates use positional specifiers and must be filled by
 * String.format with arguments in matching order and type; a non-integer passed to a %d slot
 * throws IllegalFormatConversionException.
 */
package com.peldevo.book;

public class XgBookConstants {

	/**
	 * Alignment codes, with 0 as the unset value.
	 */
	public static final byte ALIGN_UNDEFINED = 0;
	public static final byte ALIGN_LEFT = 1;
	public static final byte ALIGN_RIGHT = 2;
	public static final byte ALIGN_CENTER = 3;
	public static final byte ALIGN_JUSTIFY = 4;

	/**
	 * Paint-pass stages in order: NONE, READY, START, END.
	 */
	public static final byte PAINT_NONE = 0;
	public static final byte PAINT_READY = 1;
	public static final byte PAINT_START = 2;
	public static final byte PAINT_END = 3;

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Font sizes run from 12 to 20, with 14 returned by XgBookConfig when none is saved.
	 */
	public static final short FONT_SIZE_MIN = 12;
	public static final short FONT_SIZE_MAX = 20;
	public static final short FONT_SIZE_DEFAULT = 14;

	/**
	 * Brightness runs from 26 to 255, with 100 as the fallback in getContentBrightness.
	 */
	public static final int BRIGHTNESS_MIN = 26;
	public static final int BRIGHTNESS_MAX = 255;
	public static final int BRIGHTNESS_DEFAULT = 100;

	/**
	 * Day mode is also the fallback for getContentDisplayMode.
	 */
	public static final int DISPLAY_MODE_DAY = 1;
	public static final int DISPLAY_MODE_NIGHT = 2;

	/**
	 * Grid and list are 1 and 2, while the list styles use a separate range, 10 and 11.
	 * getShelfDisplayMode falls back to 10.
	 */
	public static final int SHELF_MODE_GRID = 1;
	public static final int SHELF_MODE_LIST = 2;
	public static final int SHELF_LIST_STANDARD = 10;
	public static final int SHELF_LIST_LIGHT = 11;

	/**
	 * Fallback for getLocalfileSortType is SORT_FILE_NAME (0).
	 */
	public static final byte SORT_FILE_NAME = 0;
	public static final byte SORT_FILE_TIME = 1;

	public static final byte BOOK_STATE_LIBRARY = 0;
	public static final byte BOOK_STATE_DOWNLOAD = 1;
	public static final byte BOOK_STATE_LOCAL = 2;

	/**
	 * Kinds of entries, numbered from 1, so 0 matches none of them.
	 */
	public static final class EntryType {
		public static final byte TEXT = 1;
		public static final byte IMAGE = 2;
		public static final byte CONTROL = 3;
		public static final byte FORCED_CONTROL = 4;
		public static final byte FIXED_HSPACE = 5;
	}

	public static final class BookFormat {
		public static final int TXT = 0;
		public static final int EPUB = 1;
	}

	/**
	 * Serial states start at 2, not 0.
	 */
	public static final class BookSerialType {
		public static final int COMPLETE = 2;
		public static final int PART = 3;
	}

	/**
	 * Saved by saveBookSortType, so renumbering these would remap choices users already stored.
	 */
	public static final class BookSortType {
		public static final byte ADD_TIME = 0;
		public static final byte ACCESS_TIME = 1;
		public static final byte BOOK_NAME = 2;
	}

	/**
	 * Compression kinds sit in the low byte (mask COMPRESSED = 0xFF) and archive kinds in the next
	 * byte (mask ARCHIVE = 0xFF00), so one int can hold one of each. For example, ZIP|GZIP = 257,
	 * and 257 & ARCHIVE = 256 while 257 & COMPRESSED = 1.
	 */
	public static final class ArchiveType {
		public static final int NONE = 0;

		public static final int GZIP = 1;
		public static final int BZIP2 = 2;

		public static final int COMPRESSED = 255;

		public static final int ZIP = 256;
		public static final int TAR = 512;

		public static final int ARCHIVE = 65280;
	}

	/**
	 * Paragraph kinds numbered 0 to 5.
	 */
	public static final class ParagraphKind {
		public static final byte TEXT_PARAGRAPH = 0;
		public static final byte EMPTY_LINE_PARAGRAPH = 1;
		public static final byte BEFORE_SKIP_PARAGRAPH = 2;
		public static final byte AFTER_SKIP_PARAGRAPH = 3;
		public static final byte END_OF_SECTION_PARAGRAPH = 4;
		public static final byte END_OF_TEXT_PARAGRAPH = 5;
	}

	/**
	 * Numbered 0 to 38 with no gaps, all within byte range.
	 */
	public static final class TextKind {
		public static final byte REGULAR = 0;
		public static final byte TITLE = 1;
		public static final byte SECTION_TITLE = 2;
		public static final byte POEM_TITLE = 3;
		public static final byte SUBTITLE = 4;
		public static final byte ANNOTATION = 5;
		public static final byte EPIGRAPH = 6;
		public static final byte STANZA = 7;
		public static final byte VERSE = 8;
		public static final byte PREFORMATTED = 9;
		public static final byte IMAGE = 10;
		public static final byte END_OF_SECTION = 11;
		public static final byte CITE = 12;
		public static final byte AUTHOR = 13;
		public static final byte DATE = 14;
		public static final byte INTERNAL_HYPERLINK = 15;
		public static final byte EXTERNAL_HYPERLINK = 16;
		public static final byte EMPHASIS = 17;
		public static final byte STRONG = 18;
		public static final byte SUB = 19;
		public static final byte SUP = 20;
		public static final byte CODE = 21;
		public static final byte STRIKETHROUGH = 22;
		public static final byte CONTENTS_TABLE_ENTRY = 23;
		public static final byte LIBRARY_AUTHOR_ENTRY = 24;
		public static final byte LIBRARY_BOOK_ENTRY = 25;
		public static final byte RECENT_BOOK_LIST = 26;
		public static final byte ITALIC = 27;
		public static final byte BOLD = 28;
		public static final byte DEFINITION = 29;
		public static final byte DEFINITION_DESCRIPTION = 30;
		public static final byte H1 = 31;
		public static final byte H2 = 32;
		public static final byte H3 = 33;
		public static final byte H4 = 34;
		public static final byte H5 = 35;
		public static final byte H6 = 36;

		public static final byte FOOTNOTE = 37;
		public static final byte V = 38;

	}

	/**
	 * NONE is 0, so a zeroed field means no link.
	 */
	public static final class HyperlinkType {
		public static final byte NONE = 0;
		public static final byte INTERNAL = 1;
		public static final byte EXTERNAL = 2;
	}

	/**
	 * Int codes for book actions, plus one string code, SHOW_TOC, kept alongside them.
	 */
	public static final class ActionCode {
		public static final int READ_BOOK = 0;
		public static final int SCAN_BOOK_METAINFO = 1;
		public static final int DELETE_BOOK = 2;
		public static final int SHARE_BOOK = 3;
		public static final int SCAN_BOOKMARK = 4;

		public static final String SHOW_TOC = "toc";
	}

	/**
	 * Namespace prefixes for Dublin Core metadata, its legacy form and the Open Packaging Format.
	 */
	public static final String DUBLIN_CORE_PREFIX = "http://purl.org/dc/elements";
	public static final String DUBLIN_CORE_LEGACY_PREFIX = "http://purl.org/metadata/dublin_core";
	public static final String OPEN_PACKAGING_FORMAT = "http://www.idpf.org/2007/opf";

	/**
	 * Book-service templates. IMAGE takes two string arguments as path segments; the others
	 * contain no specifiers and are used as is.
	 */
	public static final class ShuPengAPI {
		public static final String IMAGE = "http://a.cdn123.net/img/%1$s/%2$s";
		public static final String BOOK = "http://api.shupeng.com/book?token=YOUR_SHUPENG_TOKEN";
		public static final String CATEGORY = "http://api.shupeng.com/category?token=YOUR_SHUPENG_TOKEN";
		public static final String TOP = "http://api.shupeng.com/top?token=YOUR_SHUPENG_TOKEN";
		public static final String SP_SEARCH = "http://api.shupeng.com/search?token=YOUR_SHUPENG_TOKEN";
	}

	public static final class API {
		/**
		 * Takes a string, then an int.
		 */
		public static final String API_IMAGE_PROXY = "http://proxy.bookreader.example/proxyImg.php?u=%1$s&h=%2$d";
		
		/**
		 * Takes a string, then two ints.
		 */
		public static final String API_APP_UPDATE = "http://api.bookreader.example/i/views/version.json?udid=%1$s&key=YOUR_API_KEY&devicetype=%2$d&version=%3$d";

		public static final String API_COVERPAGE = "http://api.bookreader.example/i/books/coverpages.json?udid=%1$s&key=YOUR_API_KEY&devicetype=%2$d&version=%3$d";

		/**
		 * Same text as API_COVERPAGE.
		 */
		public static final String API_COVERPAGE2 = "http://api.bookreader.example/i/books/coverpages.json?udid=%1$s&key=YOUR_API_KEY&devicetype=%2$d&version=%3$d";
		
		/**
		 * Username and password fill %3$s and %4$s inside the query string, so they must be
		 * URL-encoded before formatting, or characters such as & split the query.
		 */
		public static final String API_LOGIN = "http://api.bookreader.example/i/section/login.json?key=YOUR_API_KEY&devicetype=%1$d&version=%2$d&username=%3$s&password=%4$s";
		
		/**
		 * Eight arguments: a string, an int, an int, then five strings, in that order.
		 */
		public static final String API_REGISTER = "http://api.bookreader.example/i/user/register.json?udid=%1$s&devicetype=%2$d&key=YOUR_API_KEY&version=%3$d&time=%4$s&securitykey=%5$s&email=%6$s&nickname=%7$s&password=%8$s";
		
		public static final String  API_GET_FEEDBACK = "http://api.bookreader.example/i/feedback/get.json?udid=%1$s&devicetype=%2$d&key=YOUR_API_KEY&version=%3$d";
		
		/**
		 * Has no specifiers and is used as is.
		 */
		public static final String API_SEND_FEEDBACK = "http://api.bookreader.example/i/feedback/create.json";

		/**
		 * Always requests page 0 with a count of 500. It takes two ints, an int type and a string
		 * account.
		 */
		public static final String SHELF_BOOK_LIST_API = "http://api.bookreader.example/i/books/shelf.json?devicetype=%1$d&key=YOUR_API_KEY&version=%2$d&type=%3$d&xianguoaccount=%4$s&pi=0&count=500";
		
		/**
		 * Takes only a page index and a count, both ints.
		 */
		public static final String LATEST_BOOKS_API = "http://api.bookreader.example/i/books/getlatestbook.json?pi=%1$d&count=%2$d";
		
		public static final String RECOMMEND_BOOKS_API = "http://api.bookreader.example/i/books/getrecommend.json?pi=%1$d&count=%2$d";

		public static final String SHUDAN_API = "http://api.bookreader.example/i/books/booklist.json?devicetype=%1$d&key=YOUR_API_KEY&version=%2$d&pi=%3$d&count=%4$d";

		/**
		 * Takes five arguments, all ints; the list id must also be an int.
		 */
		public static final String SHUDAN_BOOK_API = "http://api.bookreader.example/i/books/booklistbooks.json?devicetype=%1$d&key=YOUR_API_KEY&version=%2$d&pi=%3$d&count=%4$d&booklistid=%5$d";

		public static final String MINI_BOOKS_API = "http://api.bookreader.example/i/books/minibooks.json?devicetype=%1$d&key=YOUR_API_KEY&version=%2$d&pi=%3$d&count=%4$d";

		/**
		 * The book id here is a string (%4$s), unlike the int list id in SHUDAN_BOOK_API.
		 */
		public static final String BOOK_EPUB_API = "http://api.bookreader.example/i/books/epub.json?udid=%1$s&devicetype=%2$d&key=YOUR_API_KEY&version=%3$d&bookid=%4$s&xianguoaccount=%5$s";
		
		/**
		 * Both content and score use %s. Content still needs URL encoding before formatting.
		 */
		public static final String BOOK_COMMENT = "http://api.bookreader.example/i/books/comment.json?key=YOUR_API_KEY&devicetype=%1$d&version=%2$d&xianguoaccount=%3$s&bookid=%4$s&content=%5$s&score=%6$s";
		
		/**
		 * Takes a string, two ints, a string tag id, then two ints for page and count.
		 */
		public static final String LIBRARY_BOOKS_API = "http://api.bookreader.example/i/books/gettags.json?udid=%1$s&devicetype=%2$d&key=YOUR_API_KEY&version=%3$d&tagid=%4$s&pi=%5$d&count=%6$d";
		
		/**
		 * The keyword must be URL-encoded before formatting.
		 */
		public static final String LIBRARY_BOOKS_SEARCH_API = "http://api.bookreader.example/i/books/search.json?udid=%1$s&devicetype=%2$d&key=YOUR_API_KEY&version=%3$d&keyword=%4$s";

		public static final String LIBRARY_TAGS_API = "http://api.bookreader.example/i/books/tags.json?devicetype=%1$d&key=YOUR_API_KEY&version=%2$d";

	}

}

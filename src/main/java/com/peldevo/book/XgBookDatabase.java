/*
 * Keeps a reading library in one local SQLite database: book records, their bookmarks, one saved
 * reading position per book, and a table that maps each book id to a source id tagged with a
 * source type. The constructor opens or creates the database, brings its schema up to version 5,
 * then stores itself in a static field that getInstance returns, so getInstance gives null until
 * an instance has been built. Insert and update statements are compiled on first use and kept in
 * fields for reuse, while queries and deletes build their SQL on each call. deleteBookCascade
 * removes a book's rows from all four tables together.
 */
package com.peldevo.book;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.peldevo.book.cache.BookPosition;
import com.peldevo.book.core.util.SQLiteUtils;
import com.peldevo.book.model.Book;
import com.peldevo.book.model.Bookmark;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class XgBookDatabase {
    
    /**
     * The one open handle that every method reads and writes through; it is opened in the
     * constructor and stays open for the object's life.
     */
    private final SQLiteDatabase mBookDataBase;
    
    /**
     * Compiled statements cached between calls: each stays null until its method first runs, and
     * every later call rebinds the parameters on the same object.
     */
    private SQLiteStatement mUpdateBookmarkStatement;
    private SQLiteStatement mInsertBookmarkStatement;
    private SQLiteStatement mDeleteBookmarkStatement;
    private SQLiteStatement mInsertBookStatement;
    private SQLiteStatement mUpdateBookStatement;
    private SQLiteStatement mInsertSourceIdStatement;
    
    /**
     * Set by each constructor call, so a second construction replaces what getInstance returns.
     */
    private static XgBookDatabase mInstance;
    
    public static XgBookDatabase getInstance() {
        return mInstance;
    }
    
    public XgBookDatabase(Context context) {
        mBookDataBase = context.openOrCreateDatabase("XgBook.db", SQLiteDatabase.OPEN_READWRITE, null);
        // Must run before any query, because on a new file the tables do not exist until migrate
        // creates them.
        migrate();
        mInstance = this;
    }
    
    private void migrate() {
        // The database's user version, which starts at 0 for a newly created file. Values 5 and
        // above skip the whole upgrade.
        int currentVersion = mBookDataBase.getVersion();
        // Example: a version 2 database enters at case 2, runs updateTablesVersion2 and
        // updateTablesVersion3, and is then stamped 5. A new file at version 0 gets the full
        // current schema only through this chain, because createTables alone lacks source_type,
        // array_size and paragraphs.
        if (5 > currentVersion) {
            mBookDataBase.beginTransaction();
            // Each case falls through so older databases get every later upgrade step.
            switch (currentVersion) {
            case 0:
                createTables();
            case 1:
                updateTablesVersion1();
            case 2:
                updateTablesVersion2();
            case 3:
            // Versions 3 and 4 take the same step, so updateTablesVersion3 checks the column
            // before it alters the table.
            case 4:
                updateTablesVersion3();
            default:
                break;
            }
            // Marking success before endTransaction commits the schema changes together.
            mBookDataBase.setTransactionSuccessful();
            mBookDataBase.endTransaction();
            // VACUUM runs after endTransaction because SQLite does not allow VACUUM inside a
            // transaction.
            mBookDataBase.execSQL("VACUUM");
            // The version is written only after the commit, so if an upgrade step throws first,
            // the stored version stays old.
            mBookDataBase.setVersion(5);
        }
    }
    
    /**
     * Reads every book without language, encoding, subject, press name or description. If the
     * table is empty, the result is an empty list.
     */
    public ArrayList<Book> loadBooks() {
        String query;
        Cursor cursor;
        ArrayList<Book> result = new ArrayList<Book>();
        query = "SELECT book_id,source_id,book_fileName,book_cover,book_name,book_author,book_addtime,book_accesstime,book_readtime,book_percent FROM Books";
        cursor = mBookDataBase.rawQuery(query, null);
        while (cursor.moveToNext()) {
            // Cursor indices follow the order of the SELECT list. Adding or reordering a column in
            // the query means shifting every index after it.
            Book book = new Book(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3));
            book.setBookName(cursor.getString(4));
            book.addAuthor(cursor.getString(5));
            book.setAddTime(cursor.getLong(6));
            book.setAccessTime(cursor.getLong(7));
            book.setReadTime(cursor.getLong(8));
            book.setPercent(cursor.getString(9));
            result.add(book);
        }
        cursor.close();
        return result;
    }
    
    public Book loadBookByBookId(long bookId) {
        String query;
        Cursor cursor;
        Book result = null;
        // Returns null when no row has this id. The id is a long, so joining it into the SQL text
        // can only add digits and a sign.
        query = "SELECT book_id,source_id,book_fileName,book_cover,book_name,book_author,book_language,book_encoding,book_subject,book_pressname,book_description,book_addtime,book_accesstime,book_readtime,book_percent FROM Books WHERE book_id = "
                + bookId;
        cursor = mBookDataBase.rawQuery(query, null);
        if (cursor.moveToNext()) {
            result = new Book(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3));
            result.setBookName(cursor.getString(4));
            result.addAuthor(cursor.getString(5));
            result.setLanguage(cursor.getString(6));
            result.setEncoding(cursor.getString(7));
            result.setSubject(cursor.getString(8));
            result.setPressName(cursor.getString(9));
            result.setDescription(cursor.getString(10));
            result.setAddTime(cursor.getLong(11));
            result.setAccessTime(cursor.getLong(12));
            result.setReadTime(cursor.getLong(13));
            result.setPercent(cursor.getString(14));
        }
        cursor.close();
        return result;
    }
    
    public Book loadBookByFile(String bookfile) {
        String query;
        Cursor cursor;
        Book result = null;
        // A null path returns null without a query. Because book_fileName is UNIQUE, at most one
        // row can match.
        if (bookfile != null) {
            query = "SELECT book_id,source_id,book_fileName,book_cover,book_name,book_author,book_language,book_encoding,book_subject,book_pressname,book_description,book_addtime,book_accesstime,book_readtime,book_percent FROM Books WHERE book_fileName = ?";
            cursor = mBookDataBase.rawQuery(query, new String[] {bookfile});
            if (cursor.moveToNext()) {
                result = new Book(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3));
                result.setBookName(cursor.getString(4));
                result.addAuthor(cursor.getString(5));
                result.setLanguage(cursor.getString(6));
                result.setEncoding(cursor.getString(7));
                result.setSubject(cursor.getString(8));
                result.setPressName(cursor.getString(9));
                result.setDescription(cursor.getString(10));
                result.setAddTime(cursor.getLong(11));
                result.setAccessTime(cursor.getLong(12));
                result.setReadTime(cursor.getLong(13));
                result.setPercent(cursor.getString(14));
            }
            cursor.close();
        }
        return result;
    }
    
    /**
     * book_id is INTEGER PRIMARY KEY and so aliases the rowid, which means executeInsert returns
     * the new book id. When a row already has the same book_fileName, OR IGNORE skips the insert
     * and the result is -1.
     */
    public long insertBook(Book book) {
        if (null == mInsertBookStatement) {
            String sql = "INSERT OR IGNORE INTO Books "
                    + "(source_id,book_name,book_author,book_language,book_encoding,book_subject,book_pressname,book_description,book_cover,book_fileName,book_addtime,book_accesstime,book_percent) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            mInsertBookStatement = mBookDataBase.compileStatement(sql);
        }
        mInsertBookStatement.bindLong(1, book.getSourceId());
        // Parameters 2 and 13 go through SQLiteStatement.bindString directly, which rejects null,
        // so the book name and percent must be set. The other text fields go through
        // SQLiteUtils.bindString.
        mInsertBookStatement.bindString(2, book.getBookName());
        SQLiteUtils.bindString(mInsertBookStatement, 3, book.getAuthor());
        SQLiteUtils.bindString(mInsertBookStatement, 4, book.getLanguage());
        SQLiteUtils.bindString(mInsertBookStatement, 5, book.getEncoding());
        SQLiteUtils.bindString(mInsertBookStatement, 6, book.getSubject());
        SQLiteUtils.bindString(mInsertBookStatement, 7, book.getPressName());
        SQLiteUtils.bindString(mInsertBookStatement, 8, book.getDescription());
        SQLiteUtils.bindString(mInsertBookStatement, 9, book.getCoverPath());
        // The path is read from the mBookFile field, so it must be set before insert.
        // book_readtime is not in this insert and stays NULL until updateBookState writes it.
        SQLiteUtils.bindString(mInsertBookStatement, 10, book.mBookFile.getPath());
        mInsertBookStatement.bindLong(11, book.getAddTime());
        mInsertBookStatement.bindLong(12, book.getAccessTime());
        mInsertBookStatement.bindString(13, book.getPercent());
        return mInsertBookStatement.executeInsert();
    }
    
    /**
     * Writes only the reading progress fields, matched on book id. If no row has that id, nothing
     * changes.
     */
    public void updateBookState(Book book) {
        if (null == mUpdateBookStatement) {
            String sql = "UPDATE Books SET book_accesstime = ? , book_percent = ? , book_readtime = ? WHERE book_id = ?";
            mUpdateBookStatement = mBookDataBase.compileStatement(sql);
        }
        mUpdateBookStatement.bindLong(1, book.getAccessTime());
        mUpdateBookStatement.bindString(2, book.getPercent());
        mUpdateBookStatement.bindLong(3, book.getReadTime());
        mUpdateBookStatement.bindLong(4, book.getId());
        mUpdateBookStatement.execute();
    }
    
    public void deleteBookCascade(Book book) {
        // All four deletes commit as one transaction, so a book and its bookmarks, position and
        // source mapping are removed together.
        mBookDataBase.beginTransaction();
        deleteBook(book.getId());
        deleteBookmarkByBookId(book.getId());
        deleteBookPosition(book.getId());
        deleteSourceId(book.getId());
        mBookDataBase.setTransactionSuccessful();
        mBookDataBase.endTransaction();
    }
    
    private void deleteBook(long bookID) {
        String delete = "DELETE FROM Books WHERE book_id = ?";
        mBookDataBase.execSQL(delete, new String[] {String.valueOf(bookID)});
    }
    
    
    /******XgBookSourceID**************/
    public ArrayList<Long> loadLibBooksSourceId(int type) {
        String query;
        Cursor cursor;
        ArrayList<Long> result = new ArrayList<Long>();
        // Returns the source id of every mapping whose source_type equals type, in cursor order.
        // If none match, the list is empty.
        query = "SELECT source_id FROM XgBookSourceID WHERE source_type = " + type;
        cursor = mBookDataBase.rawQuery(query, null);
        while (cursor.moveToNext()) {
            Long sourceId = Long.valueOf(cursor.getLong(0));
            result.add(sourceId);
        }
        cursor.close();
        return result;
    }
    
    /**
     * The bind order differs from the argument order: bookId goes to the first placeholder and
     * sourceId to the second. book_id is UNIQUE, so a second mapping for the same book is ignored
     * and -1 is returned.
     */
    public long insertSourceId(long sourceId, long bookId, int source_type) {
        if (null == mInsertSourceIdStatement) {
            String sql = "INSERT OR IGNORE INTO XgBookSourceID (book_id,source_id,source_type) VALUES (?,?,?)";
            mInsertSourceIdStatement = mBookDataBase.compileStatement(sql);
        }
        mInsertSourceIdStatement.bindLong(1, bookId);
        mInsertSourceIdStatement.bindLong(2, sourceId);
        mInsertSourceIdStatement.bindLong(3, source_type);
        return mInsertSourceIdStatement.executeInsert();
    }
    
    public void deleteSourceId(long bookId) {
        String delete = "DELETE FROM XgBookSourceID WHERE book_id = ?";
        mBookDataBase.execSQL(delete, new String[] {String.valueOf(bookId)});
    }
    
    public long getBookIdBySourceId(long sourceId, int type) {
        // -1 means no mapping matched. If several rows match, the first one the cursor returns is
        // used.
        long bookId = -1;
        String sql = "SELECT book_id FROM XgBookSourceID WHERE source_id = ? and source_type = ?";
        Cursor cursor = mBookDataBase.rawQuery(sql, new String[] {String.valueOf(sourceId), String.valueOf(type)});
        if (cursor.moveToNext()) {
            bookId = cursor.getLong(0);
        }
        cursor.close();
        return bookId;
    }
    
    public int getSourceTypeByBookId(long bookId) {
        // -1 means the book has no mapping. Because book_id is UNIQUE, at most one row exists.
        int type = -1;
        String sql = "SELECT source_type FROM XgBookSourceID WHERE book_id = ?";
        Cursor cursor = mBookDataBase.rawQuery(sql, new String[] {String.valueOf(bookId)});
        if (cursor.moveToNext()) {
            type = cursor.getInt(0);
        }
        cursor.close();
        return type;
    }
    
    /**** Bookmarks ********/
    
    public List<Bookmark> loadBookmarks(long bookID) {
        String query;
        Cursor cursor;
        LinkedList<Bookmark> bookmarks = new LinkedList<Bookmark>();
        query = "SELECT bookmark_id,book_id,bookmark_text,creation_time,access_time,model_id,paragraph,word,char,bookmark_percent FROM Bookmarks WHERE book_id = ?";
        // The id is turned into a string by concatenation and passed as a bound argument.
        cursor = mBookDataBase.rawQuery(query, new String[] {"" + bookID});
        while (cursor.moveToNext()) {
            // Paragraph, word and char are stored as INTEGER and narrowed to int by the casts.
            Bookmark bookmark = new Bookmark(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                    cursor.getLong(3), cursor.getLong(4), cursor.getString(5), (int) cursor.getLong(6),
                    (int) cursor.getLong(7), (int) cursor.getLong(8), cursor.getString(9));
            bookmarks.add(bookmark);
        }
        cursor.close();
        return bookmarks;
    }
    
    /**
     * An id of -1 marks a bookmark that has not been saved yet and sends it to INSERT, which
     * returns the new row id. Any other id updates that row and returns the same id. The bookmark
     * object is not given the new id here, so saving again while its id is still -1 inserts a
     * second row.
     */
    public long saveBookmark(Bookmark bookmark) {
        SQLiteStatement statement;
        if (bookmark.getId() == -1) {
            if (null == mInsertBookmarkStatement) {
                String sql = "INSERT OR IGNORE INTO Bookmarks (book_id,bookmark_text,creation_time,access_time,model_id,paragraph,word,char,bookmark_percent) VALUES (?,?,?,?,?,?,?,?,?)";
                mInsertBookmarkStatement = mBookDataBase.compileStatement(sql);
            }
            statement = mInsertBookmarkStatement;
        } else {
            if (null == mUpdateBookmarkStatement) {
                String sql = "UPDATE Bookmarks SET book_id = ?,bookmark_text = ?,creation_time =?,access_time = ?,"
                        + "model_id = ?, paragraph = ?, word = ?,char = ?,bookmark_percent = ? WHERE bookmark_id = ?";
                mUpdateBookmarkStatement = mBookDataBase.compileStatement(sql);
            }
            statement = mUpdateBookmarkStatement;
        }
        // Placeholders 1 to 9 mean the same columns in both statements, so one binding sequence
        // serves both. The text is bound directly and must be non-null.
        statement.bindLong(1, bookmark.getBookId());
        statement.bindString(2, bookmark.getText());
        statement.bindLong(3, bookmark.getCreationTime());
        statement.bindLong(4, bookmark.getAccessTime());
        SQLiteUtils.bindString(statement, 5, bookmark.getModelId());
        statement.bindLong(6, bookmark.getParagraphIndex());
        statement.bindLong(7, bookmark.getElementIndex());
        statement.bindLong(8, bookmark.getCharIndex());
        SQLiteUtils.bindString(statement, 9, bookmark.getPercent());
        
        long id;
        // The branch is chosen by which cached statement was picked above. Only UPDATE has a tenth
        // placeholder, the WHERE id.
        if (statement == mInsertBookmarkStatement) {
            id = statement.executeInsert();
        } else {
            id = bookmark.getId();
            statement.bindLong(10, id);
            statement.execute();
        }
        return id;
    }
    
    /**
     * Deletes the single row whose bookmark_id matches. If the id is not found, nothing is
     * removed.
     */
    public void deleteBookmark(Bookmark bookmark) {
        if (null == mDeleteBookmarkStatement) {
            String delete = "DELETE FROM Bookmarks WHERE bookmark_id = ?";
            mDeleteBookmarkStatement = mBookDataBase.compileStatement(delete);
        }
        mDeleteBookmarkStatement.bindLong(1, bookmark.getId());
        mDeleteBookmarkStatement.execute();
    }
    
    public void deleteBookmarkByBookId(long bookId) {
        String delete = "DELETE FROM Bookmarks WHERE book_id = ?";
        mBookDataBase.execSQL(delete, new String[] {String.valueOf(bookId)});
    }
    
    public void saveBookPosition(long bookId, BookPosition position) {
        // book_id is UNIQUE, so INSERT OR REPLACE keeps one position row per book and overwrites
        // the earlier one. This statement is compiled on each call and closed at the end, unlike
        // the cached ones.
        final SQLiteStatement statement = mBookDataBase.compileStatement("INSERT OR REPLACE INTO "
                + "BookPosition (book_id, paragraph, word, char, array_size, paragraphs) VALUES (?, ?, ?, ?, ?, ?)");
        statement.bindLong(1, bookId);
        statement.bindLong(2, position.paragraphIndex);
        statement.bindLong(3, position.elementIndex);
        statement.bindLong(4, position.charIndex);
        statement.bindLong(5, position.arraySize);
        statement.bindLong(6, position.paragraphNumbers);
        statement.execute();
        statement.close();
    }
    
    public BookPosition getBookPosition(long bookId) {
        // Returns null when the book has no saved position. The five columns feed the BookPosition
        // constructor in this order.
        String sql = "SELECT paragraph, word, char, array_size, paragraphs FROM BookPosition WHERE book_id = ?";
        BookPosition result = null;
        Cursor cursor = mBookDataBase.rawQuery(sql, new String[] {String.valueOf(bookId)});
        if (cursor.moveToNext()) {
            result = new BookPosition((int) cursor.getLong(0), (int) cursor.getLong(1), (int) cursor.getLong(2),
                    (int) cursor.getLong(3), (int) cursor.getLong(4));
        }
        cursor.close();
        return result;
    }
    
    public void deleteBookPosition(long bookId) {
        String sql = "DELETE FROM BookPosition WHERE book_id = ?";
        mBookDataBase.execSQL(sql, new String[] {String.valueOf(bookId)});
    }
    
    /****** Tables updating *****/
    
    private void updateTablesVersion1() {
        
    }
    
    private void updateTablesVersion2() {
        // Existing mappings get source type 0 from the column default.
        mBookDataBase.execSQL("ALTER TABLE XgBookSourceID ADD COLUMN source_type INTEGER DEFAULT 0");
    }
    
    private void updateTablesVersion3() {
        // A LIMIT query still reports the table's column names when it returns no rows, so
        // getColumnIndex gives -1 exactly when array_size is missing.
        Cursor cur = mBookDataBase.rawQuery("SELECT * FROM BookPosition LIMIT 0,1", null);
        int index = cur.getColumnIndex("array_size");
        if (-1 == index) {
            // Both columns are added only when array_size is absent, so the code assumes
            // paragraphs is missing whenever array_size is.
            mBookDataBase.execSQL("ALTER TABLE BookPosition ADD COLUMN array_size INTEGER");
            mBookDataBase.execSQL("ALTER TABLE BookPosition ADD COLUMN paragraphs INTEGER");
        }
        cur.close();
    }
    
    /**
     * Builds the version 0 schema that the upgrade steps extend. Any column added here must not
     * also be added by a later ALTER step, or a new database would fail during migrate.
     */
    private void createTables() {
        mBookDataBase
                .execSQL("CREATE TABLE Books"
                        + "(book_id INTEGER PRIMARY KEY,"
                        + "source_id INTEGER NOT NULL,"
                        + "book_name TEXT NOT NULL,"
                        + "book_author TEXT,"
                        + "book_language TEXT,"
                        + "book_encoding TEXT,"
                        + "book_subject TEXT,"
                        + "book_pressname TEXT,"
                        + "book_description TEXT,"
                        + "book_cover TEXT,"
                        + "book_fileName TEXT UNIQUE NOT NULL,"
                        + "book_addtime INTEGER NOT NULL,"
                        + "book_accesstime INTEGER NOT NULL,"
                        + "book_readtime TEXT, book_percent TEXT)");
        mBookDataBase.execSQL("CREATE TABLE Bookmarks(bookmark_id INTEGER PRIMARY KEY,"
                + "book_id INTEGER NOT NULL REFERENCES Books(book_id),"
                + "bookmark_text TEXT NOT NULL,"
                + "creation_time INTEGER NOT NULL,"
                + "access_time INTEGER,"
                + "model_id TEXT ,"
                + "paragraph INTEGER NOT NULL,"
                + "word INTEGER NOT NULL,"
                + "char INTEGER NOT NULL,"
                + "bookmark_percent TEXT)");
        mBookDataBase.execSQL("CREATE TABLE BookPosition("
                + "book_id INTEGER UNIQUE NOT NULL REFERENCES Books(book_id),"
                + "paragraph INTEGER NOT NULL,"
                + "word INTEGER NOT NULL,"
                + "char INTEGER NOT NULL)");
        mBookDataBase.execSQL("CREATE TABLE XgBookSourceID("
                + "book_id INTEGER UNIQUE NOT NULL REFERENCES Books(book_id),"
                + "source_id INTEGER NOT NULL)");
    }
    
}

/*
 * Parses a JSON array of shelf book objects into LibraryBook entries, reading press_name directly
 * with no fallback and leaving serial type and subject unset.
 */
package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.model.LibraryBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfBookListParser extends XgJsonParser<List<LibraryBook>> {

    @Override
    public List<LibraryBook> jsonToObject(String bookListStr) {
        ArrayList<LibraryBook> bookList = new ArrayList<LibraryBook>();
        try {
            JSONArray bookListJson = new JSONArray(bookListStr);
            for (int i = 0; i < bookListJson.length(); i++) {
                JSONObject bookJson = bookListJson.getJSONObject(i);
                LibraryBook book = new LibraryBook();
                book.setSourceId(bookJson.getLong("id"));
                book.setBookName(bookJson.getString("title"));
                book.setBookAuthor(bookJson.getString("author"));
                book.setBookCoverUrl(bookJson.getString("cover"));
                // A JSON null press_name is stored as the text null, while LibBookListParser
                // replaces it.
                book.setBookPressName(bookJson.getString("press_name"));
                book.setBookDescription(bookJson.getString("description"));
                bookList.add(book);
            }
        } catch (JSONException e) {
            // Books parsed before the failing element are still returned.
            Log.e(null, "parseDefaultSectionList Error!", e);
        }

        return bookList;
    }
}

/*
 * Parses a book-list response used by both category browsing and rank pages. When the status code
 * is 0 it reads result.booklist into ShuPengBook objects with id, name, cover, author and intro.
 */
package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.model.ShuPengBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuPengBookListParser extends XgJsonParser<List<ShuPengBook>> {

    @Override
    public List<ShuPengBook> jsonToObject(String bookListStr) {
        ArrayList<ShuPengBook> bookList = new ArrayList<ShuPengBook>();
        try {
            JSONObject dataObj = new JSONObject(bookListStr);
            // Unlike the search parser, a missing code throws here, so the result is an empty
            // list.
            int statusCode = dataObj.getJSONObject("status").getInt("code");
            if (statusCode == 0) {
                JSONArray bookListJson = dataObj.getJSONObject("result").getJSONArray(
                        "booklist");
                for (int i = 0; i < bookListJson.length(); i++) {
                    JSONObject bookObj = bookListJson.getJSONObject(i);
                    // All five fields are required; a book missing any of them stops parsing, and
                    // only the books before it are kept.
                    ShuPengBook spBook = new ShuPengBook(bookObj.getLong("id"));
                    spBook.setBookName(bookObj.getString("name"));
                    spBook.setBookCover(bookObj.getString("thumb"));
                    spBook.setBookAuthor(bookObj.getString("author"));
                    spBook.setBookIntro(bookObj.getString("intro"));
                    bookList.add(spBook);
                }
            }
        } catch (JSONException e) {
            Log.e(null, "parseDefaultSectionList Error!", e);
        }
        return bookList;
    }
}

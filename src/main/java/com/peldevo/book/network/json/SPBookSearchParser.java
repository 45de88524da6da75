/*
 * Reads search hits from result.matches when the status code is 0, creating one ShuPengBook per
 * hit and using defaults for missing text fields.
 */
package com.peldevo.book.network.json;

import com.peldevo.book.model.ShuPengBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPBookSearchParser {

    public static List<ShuPengBook> getBookList(String bookListStr){
        List<ShuPengBook> bookList = new ArrayList<ShuPengBook>();
        try {
            JSONObject jObj = new JSONObject(bookListStr);
            // optInt with -1 makes a missing code count as failure, but the status object itself
            // must exist or parsing aborts with an empty list.
            int code = jObj.getJSONObject("status").optInt("code", -1);
            if(code == 0){
                JSONArray arr = jObj.getJSONObject("result").getJSONArray("matches");
                for(int i = 0; i < arr.length(); i++){
                    JSONObject bookObj = arr.getJSONObject(i);
                    // The id is the only required field per hit; a hit without it ends the loop,
                    // and earlier books are kept.
                    long bookId = bookObj.getLong("id");
                    ShuPengBook book = new ShuPengBook(bookId);
                    // A missing pub falls back to a fixed publisher name, a missing name or author
                    // to unknown, and intro and thumb to empty strings.
                    book.setPublish(bookObj.optString("pub", "书朋网"));
                    book.setBookName(bookObj.optString("name", "unknown"));
                    book.setBookAuthor(bookObj.optString("author", "unknown"));
                    book.setBookIntro(bookObj.optString("intro", ""));
                    book.setBookCover(bookObj.optString("thumb", ""));
                    bookList.add(book);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookList;
    }
}

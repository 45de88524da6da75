/*
 * Turns a top-level JSON array of library book objects into LibraryBook entries, filling in a
 * press name when a record has none.
 */
package com.peldevo.book.network.json;

import android.text.TextUtils;
import android.util.Log;

import com.peldevo.book.model.LibraryBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibBookListParser {

    /**
     * Any missing field or bad element throws JSONException and ends the loop; books parsed before
     * that stay in the list, so the result may be partial but is never null.
     */
    public static List<LibraryBook> getLibraryBookList(String bookListStr){
        ArrayList<LibraryBook> bookList = new ArrayList<LibraryBook>();
        try {
            JSONArray bookListJson = new JSONArray(bookListStr);
            for(int i = 0; i <bookListJson.length(); i++){
                JSONObject bookJson = bookListJson.getJSONObject(i);
                LibraryBook book = new LibraryBook();
                book.setSourceId(bookJson.getLong("id"));
                book.setBookName(bookJson.getString("title"));
                book.setSerialType(bookJson.getInt("is_serial"));
                book.setBookAuthor(bookJson.getString("author"));
                String pressName = bookJson.getString("press_name");
                String subject = bookJson.getString("keywords");
                book.setBookSubject(subject);
                // getString returns a JSON null as the text null, which is why that string is
                // tested alongside the empty one.
                if(TextUtils.isEmpty(pressName)||"null".equalsIgnoreCase(pressName)){
                    // The fallback depends on the keywords: if they contain the first marker text,
                    // that text becomes the press name; otherwise the fixed default is used.
                    if(subject.contains("看书网")){
                        pressName = "看书网";
                    }else{
                        pressName = "样例书苑";
                    }
                }
                book.setBookPressName(pressName);
                book.setBookCoverUrl(bookJson.getString("cover"));
                book.setBookDescription(bookJson.getString("description"));
                bookList.add(book);
            }
        } catch (JSONException e) {
            Log.e(null, "LibBookListParser json parse error!");
        }

        return bookList;
    }
}

/*
 * Builds one ShuPengBook from a detail response: it adds each txt download link as a
 * ShuPengBookDownloadInfo and joins the tags into one string. It returns null for a non-zero
 * status or any JSONException, so callers get either a complete book or nothing.
 */
package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.model.ShuPengBook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuPengBookParser extends XgJsonParser<ShuPengBook> {

    @Override
    public ShuPengBook jsonToObject(String bookStr) {
        try {
            JSONObject dataObj = new JSONObject(bookStr);
            int statusCode = dataObj.getJSONObject("status").getInt("code");
            if (statusCode == 0) {
                JSONObject bookObj = dataObj.getJSONObject("result");
                ShuPengBook book = new ShuPengBook(bookObj.getLong("id"));
                book.setBookName(bookObj.getString("name"));
                book.setBookCover(bookObj.getString("thumb"));
                book.setBookAuthor(bookObj.getString("author"));
                book.setBookIntro(bookObj.getString("intro"));
                book.setPublish(bookObj.getString("pub"));
                // The links object must exist, but its txt array is optional; without it the book
                // has no download entries.
                JSONArray txtLinkList = bookObj.getJSONObject("links").optJSONArray("txt");
                if(txtLinkList != null){
                    for(int i = 0; i < txtLinkList.length(); i++){
                        JSONObject downloadInfoObj = txtLinkList.getJSONObject(i);
                        book.add(new ShuPengBookDownloadInfo(downloadInfoObj.getString("url"),
                                downloadInfoObj.getString("format"),
                                downloadInfoObj.getString("size")));
                    }
                }
                // The tags array is required: if it is missing, control goes to the catch and the
                // whole book is discarded, even though its links were already read.
                JSONArray tagList = bookObj.getJSONArray("tags");
                StringBuilder tags = new StringBuilder();
                // Tags are joined with commas and no trailing separator, so the elements a, b and
                // c become a,b,c.
                for(int i = 0; i < tagList.length(); i++){
                    // get returns the raw element, so non-string tags are appended in their string
                    // form.
                    tags.append(tagList.get(i));
                    if(i!= tagList.length()-1){
                        tags.append(",");
                    }
                }
                book.setTags(tags.toString());
                return book;
            }
        } catch (JSONException e) {
            Log.e(null, "parseDefaultSectionList Error!", e);
        }
        return null;
    }
}

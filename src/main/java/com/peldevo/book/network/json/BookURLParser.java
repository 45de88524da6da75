/*
 * Extracts the download address from the url field of a JSON object. It returns null for an empty
 * body, for a body containing a fixed escaped marker, or when parsing fails.
 */
package com.peldevo.book.network.json;

import org.json.JSONException;
import org.json.JSONObject;

public class BookURLParser extends XgJsonParser<String> {

    @Override
    public String jsonToObject(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        // The check runs on the raw text before parsing, so it matches only the escaped
        // backslash-u form, not decoded characters.
        if (str.contains("\\u4ed8\\u8d39\\u56fe\\u4e66")) {
            return null;
        }
        String url = null;
        try {
            JSONObject json = new JSONObject(str);
            url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

}

package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.model.CoverItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the launch screen quote. id and content are required, author may be absent.
 */
public class CoverItemParser extends XgJsonParser<CoverItem> {

    @Override
    public CoverItem jsonToObject(String json) {
        try {
            JSONObject itemJson = new JSONObject(json);
            return new CoverItem(itemJson.getString("id"), itemJson.getString("content"),
                    itemJson.optString("author", ""));
        } catch (JSONException e) {
            Log.e(null, "CoverItemParser Error!", e);
        }
        return null;
    }
}

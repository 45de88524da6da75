package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.model.Shudan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a top-level array of book lists: id, name and the number of books in each.
 */
public class ShudanListParser extends XgJsonParser<List<Shudan>> {

    @Override
    public List<Shudan> jsonToObject(String shudanListStr) {
        ArrayList<Shudan> shudanList = new ArrayList<Shudan>();
        // A missing field stops parsing. The lists read so far are returned, and the list is never
        // null.
        try {
            JSONArray shudanListJson = new JSONArray(shudanListStr);
            for (int i = 0; i < shudanListJson.length(); i++) {
                JSONObject shudanJson = shudanListJson.getJSONObject(i);
                shudanList.add(new Shudan(shudanJson.getInt("id"),
                        shudanJson.getString("name"),
                        shudanJson.getInt("count")));
            }
        } catch (JSONException e) {
            Log.e(null, "ShudanListParser Error!", e);
        }

        return shudanList;
    }
}

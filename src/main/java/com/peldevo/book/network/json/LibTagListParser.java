/*
 * Builds a two-level tag tree from the list array of a JSON object. Each entry becomes a
 * LibraryTag that holds its subtag entries as children, and the subtags themselves get a null
 * child list.
 */
package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.model.LibraryTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibTagListParser {
    public static List<LibraryTag> getLibraryTagList(String jsonStr) {
        ArrayList<LibraryTag> tagList = new ArrayList<LibraryTag>();
        try {
            // The body must be an object with a list array; a bare array fails here and yields an
            // empty list.
            JSONArray tagListJson = new JSONObject(jsonStr).getJSONArray("list");
            for (int i = 0; i < tagListJson.length(); i++) {
                JSONObject tagJson = tagListJson.getJSONObject(i);
                String tagIcon = tagJson.getString("avatar");
                JSONArray subTagListJson = tagJson.getJSONArray("subtag");
                ArrayList<LibraryTag> subTagList = new ArrayList<LibraryTag>();
                // Subtags are collected before the parent is built, because the parent constructor
                // takes the finished child list.
                for (int j = 0; j < subTagListJson.length(); j++) {
                    JSONObject subTagJson = subTagListJson.getJSONObject(j);
                    subTagList.add(new LibraryTag(subTagJson.getString("tagid"),
                            subTagJson.getString("tagname"),
                            subTagJson.getString("avatar"),
                            1,
                            null));
                }

                LibraryTag tag = new LibraryTag(tagJson.getString("tagid"),
                        tagJson.getString("tagname"), 
                        tagIcon,
                        1, subTagList);
                tagList.add(tag);
            }
        } catch (JSONException e) {
            // An error midway keeps the tags already added but drops the one being built and every
            // tag after it.
            Log.e(null, "LibTagListParser Error!", e);
        }

        return tagList;
    }
}

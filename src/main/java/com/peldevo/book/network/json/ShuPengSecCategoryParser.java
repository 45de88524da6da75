/*
 * Parses second-level categories from the result array of a status-0 response. Each
 * ShuPengSecCategory is linked to the parent category given at construction, so that child ids can
 * later be paired with their parent.
 */
package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.model.ShuPengCategory;
import com.peldevo.book.model.ShuPengSecCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuPengSecCategoryParser extends XgJsonParser<List<ShuPengSecCategory>> {

    /**
     * Set once per parser, so each parent needs its own parser; every child built here refers to
     * this same object.
     */
    private ShuPengCategory mParentCategory;

    public ShuPengSecCategoryParser(ShuPengCategory parentCategory) {
        mParentCategory = parentCategory;
    }

    @Override
    public List<ShuPengSecCategory> jsonToObject(String categoryStr) {
        ArrayList<ShuPengSecCategory> secCategorys = new ArrayList<ShuPengSecCategory>();
        try {
            JSONObject dataObj = new JSONObject(categoryStr);
            int statusCode = dataObj.getJSONObject("status").getInt("code");
            if (statusCode == 0) {
                JSONArray categoryListJson = dataObj.getJSONArray("result");
                for (int i = 0; i < categoryListJson.length(); i++) {
                    JSONObject categoryObj = categoryListJson.getJSONObject(i);
                    // Second-level ids come from scid, not from cid as in the top-level parser.
                    int id = categoryObj.getInt("scid");
                    String name = categoryObj.getString("name");
                    secCategorys
                            .add(new ShuPengSecCategory(mParentCategory, id, name));
                }
            }
        } catch (JSONException e) {
            Log.e(null, "parseDefaultSectionList Error!", e);
        }
        return secCategorys;
    }


}

/*
 * Parses the top-level category list into ShuPengCategory objects, placing a fixed search entry
 * first and giving each fetched category a cycling drawable icon. A failed or non-zero response
 * still returns the list with the search entry alone.
 */
package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.R;
import com.peldevo.book.model.ShuPengCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuPengCategoryParser extends XgJsonParser<List<ShuPengCategory>> {

    /**
     * Index 0 belongs to the search entry, and the 17 icons after it cycle over the fetched
     * categories.
     */
    private int[] mIconIds = {
            R.drawable.lib_search, R.drawable.dsyl, R.drawable.ns, R.drawable.gljj,
            R.drawable.xs, R.drawable.wx, R.drawable.lsjs, R.drawable.rwjs, R.drawable.wxxj,
            R.drawable.xhqh, R.drawable.lxqg, R.drawable.lzzc, R.drawable.trdm,
            R.drawable.kbxy, R.drawable.khly, R.drawable.yxjj, R.drawable.dq, R.drawable.nd
    };

    @Override
    public List<ShuPengCategory> jsonToObject(String categoryStr) {
        ArrayList<ShuPengCategory> categories = new ArrayList<ShuPengCategory>();
        // The search entry, with id -1, is added before parsing, so it is always first and is
        // returned even for an error response.
        categories.add(new ShuPengCategory(-1, "图书搜索", mIconIds[0]));
        try {
            JSONObject dataObj = new JSONObject(categoryStr);
            int statusCode = dataObj.getJSONObject("status").getInt("code");
            if (statusCode == 0) {
                JSONArray categoryListJson = dataObj.getJSONArray("result");
                for (int i = 0; i < categoryListJson.length(); i++) {
                    JSONObject categoryObj = categoryListJson.getJSONObject(i);
                    int id = categoryObj.getInt("cid");
                    String name = categoryObj.getString("name");
                    categories.add(new ShuPengCategory(id, name, getIconId(i)));
                }
            }
        } catch (JSONException e) {
            Log.e(null, "parseDefaultSectionList Error!", e);
        }
        return categories;
    }

    // the first icon is reserved for the search entry, the others repeat
    private int getIconId(int index) {
        // With 18 icons there are 17 cycling slots, so category index 17 becomes 0 and index 20
        // becomes 3.
        if (index >= mIconIds.length - 1) {
            index = index % (mIconIds.length - 1);
        }
        // The +1 skips the search icon: index 0 maps to mIconIds[1] and index 16 to the last icon.
        return mIconIds[index + 1];
    }

}

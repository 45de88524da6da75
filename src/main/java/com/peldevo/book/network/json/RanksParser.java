/*
 * Converts the rankings response into ShuPengRank groups, each with a local drawable icon and the
 * ShuPengRankChild entries read from its toplist array. Only a status code of 0 yields entries.
 * Any other code returns an empty list, and a JSON error returns the list built so far, which may
 * be empty or partial.
 */
package com.peldevo.book.network.json;

import android.util.Log;

import com.peldevo.book.R;
import com.peldevo.book.model.ShuPengRank;
import com.peldevo.book.model.ShuPengRankChild;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RanksParser {

    public static List<ShuPengRank> getRankList(String rankStr) {
        ArrayList<ShuPengRank> ranks = new ArrayList<ShuPengRank>();
        // Icons are assigned by position in the result array, not by rank id; with eleven entries,
        // index 11 wraps to the first icon and index 13 to the third.
        final int[] iconIds = {
                R.drawable.rank_qdzww, R.drawable.rank_17kxsw, R.drawable.rank_jj,
                R.drawable.rank_sina, R.drawable.rank_yanqing, R.drawable.rank_hxtx,
                R.drawable.rank_xxsy, R.drawable.rank_dd, R.drawable.rank_ymx,
                R.drawable.rank_jd, R.drawable.rank_bdxs
        };
        try {
            JSONObject dataObj = new JSONObject(rankStr);
            int statusCode = dataObj.getJSONObject("status").getInt("code");
            if (statusCode == 0) {
                JSONArray arr = dataObj.getJSONArray("result");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    int id = obj.getInt("id");
                    String name = obj.getString("name");
                    // icons repeat when there are more ranks than icons
                    int iconId = iconIds[i % iconIds.length];
                    ShuPengRank rank = new ShuPengRank(id, iconId, name);
                    // A rank without a toplist array throws, so that rank and every later one are
                    // dropped.
                    JSONArray rankChildrenJson = obj.getJSONArray("toplist");
                    for(int j = 0; j < rankChildrenJson.length(); j++){
                        JSONObject rankChildObj = rankChildrenJson.getJSONObject(j);
                        int childId = rankChildObj.getInt("id");
                        String childName = rankChildObj.getString("name");
                        // Children keep the order of the toplist array.
                        rank.addRankChild(new ShuPengRankChild(childId, childName));
                    }
                    ranks.add(rank);
                }
            }
        } catch (JSONException e) {
            Log.e(null, "Ranks parser failed!", e);
        }

        return ranks;
    }

}

/*
 * Maps a user JSON object to a UserInfo. It returns null when the object has a non-null error
 * field, lacks a non-empty sectionid, or fails to parse.
 */
package com.peldevo.book.network.json;

import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends XgJsonParser<UserInfo>{

    @Override
    public UserInfo jsonToObject(String json) {
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject userJson = new JSONObject(json);

            // isNull is true both for a missing key and for a JSON null, so only a present,
            // non-null error rejects the user.
            if (!userJson.isNull("error")) {
                userInfo = null;
            } else {
                String sectionId = CommonUtils.getJsonString(userJson, "sectionid");
                String userId = CommonUtils.getJsonString(userJson, "id");
                String screenName = CommonUtils.getJsonString(userJson, "screen_name");
                String avatar = CommonUtils.getJsonString(userJson, "avatar");

                // Only sectionid is checked; the id, screen name and avatar are stored as
                // returned, without checks.
                if (sectionId == null || sectionId.length() == 0) {
                    userInfo = null;
                } else {
                    userInfo.setSectionId(sectionId);
                    userInfo.setUserId(userId);
                    userInfo.setScreenName(screenName);
                    userInfo.setAvatar(avatar);
                }
            }
        } catch (JSONException exception) {
            userInfo = null;
        }
        return userInfo;
    }

}

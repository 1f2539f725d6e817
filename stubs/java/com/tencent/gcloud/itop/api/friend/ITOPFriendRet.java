package com.tencent.gcloud.itop.api.friend;

import com.tencent.gcloud.itop.api.ITOPRet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK core's friend list result, read from JSON:
 * {"friendInfoList":[{"userName":..,"openid":..,"gender":1,"pictureUrl":..}], ...ITOPRet keys}.
 */
public class ITOPFriendRet extends ITOPRet {
    public ArrayList<FriendInfo> friendInfoList = new ArrayList<>();

    public static class FriendInfo {
        public String userName;
        public String openid;
        public int gender;
        public String pictureUrl;
    }

    public ITOPFriendRet(JSONObject j) throws JSONException {
        super(j);
        JSONArray list = j.optJSONArray("friendInfoList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            FriendInfo info = new FriendInfo();
            info.userName = str(f, "userName");
            info.openid = str(f, "openid");
            info.gender = f.optInt("gender");
            info.pictureUrl = str(f, "pictureUrl");
            friendInfoList.add(info);
        }
    }

    @Override
    protected void fill(JSONObject j) throws JSONException {
        super.fill(j);
        JSONArray list = new JSONArray();
        for (FriendInfo f : friendInfoList) {
            list.put(new JSONObject().put("userName", f.userName).put("openid", f.openid)
                    .put("gender", f.gender).put("pictureUrl", f.pictureUrl));
        }
        j.put("friendInfoList", list);
    }
}

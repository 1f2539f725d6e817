package com.itop.gcloud.msdk.api.notice;

import com.itop.gcloud.msdk.api.MSDKRet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's notice result, read from JSON: {"noticeInfoList":[..], ...}.
 */
public class MSDKNoticeRet extends MSDKRet {
    public ArrayList<MSDKNoticeInfo> noticeInfoList = new ArrayList<>();

    public MSDKNoticeRet(JSONObject j) {
        super(j);
        JSONArray list = j.optJSONArray("noticeInfoList");
        for (int i = 0; list != null && i < list.length(); i++) {
            noticeInfoList.add(new MSDKNoticeInfo(list.optJSONObject(i)));
        }
    }
}

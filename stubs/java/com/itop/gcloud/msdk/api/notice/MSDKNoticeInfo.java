package com.itop.gcloud.msdk.api.notice;

import org.json.JSONObject;

/**
 * Stand-in for the game SDK's notice, read from JSON: {"noticeID":1,"noticeType":0,
 * "beginTime":..,"endTime":..,"extraJson":..,"textInfo":{"noticeTitle":..,"noticeContent":..}}.
 */
public class MSDKNoticeInfo {
    public int noticeID;
    public int noticeType;
    public int beginTime;
    public int endTime;
    public String extraJson;
    public TextInfo textInfo = new TextInfo();

    public static class TextInfo {
        public String noticeTitle;
        public String noticeContent;
    }

    public MSDKNoticeInfo(JSONObject j) {
        noticeID = j.optInt("noticeID");
        noticeType = j.optInt("noticeType");
        beginTime = j.optInt("beginTime");
        endTime = j.optInt("endTime");
        extraJson = j.optString("extraJson", "");
        JSONObject text = j.optJSONObject("textInfo");
        if (text != null) {
            textInfo.noticeTitle = text.optString("noticeTitle", "");
            textInfo.noticeContent = text.optString("noticeContent", "");
        }
    }
}

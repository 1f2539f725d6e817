package com.tencent.gcloud.itop.api.login;

import com.tencent.gcloud.itop.api.ITOPRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK core's sign-in result. channelInfo is a JSON string with the channel's
 * tokens (access_token, refresh_token, pay_token); it is written under "channel_info".
 */
public class ITOPLoginRet extends ITOPRet {
    public String channel;
    public int channelID;
    public String openID;
    public String token;
    public String pf;
    public String pfKey;
    public String userName;
    public int gender;
    public String pictureUrl;
    public String channelInfo;

    public ITOPLoginRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public ITOPLoginRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    public ITOPLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public ITOPLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }

    public ITOPLoginRet(JSONObject j) {
        super(j);
        channel = str(j, "channel");
        channelID = j.optInt("channelID");
        openID = str(j, "openID");
        token = str(j, "token");
        pf = str(j, "pf");
        pfKey = str(j, "pfKey");
        userName = str(j, "userName");
        gender = j.optInt("gender");
        pictureUrl = str(j, "pictureUrl");
        channelInfo = str(j, "channel_info");
    }

    @Override
    protected void fill(JSONObject j) throws JSONException {
        super.fill(j);
        j.put("channel", channel);
        j.put("channelID", channelID);
        j.put("openID", openID);
        j.put("token", token);
        j.put("pf", pf);
        j.put("pfKey", pfKey);
        j.put("userName", userName);
        j.put("gender", gender);
        j.put("pictureUrl", pictureUrl);
        j.put("channel_info", channelInfo);
    }
}

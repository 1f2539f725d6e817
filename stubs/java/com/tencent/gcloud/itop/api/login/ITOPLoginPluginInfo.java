package com.tencent.gcloud.itop.api.login;

import com.tencent.gcloud.itop.api.ITOPRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for what a login plug-in hands the SDK core (observer 109): the channel, the channel's
 * openid and pluginData (a JSON string of the channel's credentials) for the server to sign in.
 */
public class ITOPLoginPluginInfo extends ITOPRet {
    public String channel;
    public int channelID;
    public String channelOpenID;
    public String pluginData;

    public ITOPLoginPluginInfo() {
    }

    public ITOPLoginPluginInfo(int methodID) {
        super(methodID, 0);
    }

    public ITOPLoginPluginInfo(JSONObject j) {
        super(j);
        channel = str(j, "channel");
        channelID = j.optInt("channelID");
        channelOpenID = str(j, "channelOpenID");
        pluginData = str(j, "pluginData");
    }

    @Override
    protected void fill(JSONObject j) throws JSONException {
        super.fill(j);
        j.put("channel", channel);
        j.put("channelID", channelID);
        j.put("channelOpenID", channelOpenID);
        j.put("pluginData", pluginData);
    }
}

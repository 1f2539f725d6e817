/*
 * Lifecycle observer for the WeChat channel whose lifecycle callbacks are all empty; only
 * makeLoginWakeupRet does work, turning wakeup JSON whose platform is WeChat into a serialized
 * login plugin info.
 */
package com.tencent.gcloud.itop;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.itop.api.login.ITOPLoginPluginInfo;
import com.tencent.gcloud.itop.base.interfaces.ILifeCycle;
import com.tencent.gcloud.itop.base.interfaces.IWakeup;
import com.tencent.gcloud.itop.tools.ITOPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLifeCycleObserver implements ILifeCycle, IWakeup {
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns null for another platform or when the platform, openid or ext info key is missing,
     * since get and getString throw JSONException, which is caught below.
     */
    public String makeLoginWakeupRet(String shareRet) {
        try {
            JSONObject jRet = new JSONObject(shareRet);
            if (!jRet.get("platform").equals("WeChat")) {
                return null;
            }
            ITOPLoginPluginInfo loginPluginInfo = new ITOPLoginPluginInfo();
            loginPluginInfo.channel = "WeChat";
            loginPluginInfo.channelID = WeChatAgentActivity.CHANNEL_ID;
            // Unlike the QQ parser, no tokens are copied, so plugin data stays an empty string.
            loginPluginInfo.pluginData = "";
            loginPluginInfo.channelOpenID = jRet.getString("openid");
            JSONObject jExtraJson = new JSONObject();
            // The WeChat ext info value is stored under game_data, the same key the QQ parser
            // uses.
            jExtraJson.put("game_data", jRet.get("_wxappextendobject_extInfo"));
            loginPluginInfo.extraJson = jExtraJson.toString();
            return loginPluginInfo.toJSONString();
        } catch (JSONException e) {
            ITOPLog.e(e.getMessage());
            return null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onNewIntent(Intent intent) {
    }
}

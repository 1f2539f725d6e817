/*
 * Activity lifecycle observer for the QQ channel that fans out activity results and destroy events
 * to every handler in the static mQQMessageQueue, and builds a login result from wakeup data. Its
 * other lifecycle callbacks do nothing. makeLoginWakeupRet accepts only JSON whose platform is
 * qq_m, copying its openid and tokens into plugin data and its game data into the extra JSON.
 */
package com.tencent.gcloud.itop;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.gcloud.itop.api.login.ITOPLoginPluginInfo;
import com.tencent.gcloud.itop.base.interfaces.ILifeCycle;
import com.tencent.gcloud.itop.base.interfaces.IWakeup;
import com.tencent.gcloud.itop.tools.ITOPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLifeCycleObserver implements ILifeCycle, IWakeup {
    public static final int QQ_FRIEND_CALLBACK = 2;
    public static final int QQ_LOGIN_CALLBACK = 1;
    /**
     * Static, so the same handlers are seen by every observer instance; onDestroy notifies them
     * but leaves the array untouched.
     */
    public static SparseArray<IQQEventHandler> mQQMessageQueue = new SparseArray<>();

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
        ITOPLog.d("onDestroy, mQQMessageQueue.size() : " + mQQMessageQueue.size());
        // valueAt walks entries in ascending key order; null entries are skipped.
        for (int i = 0; i < mQQMessageQueue.size(); i++) {
            IQQEventHandler handler = mQQMessageQueue.valueAt(i);
            if (handler != null) {
                handler.onDestroy();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ITOPLog.d("onActivityResult , mQQMessageQueue.size() : " + mQQMessageQueue.size());
        for (int i = 0; i < mQQMessageQueue.size(); i++) {
            IQQEventHandler handler = mQQMessageQueue.valueAt(i);
            if (handler != null) {
                handler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns null when the platform differs or any required key is missing, since get and
     * getString throw JSONException, which is caught below.
     */
    public String makeLoginWakeupRet(String shareRet) {
        try {
            JSONObject jRet = new JSONObject(shareRet);
            // A missing platform key throws and is caught; any other value returns null.
            if (!jRet.get("platform").equals("qq_m")) {
                return null;
            }
            ITOPLoginPluginInfo loginPluginInfo = new ITOPLoginPluginInfo();
            loginPluginInfo.channel = "QQ";
            loginPluginInfo.channelID = QQAgent.QQ_CHANNEL_ID;
            loginPluginInfo.channelOpenID = jRet.getString("openid");
            JSONObject jLoginPluginData = new JSONObject();
            // Renames keys: atoken becomes access_token and ptoken becomes pay_token.
            jLoginPluginData.put("openid", jRet.get("openid"));
            jLoginPluginData.put("access_token", jRet.get("atoken"));
            jLoginPluginData.put("pay_token", jRet.get("ptoken"));
            loginPluginInfo.pluginData = jLoginPluginData.toString();
            JSONObject jExtraJson = new JSONObject();
            jExtraJson.put("game_data", jRet.get("gamedata"));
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

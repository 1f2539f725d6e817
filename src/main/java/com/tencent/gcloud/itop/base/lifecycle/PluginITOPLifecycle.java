/*
 * Bridges Android activity lifecycle calls to ITOPPlatform and relays login results to Unity.
 * onCreate(Activity, Bundle) records the current activity, initializes the platform and, on the
 * first such call in the process, registers a login observer. That observer turns every
 * notification into JSON and sends it by reflection to UnityPlayer.UnitySendMessage.
 * onActivityResult, onRequestPermissionsResult and onNewIntent forward their arguments to
 * ITOPPlatform unchanged; the remaining lifecycle methods do nothing.
 */
package com.tencent.gcloud.itop.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.login.ITOPLogin;
import com.tencent.gcloud.itop.api.login.ITOPLoginObserver;
import com.tencent.gcloud.itop.api.login.ITOPLoginRet;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.gcloud.itop.tools.json.JsonSerializable;

import org.json.JSONException;

public class PluginITOPLifecycle {

    private final String TAG = "PluginITOP";
    private final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

    /**
     * Both notification kinds take the same path, so Unity receives base and login results through
     * one OnWakeLogin message.
     */
    private class LoginObserver implements ITOPLoginObserver {

        @Override
        public void onBaseRetNotify(ITOPRet baseRet) {
            handleLoginResult(baseRet);
        }

        @Override
        public void onLoginRetNotify(ITOPLoginRet loginRet) {
            handleLoginResult(loginRet);
        }

        // Forwards the login result to Unity via UnityPlayer.UnitySendMessage, if Unity is present
        private void handleLoginResult(ITOPRet result) {
            ITOPLog.d("mLoginObserver onBaseRetNotify, result = " + formatString(result));
            try {
                // When Unity is not on the classpath, Class.forName throws ClassNotFoundException,
                // which the catch below prints; the result is then only logged.
                Class<?> unityPlayerClass = Class.forName(UNITY_PLAYER);
                if (unityPlayerClass != null) {
                    unityPlayerClass
                            .getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null,
                                    "iTOPMessageCenter", "OnWakeLogin", result.methodNameID + "@&@" + formatString(result));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so the flag outlives activity recreation and new instances of this class: the login
     * observer is registered once per process.
     */
    private static boolean isFirstLoad = true;

    public void onCreate(Bundle savedInstance) {
    }

    public static String formatString(JsonSerializable ret) {
        try {
            // A null result yields "", and a serialization failure yields the exception message,
            // so the receiver can get text that is not JSON.
            return (ret == null) ? "" : ret.toJSONString();
        } catch (JSONException ex) {
            return ex.getMessage();
        }
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onCreate(Activity activity, Bundle savedInstance) {
        Log.i(TAG, "onCreate, activity=" + activity);
        // The current activity is stored before initialize; other code reads it through
        // ITOPPlatform.getActivityCur().
        ITOPPlatform.setActivityCur(activity);
        ITOPPlatform.initialize(activity);
        if (isFirstLoad) {
            isFirstLoad = false;
            ITOPLogin.setLoginObserver(new LoginObserver());
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        ITOPPlatform.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult");
        ITOPPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onPause() {

    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        ITOPPlatform.onNewIntent(intent);
    }

    public void onStop() {

    }

    public void onDestroy() {

    }

}

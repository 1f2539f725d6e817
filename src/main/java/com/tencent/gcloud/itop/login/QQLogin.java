/*
 * Drives QQ sign-in through the Tencent QQ SDK and reports each outcome to the platform through
 * IT.onPluginRetCallback. The constructor builds the SDK object from the platform activity's
 * application context. login then registers an activity-result handler under QQ_LOGIN_CALLBACK,
 * creates a QQLoginListener, clears the SDK's stored openid and token, and starts the SDK login.
 * When the QQ screen returns, the handler passes the result to that listener. Its doReceiveData
 * stores the new token on the SDK object and hands openid, access token and pay token to
 * fillParamsWithAccessToken. mMethodID and mQQLoginListener are instance state written by login
 * and read later by the callbacks, so the callbacks report against the most recent login call.
 */
package com.tencent.gcloud.itop.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.gcloud.itop.IQQEventHandler;
import com.tencent.gcloud.itop.QQAgent;
import com.tencent.gcloud.itop.QQLifeCycleObserver;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.login.ITOPLoginPluginInfo;
import com.tencent.gcloud.itop.api.login.ITOPLoginRet;
import com.tencent.gcloud.itop.base.login.LoginInterface;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements LoginInterface {

    /**
     * Application context of the platform activity. It stays null, and mTencent with it, when no
     * activity existed at construction, so every later login fails early.
     */
    private Context mCurCtx = null;
    private Tencent mTencent = null;

    private List<String> mQQPermissionList = new ArrayList<String>();

    // QQ 授权回调,用于返回JSONObject数据,在不同回调的时机执行
    private QQLoginListener mQQLoginListener = null;
    /**
     * Written by each login call and copied into the success result. It is -1 until the first
     * login.
     */
    private int mMethodID = -1;

    public QQLogin(String seqID) {
        ITOPLog.d("[ " + seqID + "]  QQ Login initialize start ");
        if (ITOPPlatform.getActivity() != null) {
            mCurCtx = ITOPPlatform.getActivity().getApplicationContext();
            if (mTencent == null) {
                // The app id is read through QQAgent from the application context, and this one
                // SDK object serves every login and logout of this instance.
                mTencent = Tencent.createInstance(QQAgent.getQQAppId(mCurCtx), mCurCtx);
            }
        } else {
            ITOPLog.e("[ " + seqID + "] must execute ITOPlatform.initialize() first !!!");
        }
    }

    @Override
    public void login(int methodID, String pre, String permissions, String seqID,
            String extraInfo) {
        ITOPLog.d("[ " + seqID + " ] methodID = " + methodID + "login with permissions = "
                + permissions
                + ", extra = " + extraInfo);
        // Saved before any check because the success path runs later from the SDK callback and has
        // no other way to learn the method id.
        mMethodID = methodID;
        // 检测 QQ openSDK 初始化是否已经完成
        if (mTencent == null) {
            // The failure is reported at once and no handler or listener is registered, so nothing
            // waits for a QQ response.
            IT.onPluginRetCallback(
                    101,
                    new ITOPLoginRet(
                            112,
                            17, 13,
                            "make sure QQ_APP_ID in 'assets/ITOPConfig.ini'"),
                    seqID);
            return;
        }
        Activity activity = ITOPPlatform.getActivity();
        String perm = permissions;
        // Null or empty permissions fall back to the basic scope, so "" is sent as
        // "get_simple_userinfo".
        if (TextUtils.isEmpty(permissions)) {
            perm = "get_simple_userinfo";
        }
        ITOPLog.d("[ " + seqID + " ] QQ permissions : " + perm);
        // 开始登录
        setQQLoginCallback(seqID);
        // Kept in a field because the result handler reads mQQLoginListener when the result
        // arrives, not when the handler is registered.
        mQQLoginListener = new QQLoginListener(QQAgent.LABEL_LOGIN,
                activity, seqID);
        // QQ 登录前清除 token,保证这次login 不会用到旧值
        mTencent.setOpenId("");
        mTencent.setAccessToken("", "0");
        // QQ 开始登录
        ITOPLog.d("[ " + seqID + " ] tencent qq login");
        mTencent.login(activity, perm, mQQLoginListener);
    }

    @Override
    public void logout(String seqID, String extraInfo) {
        // Success is always reported; without an SDK object nobody was signed in to sign out.
        if (mTencent != null) {
            // The SDK is told to sign out only when it was created. Otherwise there is nothing to
            // clear.
            mTencent.logout(mCurCtx);
        }
        ITOPLog.d("[ " + seqID + " ] logout success, seqID = " + seqID);
        IT.onPluginRetCallback(
                108,
                new ITOPRet(117, 0),
                seqID);
    }

    /**
     * Builds the success result: channel "QQ", the QQ channel id, the openid, and a JSON string
     * holding openid, access_token and pay_token. If a JSON put throws, pluginData stays unset but
     * the success callback is still sent.
     */
    private void fillParamsWithAccessToken(String seqID, String accessToken, String openid,
            String payToken) {
        ITOPLoginPluginInfo pluginRet =
                new ITOPLoginPluginInfo(mMethodID);
        pluginRet.channel = "QQ";
        pluginRet.channelID = QQAgent.QQ_CHANNEL_ID;
        pluginRet.channelOpenID = openid;
        
        JSONObject plugindata = new JSONObject();
        try {
            plugindata.put("openid", openid);
            plugindata.put("access_token", accessToken);
            plugindata.put("pay_token", payToken);
            pluginRet.pluginData = plugindata.toString();
        } catch (JSONException e) {
            ITOPLog.e("[ " + seqID + " ] login json op error: " + e.getMessage());
        }
        ITOPLog.d("[ " + seqID + " ] pluginResult = " + pluginRet.toString());
        IT.onPluginRetCallback(109, pluginRet, seqID);
    }

    /**
     * Registers the handler that links the host activity's onActivityResult to the SDK. It must
     * run before mTencent.login for the result to be routed.
     */
    private void setQQLoginCallback(final String seqID) {
        QQLifeCycleObserver.mQQMessageQueue.put(QQLifeCycleObserver.QQ_LOGIN_CALLBACK,
                new IQQEventHandler() {

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        ITOPLog.d("[ " + seqID + " ] onActivityResult, requestCode=" + requestCode
                                + " resultCode="
                                + resultCode);
                        // 只处理 QQ 登录请求的结果
                        if (requestCode == 11101) {
                            // The handler removes itself only when a matching request code
                            // arrives. Results for other requests leave it registered, waiting for
                            // the QQ result.
                            QQLifeCycleObserver.mQQMessageQueue.delete(QQLifeCycleObserver.QQ_LOGIN_CALLBACK);
                            // The SDK parses the returned intent and calls back into the
                            // listener's logic, which ends in doReceiveData on success.
                            Tencent.onActivityResultData(requestCode, resultCode, data,
                                    mQQLoginListener);
                        }
                    }

                    @Override
                    public void onDestroy() {
                        // Only logs; the handler stays in the queue after destruction.
                        ITOPLog.d("[ " + seqID + " ] onDestroy");
                    }

                });
    }

    /* QQ 登录回调类 */
    private class QQLoginListener extends QQAgent.QQListener {

        private QQLoginListener(int labelType, Activity activity, String seqID) {
            super(labelType, activity, seqID);
        }

        @Override
        protected void doReceiveData(JSONObject jsonData) {
            // Receives the SDK's JSON after a completed authorization. Any error here is reported
            // as a failure instead of a success.
            ITOPLog.d("[ " + seqID + " ] doReceiveData, jsonData = " + jsonData.toString());
            try {
                // getString throws when a key is missing, so a response lacking any of the four
                // keys goes to the catch and is reported as a failure.
                String expires_in = jsonData.getString("expires_in");
                String access_token = jsonData.getString("access_token");
                String openid = jsonData.getString("openid");
                String pay_token = jsonData.getString("pay_token");
                // The token is stored on the SDK only when token, expiry and openid are all
                // non-empty. The success result is still sent when one of them is empty.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                        && !TextUtils.isEmpty(openid)) {
                    mTencent.setAccessToken(access_token, expires_in);
                    mTencent.setOpenId(openid);
                }
                ITOPLog.d("[ " + seqID + " ] openid = " + openid);
                fillParamsWithAccessToken(seqID, access_token, openid, pay_token);
            } catch (Exception e) {
                ITOPLog.e("[ " + seqID + " ] get key from json error, e=" + e.getMessage());
                // The failure carries the exception message, so the caller can tell which key was
                // missing.
                IT.onPluginRetCallback(101,
                        new ITOPLoginRet(112, 9999,
                                "QQ login error whiel get key from doReceiveData", 11, e.getMessage()), seqID);
            }
        }
    }
        
}

package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's entry point: it hands each request to the QQ app and turns the
 * app's answer into IUiListener calls.
 *
 * Contract with the QQ app (package com.tencent.mobileqq):
 * - Request: an intent with package com.tencent.mobileqq and action
 *   "com.tencent.mobileqq.action." + LOGIN | SHARE_TO_QQ | SHARE_TO_QZONE | PUBLISH_TO_QZONE |
 *   ADD_FRIEND, holding the caller's Bundle entries plus "app_id", "openid", "access_token",
 *   "expires_in" (login adds "scope"). It is started for result with request code 11101 (login),
 *   10103 (QQ share) or 10104 (Qzone share and publish); ADD_FRIEND is started without result.
 * - Answer (onActivityResultData): RESULT_CANCELED gives onCancel(); an int extra "error_code"
 *   gives onError(UiError(error_code, "error_msg", "error_detail")); a String extra "response"
 *   holding a JSON object gives onComplete(JSONObject); anything else gives onError(-6).
 * - Until setIsPermissionGranted(true), or when QQ is not installed, a request is refused at once
 *   with onError(-1).
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_PREFIX = "com.tencent.mobileqq.action.";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final String TAG = "Tencent";

    private static boolean sPermissionGranted = false;

    private final String mAppId;
    private final Context mContext;
    private String mOpenId = "";
    private String mAccessToken = "";
    private String mExpiresIn = "0";
    private Activity mPendingActivity;
    private int mPendingCode;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    /**
     * Returns null when the app id or the context is missing, so callers can tell an
     * unconfigured QQ channel.
     */
    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.length() == 0 || context == null) {
            Log.e(TAG, "createInstance: app id or context missing");
            return null;
        }
        return new Tencent(appId, context.getApplicationContext());
    }

    /** The user's consent to the SDK's data use; no request goes out before it. */
    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        start(activity, "LOGIN", REQUEST_LOGIN, params, listener);
    }

    public void logout(Context context) {
        Log.d(TAG, "logout, openid=" + mOpenId);
        setOpenId("");
        setAccessToken("", "0");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "SHARE_TO_QQ", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "SHARE_TO_QZONE", REQUEST_QZONE_SHARE, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "PUBLISH_TO_QZONE", REQUEST_QZONE_SHARE, params, listener);
    }

    public void makeFriend(Activity activity, Bundle params) {
        start(activity, "ADD_FRIEND", -1, params, null);
    }

    /** Closes the QQ screen still open for this instance's last request. */
    public void releaseResource() {
        if (mPendingActivity != null) {
            mPendingActivity.finishActivity(mPendingCode);
            mPendingActivity = null;
        }
    }

    /**
     * Turns the QQ app's answer into a listener call. Returns false for a request code this SDK
     * did not start, or without a listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra("response");
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data != null && data.hasExtra("error_code")) {
            listener.onError(new UiError(data.getIntExtra("error_code", -6),
                    data.getStringExtra("error_msg"), data.getStringExtra("error_detail")));
        } else if (response == null) {
            listener.onError(new UiError(-6, "no answer from QQ", null));
        } else {
            JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad answer from QQ", e.getMessage()));
                return true;
            }
            listener.onComplete(json);
        }
        return true;
    }

    private void start(Activity activity, String action, int requestCode, Bundle params,
            IUiListener listener) {
        String refusal = null;
        if (!sPermissionGranted) {
            refusal = "permission not granted";
        } else if (!isQQInstalled()) {
            refusal = "QQ is not installed";
        }
        if (refusal != null) {
            Log.e(TAG, action + " refused: " + refusal);
            if (listener != null) {
                listener.onError(new UiError(-1, refusal, action));
            }
            return;
        }
        Intent intent = new Intent(ACTION_PREFIX + action).setPackage(QQ_PACKAGE);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra("app_id", mAppId);
        intent.putExtra("openid", mOpenId);
        intent.putExtra("access_token", mAccessToken);
        intent.putExtra("expires_in", mExpiresIn);
        Log.d(TAG, "start " + intent + " " + intent.getExtras());
        if (requestCode < 0) {
            activity.startActivity(intent);
            return;
        }
        mPendingActivity = activity;
        mPendingCode = requestCode;
        activity.startActivityForResult(intent, requestCode);
    }

    private boolean isQQInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Helpers for the QQ channel: reading the app id from config, checking whether the QQ client
 * package is installed, and a listener that turns QQ SDK UI callbacks into result objects.
 * QQListener maps error, cancel and a null completion onto createResult, which picks the result
 * type by label, while a non-empty completion goes to the doReceiveData hook. The three
 * createResult overloads share one switch, so login labels yield an ITOPLoginRet, auth labels
 * null, and any other label a plain ITOPRet.
 */
package com.tencent.gcloud.itop;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.login.ITOPLoginRet;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONObject;

public class QQAgent {
    public static final String CHANNEL = "QQ";
    public static final int LABEL_AUTH = 1;
    public static final int LABEL_LOGIN = 2;
    public static final String QQ_APP_ID = "QQ_APP_ID";
    public static final int QQ_CHANNEL_ID = 2;

    public static class QQListener implements IUiListener {
        /**
         * Fixed ids passed with every result this listener sends to IT.onPluginRetCallback.
         */
        int observerID = 101;
        int methodID = 112;
        /**
         * LABEL_AUTH or LABEL_LOGIN; any other value makes createResult return a plain ITOPRet.
         */
        int labelType;
        Activity iTopActivity;
        /**
         * Request sequence id, prefixed to log lines and passed with each callback.
         */
        protected String seqID;

        public QQListener(int labelType, Activity iTopActivity, String seqID) {
            this.labelType = labelType;
            this.iTopActivity = iTopActivity;
            this.seqID = seqID;
        }

        @Override
        public void onComplete(Object response) {
            ITOPLog.d("[ " + this.seqID + " ] " + "onComplete");
            if (response != null) {
                // The cast assumes the SDK hands over a JSONObject; another type throws
                // ClassCastException.
                JSONObject jsonResponse = (JSONObject) response;
                // An empty object ends here with no callback; only non-empty data reaches
                // doReceiveData.
                if (jsonResponse.length() != 0) {
                    doReceiveData(jsonResponse);
                    return;
                }
                return;
            }

            // Only a null response reaches this result, and with LABEL_AUTH the result passed is
            // null because createResult returns null for that label.
            IT.onPluginRetCallback(this.observerID,
                    QQAgent.createResult(this.methodID, this.labelType, 9999, 11,
                        "QQ login return response null in onComplete"),
                    seqID);
        }

        @Override
        public void onError(UiError e) {
            ITOPLog.e("[ " + this.seqID + " ] " + "onError, " + "code=" + e.errorCode + ", msg="
                    + e.errorMessage + ", detail=" + e.errorDetail);
            // Uses the overload with retMsg so the SDK error message is carried as the third-party
            // message.
            IT.onPluginRetCallback(this.observerID,
                    QQAgent.createResult(this.methodID, this.labelType, 9999,
                        "QQ login error occur", -1, "onError msg = " + e.errorMessage),
                    this.seqID);
        }

        @Override
        public void onCancel() {
            ITOPLog.d("[ " + this.seqID + " ] " + "onCancel");
            IT.onPluginRetCallback(this.observerID,
                    QQAgent.createResult(this.methodID, this.labelType, 2, -1, "onCancel"),
                    this.seqID);
        }

        /**
         * Empty hook; subclasses override it to read a successful non-empty response.
         */
        protected void doReceiveData(JSONObject jsonData) {
        }
    }

    public static String getQQAppId(Context context) {
        // A missing key falls back to an empty string, which is returned as is after the warning
        // below.
        String qq_app_id = IT.getConfig(QQ_APP_ID, "");
        ITOPLog.d("QQ appId = " + qq_app_id);
        if (!IT.isNonEmpty(qq_app_id)) {
            ITOPLog.d("make sure 'QQ_APP_ID' have included in assets/ITOPConfig.ini");
        }
        return qq_app_id;
    }

    public static boolean isQQClientAvailable(Context context) {
        boolean isInstalled = false;
        // Flag 0 asks for no extra package detail, since only package names are compared.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            int i = 0;
            // Stops at the first match; a null list leaves the result false.
            while (i < packageInfos.size()) {
                if (packageInfos.get(i).packageName.equals("com.tencent.mobileqq")) {
                    isInstalled = true;
                    break;
                }
                i++;
            }
        }
        return isInstalled;
    }

    private static ITOPRet createResult(int methodID, int labelType, int retCode, int thirdCode,
        String thirdMsg) {
        // Same switch in all three overloads, e.g. labelType 2 builds an ITOPLoginRet from these
        // codes and labelType 1 gives null.
        switch (labelType) {
            case LABEL_AUTH:
                return null;
            case LABEL_LOGIN:
                return new ITOPLoginRet(methodID, retCode, thirdCode, thirdMsg);
            default:
                // Unknown labels ignore the given codes and messages and use fixed values.
                return new ITOPRet(methodID, 11, -1);
        }
    }

    /**
     * Variant that also carries a return message, used by onError.
     */
    private static ITOPRet createResult(int methodID, int labelType, int retCode, String retMsg,
        int thirdCode, String thirdMsg) {
        switch (labelType) {
            case LABEL_AUTH:
                return null;
            case LABEL_LOGIN:
                return new ITOPLoginRet(methodID, retCode, retMsg, thirdCode, thirdMsg);
            default:
                return new ITOPRet(methodID, 11, -1);
        }
    }

    private static ITOPRet createResult(int methodID, int labelType, int retCode, int thirdCode) {
        switch (labelType) {
            case LABEL_AUTH:
                return null;
            case LABEL_LOGIN:
                return new ITOPLoginRet(methodID, retCode, thirdCode);
            default:
                return new ITOPRet(methodID, 11, -1);
        }
    }
}

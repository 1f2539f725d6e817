package com.tencent.midas.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;

/**
 * Stand-in for the billing service: it never takes a payment. launchPay answers MidasPayNeedLogin
 * until init ran or when the request has no openId, else a failed payment (resultCode -1).
 */
public class APMidasPayAPI {
    private static final String TAG = "APMidasPayAPI";
    private static boolean logEnable = false;
    private static boolean initialised = false;

    /**
     * The environment name is ignored in this stub, unlike the billing service's own API, where it
     * selects the test or release environment that payments go to.
     */
    public static void setEnv(String newEnv) {
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        initialised = request != null;
        log("init offerId=" + (request != null ? request.offerId : null));
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        if (!initialised || request == null || TextUtils.isEmpty(request.openId)) {
            log("launchPay: not signed in");
            callBack.MidasPayNeedLogin();
            return;
        }
        log("launchPay offerId=" + request.offerId + " saveValue=" + request.saveValue);
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = "payment not available";
        callBack.MidasPayCallBack(response);
    }

    private static void log(String msg) {
        if (logEnable) {
            Log.d(TAG, msg);
        }
    }
}

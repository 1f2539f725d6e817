package com.itop.gcloud.msdk.api.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.tools.ITOPLog;

/**
 * Stand-in for the game SDK's web view: openUrl shows the URL with a view intent (ACTION_VIEW)
 * started from the current activity.
 */
public class MSDKWebView {

    public static void setWebViewObserver(MSDKWebViewObserver observer) {
        MSDKCore.setObserver(MSDKWebViewObserver.class, observer);
    }

    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
                               String extraJson, boolean isBrowser) {
        Activity activity = ITOPPlatform.getActivityCur();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ITOPLog.e("openUrl " + url + ": " + e);
        }
    }
}

package com.itop.gcloud.msdk.api.tools;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.itop.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.gcloud.itop.api.ITOPPlatform;

/**
 * Stand-in for the game SDK's tools: a full-screen web view of a URL, and whether a package is
 * installed (asked of the package manager).
 */
public class MSDKTools {

    public static void openPrajnaWebView(String url) {
        MSDKWebView.openUrl(url, 1, true, false, "{}", false);
    }

    public static boolean isAppInstalled(String packageName) {
        Activity activity = ITOPPlatform.getActivity();
        try {
            return activity != null && activity.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

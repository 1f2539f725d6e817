package com.itop.gcloud.msdk.api.webview;

/**
 * Stand-in for the game SDK's web view observer.
 */
public interface MSDKWebViewObserver {
    void onWebViewOptNotify(MSDKWebViewRet msdkWebViewRet);
}

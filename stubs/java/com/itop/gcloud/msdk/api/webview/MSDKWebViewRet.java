package com.itop.gcloud.msdk.api.webview;

import com.itop.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the game SDK's web view result.
 */
public class MSDKWebViewRet extends MSDKRet {
    public MSDKWebViewRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}

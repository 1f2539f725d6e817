package com.itop.gcloud.msdk.api.push;

import com.itop.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the game SDK's push result.
 */
public class MSDKPushRet extends MSDKRet {
    public MSDKPushRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}

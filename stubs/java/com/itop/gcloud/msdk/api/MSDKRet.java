package com.itop.gcloud.msdk.api;

import com.tencent.gcloud.itop.api.ITOPRet;

import org.json.JSONObject;

/**
 * Stand-in for the game SDK's result; the same object as the core's ITOPRet.
 */
public class MSDKRet extends ITOPRet {
    public MSDKRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKRet(JSONObject j) {
        super(j);
    }
}

package com.itop.gcloud.msdk.api.login;

import com.tencent.gcloud.itop.api.login.ITOPLoginRet;

import org.json.JSONObject;

/**
 * Stand-in for the game SDK's sign-in result; the same object as the core's ITOPLoginRet.
 */
public class MSDKLoginRet extends ITOPLoginRet {
    public MSDKLoginRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLoginRet(JSONObject j) {
        super(j);
    }
}

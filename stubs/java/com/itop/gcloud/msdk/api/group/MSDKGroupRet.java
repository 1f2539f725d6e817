package com.itop.gcloud.msdk.api.group;

import com.tencent.gcloud.itop.api.group.ITOPGroupRet;

import org.json.JSONObject;

/**
 * Stand-in for the game SDK's group result; the same object as ITOPGroupRet.
 */
public class MSDKGroupRet extends ITOPGroupRet {
    public MSDKGroupRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKGroupRet(JSONObject j) {
        super(j);
    }
}

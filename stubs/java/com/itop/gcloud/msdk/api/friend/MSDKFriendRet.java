package com.itop.gcloud.msdk.api.friend;

import com.tencent.gcloud.itop.api.friend.ITOPFriendRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's friend list result; the same object as ITOPFriendRet.
 */
public class MSDKFriendRet extends ITOPFriendRet {
    public MSDKFriendRet(JSONObject j) throws JSONException {
        super(j);
    }
}

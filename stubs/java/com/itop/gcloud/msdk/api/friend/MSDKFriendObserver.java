package com.itop.gcloud.msdk.api.friend;

import com.itop.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the game SDK's friend observer: share/message results (201) and friend lists (202).
 */
public interface MSDKFriendObserver {
    void onDeliverMessageNotify(MSDKRet msdkRet);

    void onQueryFriendNotify(MSDKFriendRet msdkFriendRet);
}

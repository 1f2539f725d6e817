package com.itop.gcloud.msdk.api.group;

/**
 * Stand-in for the game SDK's group observer (observer 301).
 */
public interface MSDKGroupObserver {
    void onLoadGroupData(MSDKGroupRet msdkGroupRet);
}

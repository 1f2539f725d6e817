package com.itop.gcloud.msdk.pixui.core;

import com.itop.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the game SDK's init observer.
 */
public interface MSDKInitObserver {
    void onInitCompleteNotify(MSDKRet msdkRet);
}

package com.itop.gcloud.msdk.api.push;

import com.itop.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the game SDK's push observer: register/unregister results and pushed messages.
 */
public interface MSDKPushObserver {
    void onPushOptNotify(MSDKRet msdkRet);

    void onPushRetNotify(MSDKPushRet msdkPushRet);
}

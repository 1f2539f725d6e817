package com.itop.gcloud.msdk.api.login;

import com.itop.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the game SDK's login observer: sign-in results (111, 112, 116) and the others
 * (logout 117, wake-up 119).
 */
public interface MSDKLoginObserver {
    void onLoginRetNotify(MSDKLoginRet loginRet);

    void onBaseRetNotify(MSDKRet baseRet);
}

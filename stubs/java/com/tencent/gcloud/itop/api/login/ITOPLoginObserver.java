package com.tencent.gcloud.itop.api.login;

import com.tencent.gcloud.itop.api.ITOPRet;

/**
 * Stand-in for the SDK core's login observer: sign-in results, and logout/wake-up results.
 */
public interface ITOPLoginObserver {
    void onLoginRetNotify(ITOPLoginRet loginRet);

    void onBaseRetNotify(ITOPRet baseRet);
}

package com.tencent.gcloud.itop.api.login;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.login.MSDKLogin;

/**
 * Stand-in for the SDK core's login API as the plug-ins see it: the current sign-in and an
 * observer that gets the same results as the game's login observer.
 */
public class ITOPLogin {
    public static ITOPLoginRet getLoginRet() {
        return MSDKLogin.getLoginRet();
    }

    public static void setLoginObserver(ITOPLoginObserver observer) {
        MSDKCore.setObserver(ITOPLoginObserver.class, observer);
    }
}

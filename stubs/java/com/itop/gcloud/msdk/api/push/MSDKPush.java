package com.itop.gcloud.msdk.api.push;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.tencent.gcloud.itop.tools.ITOPLog;

/**
 * Stand-in for the game SDK's push facade: registering only logs; no messages are pushed.
 */
public class MSDKPush {
    public static void setPushObserver(MSDKPushObserver observer) {
        MSDKCore.setObserver(MSDKPushObserver.class, observer);
    }

    public static void registerPush(String channel, String account) {
        ITOPLog.d("registerPush " + channel + ": " + account);
    }

    public static void unregisterPush(String channel) {
        ITOPLog.d("unregisterPush " + channel);
    }
}

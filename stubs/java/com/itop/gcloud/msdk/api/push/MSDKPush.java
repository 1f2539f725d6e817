package com.itop.gcloud.msdk.api.push;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.tencent.gcloud.itop.tools.ITOPLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's push facade: keeps the account registered per push channel; no
 * messages are pushed.
 */
public class MSDKPush {
    private static final Map<String, String> sAccounts = new HashMap<>();

    public static void setPushObserver(MSDKPushObserver observer) {
        MSDKCore.setObserver(MSDKPushObserver.class, observer);
    }

    public static void registerPush(String channel, String account) {
        sAccounts.put(channel, account);
        ITOPLog.d("registerPush " + channel + ": " + account);
    }

    public static void unregisterPush(String channel) {
        ITOPLog.d("unregisterPush " + channel + ": " + sAccounts.remove(channel));
    }
}

package com.itop.gcloud.msdk.pixui.core.sensitive;

import com.tencent.gcloud.itop.tools.ITOPLog;

/**
 * Stand-in for the game SDK's device-info consent. The stand-in collects nothing, so the
 * consent and the facts the game gives are only logged.
 */
public class MSDKSensitive {
    public static void setCouldCollectSensitiveInfo(boolean could) {
        ITOPLog.d("sensitive info collection " + (could ? "allowed" : "denied"));
    }

    public static void setSensitiveInfo(String json) {
        ITOPLog.d("sensitive info " + json);
    }
}

package com.tencent.gcloud.itop.tools;

/**
 * Stand-in for the SDK core's native loader. The stand-in core is all Java, so there is no
 * library to load; the call is only logged.
 */
public class NDKHelper {
    public static void loadSO() {
        ITOPLog.d("loadSO: the stand-in core has no native library");
    }
}

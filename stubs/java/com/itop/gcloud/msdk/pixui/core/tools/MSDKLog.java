package com.itop.gcloud.msdk.pixui.core.tools;

import android.util.Log;

/**
 * Stand-in for the game SDK's log: android.util.Log.
 */
public class MSDKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

package com.tencent.gcloud.itop.tools;

import android.util.Log;

/**
 * Stand-in for the SDK core's log: android.util.Log under the tag "ITOP".
 */
public class ITOPLog {
    private static final String TAG = "ITOP";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

package com.itop.gcloud.msdk.api.report;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the game SDK's event report: logs the event under the tag "report".
 */
public class MSDKReport {

    public static void reportEvent(String eventName, HashMap<String, String> params, String spChannels,
                                   boolean isRealTime, String extraJson) {
        Log.d("report", eventName + " " + params + " channels=" + spChannels + " realTime=" + isRealTime
                + " extra=" + extraJson);
    }
}

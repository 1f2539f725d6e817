package com.itop.gcloud.msdk.api.lbs;

import com.tencent.gcloud.itop.tools.ITOPLog;

/**
 * Stand-in for the game SDK's location service: it keeps no location, so clearing only logs.
 */
public class MSDKLBS {

    public static void ClearLocation() {
        ITOPLog.d("ClearLocation: no location kept");
    }
}

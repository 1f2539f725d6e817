/*
 * Reports whether the app is built debuggable from the FLAG_DEBUGGABLE bit, and treats any
 * exception as not debuggable.
 */
package com.alnelia.nuan3.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class LogUtils {

    // 是否debug包
    public static boolean isApkDebugable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}

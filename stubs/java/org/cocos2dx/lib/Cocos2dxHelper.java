// Stand-in for the Cocos2d-x engine's Java helper: the device model, boolean keys kept in
// SharedPreferences and the engine's writable path (the app's files dir). MsdkActivity.onCreate inits it.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Cocos2dxHelper {

    public static final String BUILD_MODEL = Build.MODEL;
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getCocos2dxWritablePath() {
        return sContext.getFilesDir().getAbsolutePath();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }
}

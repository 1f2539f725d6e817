package com.tencent.gcloud.itop.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.MSDKServer;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.base.ITOPInnerCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the SDK core's tools: config from assets/ITOPConfig.ini, small JSON/URL helpers,
 * app facts, bitmaps (load, download, save, shrink), result messages, and the plug-ins' way back
 * into the core (onPluginRetCallback).
 */
public class IT {

    public static void onPluginRetCallback(int observerID, ITOPRet ret, String seqID) {
        MSDKCore.route(observerID, ret, seqID);
    }

    /** Reads "key = value" lines of assets/ITOPConfig.ini. */
    public static String getConfig(String key, String defaultValue) {
        Activity activity = ITOPPlatform.getActivity();
        if (activity == null) {
            return defaultValue;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                activity.getAssets().open("ITOPConfig.ini"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                    return line.substring(eq + 1).trim();
                }
            }
        } catch (Exception e) {
            ITOPLog.e("ITOPConfig.ini: " + e.getMessage());
        }
        return defaultValue;
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        String value = getConfig(key, "");
        return "true".equalsIgnoreCase(value) || !"false".equalsIgnoreCase(value) && defaultValue;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNonEmpty(String s) {
        return !isEmpty(s);
    }

    /** The string under key, or "" when the JSON or the key is missing. */
    public static String getJsonString(String json, String key) {
        try {
            return isEmpty(json) ? "" : new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The URL with key=value appended; an empty URL or value leaves the URL as it is. */
    public static String addQueryParameter(String url, String key, String value) {
        if (isEmpty(url) || isEmpty(value)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** versionName of an installed package, or "" when it is not installed. */
    public static String getAppVersion(String packageName) {
        Activity activity = ITOPPlatform.getActivity();
        try {
            return activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Loads local files and downloads http(s) URLs off the main thread, then gives onNotify on
     * the main thread a map of path to bitmap (null for what could not be read). Empty paths are
     * skipped.
     */
    public static void queryBitmap(final ITOPInnerCallback<HashMap<String, Bitmap>> callback,
                                   final String... paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Bitmap> result = new HashMap<>();
                for (String path : paths) {
                    if (isNonEmpty(path)) {
                        result.put(path, loadBitmap(path));
                    }
                }
                MSDKCore.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotify(result);
                    }
                });
            }
        }).start();
    }

    private static Bitmap loadBitmap(String path) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return BitmapFactory.decodeFile(path);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            ITOPLog.e("download " + path + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Writes the bitmap as a JPEG into a new file under the app's files dir/dirName. */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dirName,
                                         String fileName, int quality) {
        File dir = context.getExternalFilesDir(dirName);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        try {
            dir.mkdirs();
            File file = File.createTempFile(fileName, ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return file;
        } catch (Exception e) {
            ITOPLog.e("saveBitmapToLocal: " + e.getMessage());
            return null;
        }
    }

    /** Scales the bitmap down until its JPEG (at full quality) holds at most maxBytes. */
    public static Bitmap imageCompress(Bitmap bitmap, int maxBytes) {
        Bitmap result = bitmap;
        while (jpegSize(result) > maxBytes && result.getWidth() > 1 && result.getHeight() > 1) {
            result = Bitmap.createScaledBitmap(result, Math.max(1, result.getWidth() * 3 / 4),
                    Math.max(1, result.getHeight() * 3 / 4), true);
        }
        return result;
    }

    private static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.size();
    }

    private static final int[] CODES = {0, 2, 3, 7, 11, 15, 17, 26, 1001, 1012, 1013, 9999};
    private static final String[] MSGS = {"success", "user cancelled", "system error", "not supported",
            "invalid argument", "app not installed", "missing configuration", "app denied", "no sign-in",
            "wake-up: nobody signed in", "wake-up: another account", "channel error"};

    public static String getRetMsg(int retCode) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == retCode) {
                return MSGS[i];
            }
        }
        return "code " + retCode;
    }

    /** The signed-in channel account's openid, or "". */
    public static String getChannelOpenID() {
        MSDKLoginRet ret = MSDKServer.current();
        return ret == null || ret.openID == null ? "" : ret.openID;
    }

    public static void reportPlugin(String pluginVersion, String sdkVersion, String appVersion,
                                    String seqID, String extraJson) {
        ITOPLog.d("[ " + seqID + " ] plugin " + pluginVersion + ", sdk " + sdkVersion
                + ", app " + appVersion + ", extra " + extraJson);
    }

    /** Starts the launcher activity with the intent's extras, then finishes the caller. */
    public static void goBackToMainActivity(Activity activity, Intent intent) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            if (intent != null && intent.getExtras() != null) {
                launch.putExtras(intent.getExtras());
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(launch);
        }
        activity.finish();
    }
}

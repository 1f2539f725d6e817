package com.itop.gcloud.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.login.ITOPLoginPluginInfo;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Stand-in for the game SDK's server: its data (profiles by openid, friends, notices) come from
 * the JSON file named by the system property "msdk.server.data" (default
 * stubs/server/sample.json); it signs a channel account in with what the plug-in got (QQ's
 * tokens, or WeChat's code, for which it issues tokens) and keeps the sign-in in
 * SharedPreferences so it outlives the process.
 */
public class MSDKServer {
    private static final String PREFS = "msdk_signin";
    private static final String KEY = "loginRet";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static JSONObject data() {
        String path = System.getProperty("msdk.server.data", "stubs/server/sample.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        } catch (Exception e) {
            ITOPLog.e("server data " + path + ": " + e);
            return new JSONObject();
        }
    }

    /** The profile of an openid ({"userName", "gender", "pictureUrl"}), or an empty one. */
    public static JSONObject profile(String openid) {
        JSONObject profiles = data().optJSONObject("profiles");
        JSONObject profile = profiles == null || openid == null ? null : profiles.optJSONObject(openid);
        return profile == null ? new JSONObject() : profile;
    }

    public static void fillProfile(MSDKLoginRet ret) {
        JSONObject profile = profile(ret.openID);
        ret.userName = profile.optString("userName", "");
        ret.gender = profile.optInt("gender");
        ret.pictureUrl = profile.optString("pictureUrl", "");
    }

    /** Signs in with a login plug-in's data; retCode 11 when the credentials are missing. */
    public static MSDKLoginRet signIn(ITOPLoginPluginInfo info) throws Exception {
        JSONObject data = IT.isEmpty(info.pluginData) ? new JSONObject() : new JSONObject(info.pluginData);
        JSONObject channelInfo = new JSONObject();
        String openid = null;
        if ("QQ".equals(info.channel) && IT.isNonEmpty(data.optString("access_token"))) {
            openid = data.optString("openid", info.channelOpenID);
            channelInfo.put("access_token", data.optString("access_token"));
            channelInfo.put("pay_token", data.optString("pay_token"));
        } else if ("WeChat".equals(info.channel) && IT.isNonEmpty(data.optString("code"))) {
            openid = IT.isNonEmpty(info.channelOpenID) ? info.channelOpenID
                    : "wx" + sha1(data.getString("code")).substring(0, 24);
            channelInfo.put("access_token", token());
            channelInfo.put("refresh_token", token());
        }
        if (IT.isEmpty(openid)) {
            return new MSDKLoginRet(info.methodNameID, 11);
        }
        MSDKLoginRet ret = new MSDKLoginRet(info.methodNameID, 0);
        ret.channel = info.channel;
        ret.channelID = info.channelID;
        ret.openID = openid;
        ret.token = token();
        ret.pf = "android-" + info.channel.toLowerCase() + "-" + info.channelID;
        ret.pfKey = token();
        ret.channelInfo = channelInfo.toString();
        ret.extraJson = info.extraJson;
        fillProfile(ret);
        return ret;
    }

    /** A WeChat sign-in's access token renewed with its refresh token. */
    public static void refresh(MSDKLoginRet ret) throws Exception {
        JSONObject channelInfo = new JSONObject(ret.channelInfo);
        if (channelInfo.has("refresh_token")) {
            channelInfo.put("access_token", token());
            ret.channelInfo = channelInfo.toString();
        }
    }

    /** nonce, timestamp (seconds) and signature token for a QR sign-in. */
    public static String[] qrTicket() {
        return new String[]{token(), String.valueOf(System.currentTimeMillis() / 1000), token()};
    }

    private static SharedPreferences prefs() {
        Activity activity = ITOPPlatform.getActivity();
        return activity == null ? null : activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The kept sign-in, or null. */
    public static MSDKLoginRet current() {
        SharedPreferences prefs = prefs();
        String saved = prefs == null ? null : prefs.getString(KEY, null);
        try {
            return saved == null ? null : new MSDKLoginRet(new JSONObject(saved));
        } catch (Exception e) {
            return null;
        }
    }

    public static void store(MSDKLoginRet ret) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY, ret.toJSONString()).apply();
        }
    }

    public static void clear() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(KEY).apply();
        }
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String sha1(String s) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

package com.itop.gcloud.msdk.api.login;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.MSDKRet;
import com.itop.gcloud.msdk.api.MSDKServer;
import com.tencent.gcloud.itop.base.login.LoginInterface;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;

/**
 * Stand-in for the game SDK's login facade: login runs the channel's login plug-in (112), or
 * WeChat's QR login for {"QRCode":true}; autoLogin (111), getLoginRet and queryUserInfo (116)
 * answer from the kept sign-in (1001 when there is none); logout runs the plug-in's logout and
 * drops the sign-in. Results arrive on the login observer on the main looper.
 */
public class MSDKLogin {

    public static void setLoginObserver(MSDKLoginObserver observer) {
        MSDKCore.setObserver(MSDKLoginObserver.class, observer);
    }

    public static void login(String channel, String permission, String subChannel, String extraJson) {
        String seqID = MSDKCore.seqID();
        Object plugin = MSDKCore.plugin(channel, "Login", seqID);
        if (!(plugin instanceof LoginInterface)) {
            MSDKCore.route(101, new MSDKLoginRet(112, 17), seqID);
            return;
        }
        if ("true".equals(IT.getJsonString(extraJson, "QRCode"))) {
            qrLogin(plugin, seqID);
            return;
        }
        ((LoginInterface) plugin).login(112, subChannel, permission, seqID, extraJson);
    }

    private static void qrLogin(Object plugin, String seqID) {
        try {
            String appId = IT.getConfig("WECHAT_APP_ID", "");
            String[] ticket = MSDKServer.qrTicket();
            plugin.getClass().getMethod("qrLogin", String.class, String.class, String.class, long.class, String.class)
                    .invoke(plugin, seqID, appId, ticket[0], Long.parseLong(ticket[1]), ticket[2]);
        } catch (NoSuchMethodException e) {
            MSDKCore.route(101, new MSDKLoginRet(112, 7), seqID);
        } catch (Exception e) {
            ITOPLog.e("[ " + seqID + " ] qrLogin: " + e);
            MSDKCore.route(101, new MSDKLoginRet(112, 3), seqID);
        }
    }

    /** The kept sign-in as method 111; a WeChat one gets a fresh access token when allowed. */
    public static void autoLogin() {
        String seqID = MSDKCore.seqID();
        MSDKLoginRet ret = MSDKServer.current();
        if (ret == null) {
            MSDKCore.route(101, new MSDKLoginRet(111, 1001), seqID);
            return;
        }
        ret.methodNameID = 111;
        try {
            if ("WeChat".equals(ret.channel) && (Boolean) Class.forName("com.tencent.gcloud.itop.login.WeChatLogin")
                    .getMethod("checkAutoRefresh").invoke(null)) {
                MSDKServer.refresh(ret);
                MSDKServer.store(ret);
            }
        } catch (Exception e) {
            ITOPLog.e("[ " + seqID + " ] autoLogin refresh: " + e);
        }
        MSDKCore.route(101, ret, seqID);
    }

    public static void logout(String channel, String subChannel, boolean channelOnly) {
        String seqID = MSDKCore.seqID();
        ITOPLog.d("[ " + seqID + " ] logout " + channel + " " + subChannel + " " + channelOnly);
        MSDKServer.clear();
        Object plugin = MSDKCore.plugin(channel, "Login", seqID);
        if (plugin instanceof LoginInterface) {
            ((LoginInterface) plugin).logout(seqID, "{}");
        } else {
            MSDKCore.route(108, new MSDKRet(117, 0), seqID);
        }
    }

    /** The kept sign-in, or a result with retCode 1001 when nobody is signed in. */
    public static MSDKLoginRet getLoginRet() {
        MSDKLoginRet ret = MSDKServer.current();
        return ret != null ? ret : new MSDKLoginRet(111, 1001);
    }

    /** The signed-in account's profile from the server, as method 116. */
    public static void queryUserInfo() {
        MSDKLoginRet ret = MSDKServer.current();
        if (ret == null) {
            ret = new MSDKLoginRet(116, 1001);
        } else {
            ret.methodNameID = 116;
            MSDKServer.fillProfile(ret);
        }
        MSDKCore.route(101, ret, MSDKCore.seqID());
    }

    /** Only QQ and WeChat sign in here, so there is no guest sign-in to drop. */
    public static void resetGuest() {
        ITOPLog.d("resetGuest");
    }
}

package com.itop.gcloud.msdk.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.itop.gcloud.msdk.api.friend.MSDKFriendObserver;
import com.itop.gcloud.msdk.api.friend.MSDKFriendRet;
import com.itop.gcloud.msdk.api.group.MSDKGroupObserver;
import com.itop.gcloud.msdk.api.group.MSDKGroupRet;
import com.itop.gcloud.msdk.api.login.MSDKLoginObserver;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.login.ITOPLoginObserver;
import com.tencent.gcloud.itop.api.login.ITOPLoginPluginInfo;
import com.tencent.gcloud.itop.base.interfaces.ILifeCycle;
import com.tencent.gcloud.itop.base.interfaces.IWakeup;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the game SDK's core: keeps the observers, loads a channel's plug-ins by class
 * name, routes the plug-ins' answers to the observers (always on the main looper) and turns a
 * launch intent into a wake-up result (119).
 */
public class MSDKCore {
    public static final String[] CHANNELS = {"QQ", "WeChat"};
    private static final Map<Class<?>, Object> sObservers = new HashMap<>();
    private static int sSeq;

    public static synchronized void setObserver(Class<?> kind, Object observer) {
        sObservers.put(kind, observer);
    }

    public static synchronized <T> T getObserver(Class<T> kind) {
        return kind.cast(sObservers.get(kind));
    }

    public static synchronized String seqID() {
        return "seq-" + (++sSeq);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A channel is configured when assets/ITOPConfig.ini gives its app id (QQ_APP_ID, WECHAT_APP_ID). */
    public static boolean configured(String channel) {
        return channel != null && IT.isNonEmpty(IT.getConfig(channel.toUpperCase(Locale.ROOT) + "_APP_ID", ""));
    }

    /** A configured channel's lifecycle observer, or null. */
    public static Object lifeCycle(String channel) {
        return configured(channel) ? create("com.tencent.gcloud.itop." + channel + "LifeCycleObserver", null) : null;
    }

    /** A new plug-in of a configured channel; kind is "Login", "Friend" or "Group". Else null. */
    public static Object plugin(String channel, String kind, String seqID) {
        if (!configured(channel)) {
            ITOPLog.e("[ " + seqID + " ] channel " + channel + " is not configured");
            return null;
        }
        String name = "com.tencent.gcloud.itop." + kind.toLowerCase(Locale.ROOT) + "." + channel + kind;
        return create(name, "Group".equals(kind) ? null : seqID);
    }

    private static Object create(String className, String seqID) {
        try {
            Class<?> c = Class.forName(className);
            return seqID == null ? c.newInstance() : c.getConstructor(String.class).newInstance(seqID);
        } catch (Throwable e) {
            ITOPLog.e("[ " + seqID + " ] cannot create " + className + ": " + e);
            return null;
        }
    }

    /**
     * 101 login result, 109 plug-in login data (signed in here, then a login result), 108 logout
     * and 119 wake-up (onBaseRetNotify), 201 friend message, 202 friend list, 301 group.
     */
    public static void route(int observerID, ITOPRet ret, String seqID) {
        if (ret == null) {
            return;
        }
        ITOPLog.d("[ " + seqID + " ] route " + observerID + ": " + ret);
        JSONObject json = ret.toJSONObject();
        final ITOPRet out;
        try {
            switch (observerID) {
                case 109:
                    MSDKLoginRet signedIn = MSDKServer.signIn(new ITOPLoginPluginInfo(json));
                    if (signedIn.retCode == 0) {
                        MSDKServer.store(signedIn);
                    }
                    out = signedIn;
                    observerID = 101;
                    break;
                case 101:
                    out = ret instanceof MSDKLoginRet ? ret : new MSDKLoginRet(json);
                    break;
                case 108:
                case 119:
                case 201:
                    out = ret instanceof MSDKRet ? ret : new MSDKRet(json);
                    break;
                case 202:
                    out = ret instanceof MSDKFriendRet ? ret : new MSDKFriendRet(json);
                    break;
                case 301:
                    out = ret instanceof MSDKGroupRet ? ret : new MSDKGroupRet(json);
                    break;
                default:
                    ITOPLog.e("[ " + seqID + " ] no observer " + observerID);
                    return;
            }
        } catch (Exception e) {
            ITOPLog.e("[ " + seqID + " ] route " + observerID + " failed: " + e);
            return;
        }
        final int id = observerID;
        post(new Runnable() {
            @Override
            public void run() {
                deliver(id, out);
            }
        });
    }

    private static void deliver(int observerID, ITOPRet ret) {
        MSDKLoginObserver mo = getObserver(MSDKLoginObserver.class);
        ITOPLoginObserver io = getObserver(ITOPLoginObserver.class);
        MSDKFriendObserver fo = getObserver(MSDKFriendObserver.class);
        MSDKGroupObserver go = getObserver(MSDKGroupObserver.class);
        if (observerID == 101) {
            if (mo != null) {
                mo.onLoginRetNotify((MSDKLoginRet) ret);
            }
            if (io != null) {
                io.onLoginRetNotify((MSDKLoginRet) ret);
            }
        } else if (observerID == 108 || observerID == 119) {
            if (mo != null) {
                mo.onBaseRetNotify((MSDKRet) ret);
            }
            if (io != null) {
                io.onBaseRetNotify(ret);
            }
        } else if (observerID == 201 && fo != null) {
            fo.onDeliverMessageNotify((MSDKRet) ret);
        } else if (observerID == 202 && fo != null) {
            fo.onQueryFriendNotify((MSDKFriendRet) ret);
        } else if (observerID == 301 && go != null) {
            go.onLoadGroupData((MSDKGroupRet) ret);
        }
    }

    /**
     * Offers the intent's extras (as JSON) to the channels' wake-up makers; the first answer is
     * compared with the sign-in: 1012 nobody signed in, 1013 another account, 0 the same one.
     */
    public static void wakeup(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            for (String key : extras.keySet()) {
                params.put(key, JSONObject.wrap(extras.get(key)));
            }
            for (ILifeCycle observer : ITOPPlatform.observers()) {
                String info = observer instanceof IWakeup
                        ? ((IWakeup) observer).makeLoginWakeupRet(params.toString()) : null;
                if (info == null) {
                    continue;
                }
                JSONObject wake = new JSONObject(info);
                MSDKLoginRet cur = MSDKServer.current();
                int code = cur == null ? 1012
                        : wake.optString("channel").equals(cur.channel)
                        && wake.optString("channelOpenID").equals(cur.openID) ? 0 : 1013;
                MSDKRet ret = new MSDKRet(119, code);
                ret.extraJson = new JSONObject().put("params", params).toString();
                route(119, ret, seqID());
                return;
            }
        } catch (Exception e) {
            ITOPLog.e("wakeup: " + e);
        }
    }
}

package com.tencent.gcloud.itop.api;

import android.app.Activity;
import android.content.Intent;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.tencent.gcloud.itop.base.interfaces.ILifeCycle;
import com.tencent.gcloud.itop.tools.ITOPLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK core's platform: holds the main and the current activity, loads each
 * configured channel's lifecycle observer by class name and forwards activity results,
 * permission results and new intents to them. A new intent is then offered as a wake-up.
 */
public class ITOPPlatform {
    private static Activity sMain;
    private static Activity sCur;
    private static final List<ILifeCycle> sObservers = new ArrayList<>();

    public static Activity getActivity() {
        return sMain;
    }

    public static Activity getActivityCur() {
        return sCur != null ? sCur : sMain;
    }

    public static void setActivityCur(Activity activity) {
        sCur = activity;
    }

    public static void initialize(Activity activity) {
        sMain = activity;
        sObservers.clear();
        for (String channel : MSDKCore.CHANNELS) {
            Object observer = MSDKCore.lifeCycle(channel);
            if (observer instanceof ILifeCycle) {
                sObservers.add((ILifeCycle) observer);
            }
        }
        ITOPLog.d("initialize with " + sObservers.size() + " channel observers");
    }

    public static List<ILifeCycle> observers() {
        return new ArrayList<>(sObservers);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle observer : observers()) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle observer : observers()) {
            observer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        for (ILifeCycle observer : observers()) {
            observer.onNewIntent(intent);
        }
        MSDKCore.wakeup(intent);
    }
}

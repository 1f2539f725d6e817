package com.itop.gcloud.msdk.pixui.core;

import android.app.Activity;
import android.content.Intent;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.itop.api.ITOPPlatform;

/**
 * Stand-in for the game SDK's platform facade: initialises the core with the game's activity,
 * tells the init observer (on the main looper) and forwards activity events to the plug-ins.
 */
public class MSDKPlatform {

    public static void initialize(Activity activity) {
        ITOPPlatform.initialize(activity);
    }

    public static void setMSDKInitObserver(final MSDKInitObserver observer) {
        MSDKCore.setObserver(MSDKInitObserver.class, observer);
        final MSDKRet ret = new MSDKRet(0, ITOPPlatform.getActivity() != null ? 0 : 3);
        MSDKCore.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitCompleteNotify(ret);
            }
        });
    }

    public static void onNewIntent(Intent intent) {
        ITOPPlatform.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ITOPPlatform.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ITOPPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

package com.tencent.gcloud.itop.base.interfaces;

import android.content.Intent;

/**
 * Stand-in for the SDK core's lifecycle contract: what the core forwards to a channel's observer.
 */
public interface ILifeCycle {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);
}

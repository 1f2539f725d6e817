package com.tencent.gcloud.itop;

import android.content.Intent;

/**
 * Receives activity results and destroy events forwarded by QQLifeCycleObserver.
 */
public interface IQQEventHandler {
    public void onActivityResult(int i, int i2, Intent intent);

    public void onDestroy();
}

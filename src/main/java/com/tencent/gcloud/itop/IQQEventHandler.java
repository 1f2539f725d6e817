/*
 * Receivers for activity results and destroy events, as QQLifeCycleObserver dispatches them.
 */
package com.tencent.gcloud.itop;

import android.content.Intent;

public interface IQQEventHandler {
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onDestroy();
}

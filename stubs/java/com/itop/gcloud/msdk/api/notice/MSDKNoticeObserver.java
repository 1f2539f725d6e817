package com.itop.gcloud.msdk.api.notice;

/**
 * Stand-in for the game SDK's notice observer.
 */
public interface MSDKNoticeObserver {
    void onLoadNoticeData(MSDKNoticeRet msdkNoticeRet);
}

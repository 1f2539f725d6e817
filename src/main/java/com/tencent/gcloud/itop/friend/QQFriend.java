/*
 * Implements IFriend sharing, messaging and friend-adding through the Tencent SDK's QQ calls,
 * reporting each outcome to an observer through IT.onPluginRetCallback. share and sendMessage
 * build a Bundle from the request according to its type. For one type they first replace network
 * image URLs with locally saved copies via shareNetworkImg; then they hand the Bundle to
 * sendMessageToQQ. sendMessageToQQ registers an activity-result handler in
 * QQLifeCycleObserver.mQQMessageQueue and stores the listener in mQQFriendListener before calling
 * the SDK, so the forwarded result reaches the most recent listener. The static mTencent is
 * created by the first constructor call that finds a current activity. queryFriends and
 * sendToGameCenter only report code 7.
 */
package com.tencent.gcloud.itop.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;

import com.tencent.gcloud.itop.IQQEventHandler;
import com.tencent.gcloud.itop.QQAgent;
import com.tencent.gcloud.itop.QQLifeCycleObserver;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.friend.ITOPFriendReqInfo;
import com.tencent.gcloud.itop.api.friend.ITOPFriendRet;
import com.tencent.gcloud.itop.api.login.ITOPLogin;
import com.tencent.gcloud.itop.base.ITOPInnerCallback;
import com.tencent.gcloud.itop.base.friend.IFriend;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QQFriend implements IFriend {

    /**
     * Application context of the activity current at construction, or null if there was none; used
     * for the client check, the app ID, the app name and saving images.
     */
    private Context mCurCtx = null;
    /**
     * Overwritten by every sendMessageToQQ call and read by the activity-result handler when the
     * result arrives. A second send started before the first returns therefore gets the first
     * result delivered to the newer listener.
     */
    private QQFriendListener mQQFriendListener = null;
    /**
     * Shared by all instances; once created it is reused.
     */
    private static Tencent mTencent;

    private static final int TYPE_SHARE_TO_QQ = 1;
    private static final int TYPE_SHARE_TO_QZONE = 2;
    private static final int TYPE_PUBLISH_TO_QZONE = 3;
    private static final String EXTRA_KEY_GAME_DATA = "game_data";
    private static final String PARAMETER_KEY_GAME_DATA = "gamedata";

    public QQFriend(String seqID) {

        mCurCtx = ITOPPlatform.getActivityCur() != null ? ITOPPlatform.getActivityCur().getApplicationContext() : null;
        // If no activity is current, the instance stays null and a later construction tries again.
        if (null == mTencent) {
            ITOPLog.d("[ " + seqID + " ] , QQ Friend initialize start, cur activity = " + ITOPPlatform.getActivityCur());
            if (ITOPPlatform.getActivityCur() != null) {
                mTencent = Tencent.createInstance(QQAgent.getQQAppId(mCurCtx), mCurCtx);
            } else {
                ITOPLog.e("[ " + seqID + " ] Must execute ITOPPlatform.initialize() first !!!");
            }
        }
    }

    @Override
    public boolean isBackendSupported(int methodNameID, int extraType, String seqID) {
        boolean isBackendSupport = false;
        // Only methodNameID 212 with extraType 20003 answers true: (212, 20003) gives true, (212,
        // 10001) and (211, 20003) give false.
        switch (methodNameID) {
            case 212:
                isBackendSupport = (extraType == 20003);
                break;
            default:
                break;
        }
        ITOPLog.d("[ " + seqID + " ] methodNameID : " + methodNameID + ", type : "
                + extraType + ", isBackendSupport : " + isBackendSupport);
        return isBackendSupport;
    }

    @Override
    public void share(final ITOPFriendReqInfo reqInfo, final String seqID, final int observerID) {
        ITOPLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString() + " observerId:" + observerID);

        final int methodID = 211;
        // The client check runs before any Bundle work; when it fails the call ends with code 15.
        if (!QQAgent.isQQClientAvailable(mCurCtx)) {
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 15), seqID);
            return;
        }

        try {
            final Bundle params = new Bundle();
            // Type 10000 keeps this value 3 and sends only title and summary through
            // publishToQzone.
            int shareType = 3;

            //参数
            params.putString("title", reqInfo.title);
            params.putString("summary", reqInfo.desc);

            final ArrayList<String> imgUrls = new ArrayList<String>();
            switch (reqInfo.type) {
                case 10000:
                    break;
                case 10001:
                case 10003:
                    shareType = 1;
                    // The "game_data" value from extraJson is appended to the link by
                    // IT.addQueryParameter under the name "gamedata".
                    String gameData = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_GAME_DATA);
                    String linkUrl = IT.addQueryParameter(reqInfo.link, PARAMETER_KEY_GAME_DATA, gameData);

                    params.putString("targetUrl", linkUrl);

                    if (IT.isNonEmpty(reqInfo.imagePath)) {
                        imgUrls.add(reqInfo.imagePath);
                    }

                    // The imageUrl list is put even when it is empty.
                    params.putStringArrayList("imageUrl", imgUrls);
                    break;
                case 10002:
                    // This case returns before the shared req_type line below, so the 3 set here
                    // is what reaches the SDK.
                    params.putInt("req_type", 3);

                    Bundle extMap = new Bundle();
                    String exMsg = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_GAME_DATA);
                    if (!IT.isEmpty(exMsg)) {
                        // The key is added only for non-empty game data; the extMap bundle is
                        // attached in either case.
                        extMap.putString("hulian_call_back", exMsg);
                    }
                    params.putBundle("extMap", extMap);
                    params.putInt("req_type", 3);

                    // The image step may finish later. A null or empty URL list ends with code 11,
                    // otherwise the message is published, and download failures arrive through
                    // onResult.
                    shareNetworkImg(reqInfo, new ITOPInnerCallback<ArrayList<String>>() {
                        @Override
                        public void onNotify(ArrayList<String> urls) {

                            if (IT.isEmpty(urls)) {
                                IT.onPluginRetCallback(observerID,
                                        new ITOPRet(methodID, 11), seqID);
                            } else {
                                params.putStringArrayList("imageUrl", urls);
                                sendMessageToQQ(TYPE_PUBLISH_TO_QZONE, params, observerID, seqID, methodID);
                            }

                        }

                        @Override
                        public void onResult(ITOPRet ret) {
                            IT.onPluginRetCallback(observerID, ret, seqID);
                        }
                    }, methodID);
                    // Returning skips the common send below, because the callback sends once the
                    // images are ready.
                    return;
                case 10005:
                    shareType = 4;
                    params.putString("videoPath", reqInfo.mediaPath);
                    break;
                default:
                    IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 7), seqID);
                    return;
            }

            // Types 10001 and 10003 (shareType 1) go to shareToQzone; types 10000 and 10005 (3 and
            // 4) go to publishToQzone.
            params.putInt("req_type", shareType);

            if (shareType == 1) {
                sendMessageToQQ(TYPE_SHARE_TO_QZONE, params, observerID, seqID, methodID);
            } else {
                sendMessageToQQ(TYPE_PUBLISH_TO_QZONE, params, observerID, seqID, methodID);
            }
        } catch (Exception e) {
            ITOPLog.e("[ " + seqID + " ] unknown exception : " + e.getMessage());
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(methodID, 11, -1, e.getMessage()), seqID);
        }
    }

    @Override
    public void sendMessage(final ITOPFriendReqInfo reqInfo, final String seqID, final int observerID) {
        ITOPLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString() + " observerId:" + observerID);

        final int methodID = 212;
        if (!QQAgent.isQQClientAvailable(mCurCtx)) {
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 15), seqID);
            return;
        }

        try {
            // Every case that reaches the send below sets shareType itself, so this default does
            // not decide anything.
            int shareType = 1; //分享类型
            final Bundle params = new Bundle();
            //参数
            params.putString("title", reqInfo.title);
            params.putString("summary", reqInfo.desc);

            switch (reqInfo.type) {
                case 10004:
                    shareType = 2;
                    // Type 10004 sends audio: the media path, the link and the app name, with
                    // req_type 2.
                    params.putString("audio_url", reqInfo.mediaPath);
                    params.putString("targetUrl", reqInfo.link);
                    params.putString("appName", IT.getAppName(mCurCtx));
                    break;
                case 10001:
                case 10003:
                    shareType = 1;
                    String gameData = IT.getJsonString(reqInfo.extraJson, EXTRA_KEY_GAME_DATA);
                    String linkUrl = IT.addQueryParameter(reqInfo.link, PARAMETER_KEY_GAME_DATA, gameData);
                    params.putString("targetUrl", linkUrl);

                    if (IT.isNonEmpty(reqInfo.imagePath)) {
                        // The same path is supplied both as the image URL and as the local image
                        // URL.
                        params.putString("imageUrl", reqInfo.imagePath);
                        params.putString("imageLocalUrl", reqInfo.imagePath);
                    }
                    break;
                case 10002:
                    params.putString("appName", IT.getAppName(mCurCtx));
                    // req_type 5 is set here because this case returns before the shared req_type
                    // line.
                    params.putInt("req_type", 5);
                    shareNetworkImg(reqInfo, new ITOPInnerCallback<ArrayList<String>>() {
                        @Override
                        public void onResult(ITOPRet ret) {
                            IT.onPluginRetCallback(observerID, ret, seqID);
                        }

                        @Override
                        public void onNotify(ArrayList<String> imgs) {
                            // Only the first image is used. An empty result still sends with an
                            // empty imageLocalUrl, unlike share, and reqInfo.imagePath of the
                            // caller's request is overwritten.
                            reqInfo.imagePath = IT.isEmpty(imgs) ? "" : imgs.get(0);
                            params.putString("imageLocalUrl", reqInfo.imagePath);
                            sendMessageToQQ(TYPE_SHARE_TO_QQ, params, observerID, seqID, methodID);
                        }
                    }, methodID);
                    return;
                default:
                    IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 7), seqID);
                    return;
            }

            params.putInt("req_type", shareType);

            // Every messaging type goes through shareToQQ.
            sendMessageToQQ(TYPE_SHARE_TO_QQ, params, observerID, seqID, methodID);
        } catch (Exception e) {
            ITOPLog.e("[ " + seqID + " ] unknown exception : " + e.getMessage());
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(methodID, 11, -1, e.getMessage()), seqID);
        }
    }

    // Downloads network images and replaces their URLs with paths of local copies
    private void shareNetworkImg(final ITOPFriendReqInfo reqInfo,
                                 final ITOPInnerCallback<ArrayList<String>> callback, final int methodID) {
        // An empty path reports a null list through onNotify, so each caller decides whether to
        // fail or continue.
        if (IT.isEmpty(reqInfo.imagePath)) {
            callback.onNotify(null);
            return;
        }

        // Paths are comma-separated, and allImages keeps their order so that downloaded copies
        // replace URLs in place.
        String[] imgs = reqInfo.imagePath.split(",");

        final ArrayList<String> allImages = new ArrayList<>();
        Collections.addAll(allImages, imgs);

        ArrayList<String> networkImages = new ArrayList<>();
        Pattern urlPattern = Patterns.WEB_URL;
        for (String img:imgs) {
            if (urlPattern.matcher(img).matches()) {
                networkImages.add(img);
            }
        }

        // With no remote entries, the list passes through unchanged and nothing is downloaded.
        if (networkImages.size() == 0) {
            callback.onNotify(allImages);
            return;
        }

        String[] nImagesArray = networkImages.toArray(new String[0]);
        IT.queryBitmap(new ITOPInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(ITOPRet ret) {
                callback.onResult(ret);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> netBmps) {

                if (IT.isEmpty(netBmps))
                {
                    // An empty download result fails the share with code 11 through onResult, not
                    // onNotify.
                    callback.onResult(new ITOPRet(methodID, 11));
                    return;
                }


                Iterator<String> iterator = netBmps.keySet().iterator();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    // A single null or recycled bitmap fails the whole share with code 11, even
                    // after earlier bitmaps have been saved.
                    if (netBmps.get(key) == null || netBmps.get(key).isRecycled())
                    {
                        callback.onResult(new ITOPRet(methodID, 11));
                        return;
                    }

                    File localImg = IT.saveBitmapToLocal(mCurCtx, netBmps.get(key), "QQShareImage",
                            "share", 80);
                    // indexOf finds the first occurrence, and map keys are unique, so a URL listed
                    // twice has only its first entry replaced.
                    int index = allImages.indexOf(key);
                    allImages.set(index, localImg.getAbsolutePath());

                    // The file is only marked for deletion at VM exit, so it still exists when the
                    // SDK reads it.
                    localImg.deleteOnExit();
                }

                callback.onNotify(allImages);
            }
        }, nImagesArray);
    }

    @Override
    public void addFriend(final ITOPFriendReqInfo reqInfo, final String seqID, final int observerID) {
        ITOPLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString());
        int methodID = 214;
        if (!QQAgent.isQQClientAvailable(mCurCtx)) {
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 15), seqID);
            return;
        }

        // An empty target user fails with code 11, and a missing SDK instance fails with code 3,
        // before any parameters are built.
        if (IT.isEmpty(reqInfo.user)) {
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 11), seqID);
            return;
        }

        if (mTencent == null) {
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(methodID, 3), seqID);
            return;
        }
        Bundle params = new Bundle();
        params.putString("fopen_id", reqInfo.user);
        params.putString("friend_label", reqInfo.title);
        params.putString("add_msg", reqInfo.desc);

        // The channel open ID is set only when the current login came through the "QQ" channel.
        if ("QQ".equals(ITOPLogin.getLoginRet().channel)) {
            mTencent.setOpenId(IT.getChannelOpenID());
        }
        mTencent.makeFriend(ITOPPlatform.getActivityCur(), params);
        // Success (code 0) is reported as soon as makeFriend returns, without waiting for the
        // user's action.
        IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 0), seqID);
    }

    @Override
    public void queryFriends(final String openID, final int start, final int num,
                             final boolean isUpdate, final String seqID,
                             final String extraJson) {
        ITOPLog.d("[ " + seqID + " ] queryFriends is backend interface, it should not execute here");
        ITOPFriendRet ret = null;
        // If building the result throws JSONException, ret stays null and null is passed to the
        // callback.
        try {
            ret = new ITOPFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = 213;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The observer ID is fixed at 202 rather than supplied by the caller.
        IT.onPluginRetCallback(202, ret, seqID);
    }

    @Override
    public void sendToGameCenter(ITOPFriendReqInfo reqInfo, String seqID, int observerID) {
        ITOPLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString());
        // Reports method 215 with code 7 to the fixed observer 201, ignoring observerID.
        IT.onPluginRetCallback(201,
                new ITOPRet(215, 7), seqID);
    }

    //Tencent分享接口回调监听者
    private class QQFriendListener implements IUiListener {
        Activity iTopActivity;
        int observerID;
        String seqID;
        int methodID;

        public QQFriendListener(Activity activity, int observerID, String seqID, int methodID) {
            iTopActivity = activity;
            this.observerID = observerID;
            this.seqID = seqID;
            this.methodID = methodID;
        }

        @Override
        public void onComplete(Object response) {
            ITOPLog.d("[ " + seqID + " ] onComplete, response = " + response.toString() + "observerId:" + observerID);
            QQLifeCycleObserver.mQQMessageQueue.delete(QQLifeCycleObserver.QQ_FRIEND_CALLBACK);
            // Success carries code 0 and the SDK response text.
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(methodID, 0, 0, response.toString()), seqID);
        }

        @Override
        public void onError(UiError e) {
            ITOPLog.e("[ " + seqID + " ] onError, code=" + e.errorCode + ", msg=" + e.errorMessage
                    + ", detail=" + e.errorDetail + "observerId:" + observerID);

            QQLifeCycleObserver.mQQMessageQueue.delete(QQLifeCycleObserver.QQ_FRIEND_CALLBACK);
            // Errors map to code 9999 and carry the SDK error code and message.
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 9999, "QQ Share error occur", e.errorCode, e.errorMessage), seqID);
        }

        @Override
        public void onCancel() {
            ITOPLog.d("[ " + seqID + " ] onCancel" + "observerId:" + observerID);
            QQLifeCycleObserver.mQQMessageQueue.delete(QQLifeCycleObserver.QQ_FRIEND_CALLBACK);
            // Cancellation maps to code 2 with -1.
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(methodID, 2, -1), seqID);
        }
    }

    private void sendMessageToQQ(int shareType, Bundle params, int observerID, String seqID,
                                 int methodID) {

        ITOPLog.d("[ " + seqID + " ] with args sendType = " + shareType + ", paras = "
                + params.toString() + " observerId:" + observerID);
        if ("QQ".equals(ITOPLogin.getLoginRet().channel)) {
            mTencent.setOpenId(IT.getChannelOpenID());
        }

        final Activity iTopActivity = ITOPPlatform.getActivityCur();

        // The handler and the listener field are both set before the SDK call, so an activity
        // result that arrives during or after the call can be routed to this listener.
        setQQFriendCallback(seqID);
        QQFriendListener qqFriendListener = new QQFriendListener(iTopActivity, observerID, seqID, methodID);
        mQQFriendListener = qqFriendListener;
        switch (shareType) {
            case TYPE_SHARE_TO_QQ:
                mTencent.shareToQQ(iTopActivity, params, qqFriendListener);
                break;
            //分享到QQ空间
            case TYPE_SHARE_TO_QZONE:
                mTencent.shareToQzone(iTopActivity, params, qqFriendListener);
                break;
            //发布到QQ空间
            case TYPE_PUBLISH_TO_QZONE:
                mTencent.publishToQzone(iTopActivity, params, qqFriendListener);
                break;
            default:
                break;
        }
    }

    private void setQQFriendCallback(final String seqID) {

        // The key is fixed, so registering replaces any handler left by an earlier send.
        QQLifeCycleObserver.mQQMessageQueue.put(QQLifeCycleObserver.QQ_FRIEND_CALLBACK, new IQQEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                ITOPLog.d("[ " + seqID + " ] onActivityResult, requestCode=" + requestCode + " resultCode=" + resultCode);
                // Only request codes 10103 and 10104 are forwarded; other codes leave the entry in
                // place.
                if (requestCode == 10103 ||
                        requestCode == 10104) {
                    // The listener is read from the field at delivery time, not captured when the
                    // handler was registered.
                    Tencent.onActivityResultData(requestCode, resultCode, data, mQQFriendListener);
                    QQLifeCycleObserver.mQQMessageQueue.delete(QQLifeCycleObserver.QQ_FRIEND_CALLBACK);
                }
            }

            @Override
            public void onDestroy() {
                ITOPLog.d("[ " + seqID + " ] onDestroy");
                // Resources are released only while the entry is still registered, that is, before
                // any result arrived.
                if (mTencent != null && QQLifeCycleObserver.mQQMessageQueue.get(QQLifeCycleObserver.QQ_FRIEND_CALLBACK) != null) {
                    // releaseResource runs only when the activity is destroyed while a request is
                    // still pending.
                    mTencent.releaseResource();
                }
            }
        });
    }
}

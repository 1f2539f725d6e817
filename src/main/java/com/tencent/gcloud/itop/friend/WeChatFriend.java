/*
 * Sends WeChat share and message requests for the friend interface through the WeChat OpenSDK.
 * share (scene 1) and sendMessage (scene 0) both go through checkWXCondition, which checks the
 * SDK, registers a one-shot response handler, then loads bitmaps asynchronously. handleWXMessage
 * fills a WXMediaMessage for the request type, and makeWXRequest hands it to WeChat. addFriend,
 * queryFriends and sendToGameCenter only report result code 7 without contacting WeChat. The
 * result comes back through IT.onPluginRetCallback, either at once on a local failure or later
 * from the registered handler.
 */
package com.tencent.gcloud.itop.friend;

import android.graphics.Bitmap;

import com.tencent.gcloud.itop.WeChatAgentActivity;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.friend.ITOPFriendReqInfo;
import com.tencent.gcloud.itop.api.friend.ITOPFriendRet;
import com.tencent.gcloud.itop.api.login.ITOPLogin;
import com.tencent.gcloud.itop.api.login.ITOPLoginRet;
import com.tencent.gcloud.itop.base.ITOPInnerCallback;
import com.tencent.gcloud.itop.base.friend.IFriend;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXGameVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weChat implements of IFriend interface
 **/

public class WeChatFriend implements IFriend {

    /**
     * 微信分享类型的最大数据大小
     **/
    private final static int WECHAT_IMG_MAX_SIZE = 30 * 1000 * 1000;

    /**
     * 微信分享类型的缩略图最大大小
     **/
    private final static int WECHAT_THUMB_MAX_SIZE = 32 * 1000;

    /**
     * Static, so all instances share one SDK handle; it stays null until
     * WeChatAgentActivity.initialWXEnv has set WeChatAgentActivity.mWXApi.
     */
    private static IWXAPI mIWXApi = null;

    /**
     * Only the first construction that finds mIWXApi null reports the plugin and initializes the
     * WeChat environment. If initialization leaves mWXApi null, the next construction tries again,
     * and checkWXCondition turns the null handle into result code 17.
     */
    public WeChatFriend(String seqID) {
        if (null == mIWXApi) {
            IT.reportPlugin("2.2.001.2936", "android 5.0.8",
                    IT.getAppVersion("com.tencent.mm"), seqID, null);
            ITOPLog.d("[ " + seqID + " ] , WeChat Friend initialize start ");
            WeChatAgentActivity.initialWXEnv(ITOPPlatform.getActivity());
            mIWXApi = WeChatAgentActivity.mWXApi;
        }
    }

    @Override
    public boolean isBackendSupported(int methodID, int messageID, String seqID) {
        boolean isBackendSupport = false;
        // Keyed on the method IDs that the request methods below pass along: 211 share, 212
        // sendMessage, 213 queryFriends, 214 addFriend, 215 sendToGameCenter. A method ID not
        // listed keeps the default of false.
        switch (methodID) {
            case 211:
                isBackendSupport = false;
                break;
            case 215:
                // For example, (215, 20001) gives true, while (215, 20003) gives false because
                // 20003 is only in the 212 list.
                isBackendSupport = (messageID == 20000
                        || messageID == 20001
                        || messageID == 20002
                        || messageID == 20005);
                break;
            case 212:
                isBackendSupport = (messageID == 20000
                        || messageID == 20003
                        || messageID == 20006);
                break;
            case 214:
                isBackendSupport = false;
                break;
            case 213:
                isBackendSupport = false;
                break;
        }

        ITOPLog.d("[ " + seqID + " ] methodID : " + methodID + ", type : " + messageID + ", isBackendSupport : " + isBackendSupport);
        return isBackendSupport;
    }

    @Override
    public void share(ITOPFriendReqInfo reqInfo, String seqID, int observerID) {
        // Types 10003, 10006 and the whole 20000–20006 range cannot be shared and fail at once
        // with code 7. So the app-extend and mini-program cases in handleWXMessage can only be
        // reached from sendMessage.
        if (reqInfo.type == 10006
                || reqInfo.type == 10003 ||
                (reqInfo.type >= 20000
                        && reqInfo.type <= 20006)) {
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(211, 7), seqID);
        } else {
            // 微信分享
            checkWXCondition(observerID, 1, reqInfo, seqID, 211);
        }
    }

    @Override
    public void sendMessage(ITOPFriendReqInfo reqInfo, String seqID, int observerID) {
        // Any type outside 20000–20006 goes to WeChat with scene 0; for instance 10003 is accepted
        // here although share rejects it.
        if (reqInfo.type < 20000 ||
                reqInfo.type > 20006) {
            // 微信消息
            checkWXCondition(observerID, 0, reqInfo, seqID, 212);
        } else {
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(212, 7), seqID);
        }
    }

    /**
     * No WeChat call is made; the request is only logged and answered with code 7 under method ID
     * 214.
     */
    @Override
    public void addFriend(ITOPFriendReqInfo reqInfo, String seqID, int observerID) {
        ITOPLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString());
        IT.onPluginRetCallback(observerID,
                new ITOPRet(214, 7), seqID);
    }

    @Override
    public void queryFriends(String openID, final int start, int num, boolean isUpdate, final String seqID, String extraJson) {
        ITOPLog.d("[ " + seqID + " ] queryFriends is backend interface, it should not execute here");
        // ret stays null if building it throws JSONException, and the null is still passed to the
        // callback.
        ITOPFriendRet ret = null;
        try {
            ret = new ITOPFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = 213;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IT.onPluginRetCallback(202, ret, seqID);
    }

    /**
     * Like addFriend, this only logs the request and returns code 7, here under method ID 215.
     */
    @Override
    public void sendToGameCenter(ITOPFriendReqInfo reqInfo, String seqID, int observerID) {
        ITOPLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString());
        IT.onPluginRetCallback(observerID,
                new ITOPRet(215, 7), seqID);

    }

    /**
     * Only one WeChat callback slot exists, under WECHAT_FRIEND_CALLBACK. Each new request
     * overwrites it, so only the most recent request gets its result. The handler deletes itself
     * on the first onReq or onResp, so it fires at most once.
     */
    private static void setWeChatCallback(final int observerID, final String seqID, final int methodID) {
        WeChatAgentActivity.mWeChatMessagesQueue.put(WeChatAgentActivity.WECHAT_FRIEND_CALLBACK,
                new IWXAPIEventHandler() {
                    // A request coming from WeChat only clears the slot and sends no result to the
                    // caller.
                    @Override
                    public void onReq(BaseReq baseReq) {
                        WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAgentActivity.WECHAT_FRIEND_CALLBACK);
                    }

                    @Override
                    public void onResp(BaseResp resp) {
                        WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAgentActivity.WECHAT_FRIEND_CALLBACK);
                        ITOPLog.d("[ " + seqID + " ] onResp errCode : " + resp.errCode);
                        ITOPRet ret;
                        // ERR_OK maps to result 0 and ERR_USER_CANCEL to 2; every other SDK code
                        // becomes 9999. The SDK errCode and errStr are passed along in each case.
                        switch (resp.errCode) {
                            case BaseResp.ErrCode.ERR_OK:
                                ret = new ITOPRet(methodID, 0, resp.errCode, resp.errStr);
                                break;
                            case BaseResp.ErrCode.ERR_USER_CANCEL:
                                ret = new ITOPRet(methodID, 2,
                                        resp.errCode, resp.errStr);
                                break;
                            default:
                                ret = new ITOPRet(methodID, 9999, resp.errCode, resp.errStr);
                        }
                        IT.onPluginRetCallback(observerID, ret, seqID);
                    }
                });
    }

    /**
     * @param observerID :来自哪一个方法调用, 201 为微信, 其他视为 webview
     **/
    private void makeWXRequest(int observerID, int scene, String transaction, WXMediaMessage msg, String seqID, int methodID) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // checkArgs is the SDK object's own validation of its fields; if it fails, the request
        // ends with code 11 and WeChat is not called.
        if (!msg.mediaObject.checkArgs()) {
            IT.onPluginRetCallback(observerID,
                    new ITOPRet(methodID, 11),
                    seqID);
            return;
        } else {
            // One timestamp is used both for the log and for the transaction suffix, so the two
            // can be matched.
            long curTimeMills = System.currentTimeMillis();
            ITOPLog.d("[ " + seqID + " ] curTimeMills = "
                    + curTimeMills + " ,transaction = " + transaction);

            req.message = msg;
            req.scene = scene;
            // For observer 201 the caller's tag gets the current millis appended. For example, "img"
            // at 12345 becomes "img12345", and an empty tag gives "12345". Other observers always
            // get "webview" plus millis.
            if (observerID == 201) {
                transaction = IT.isNonEmpty(transaction)
                        ? transaction + curTimeMills
                        : String.valueOf(curTimeMills);
                req.transaction = transaction;
            } else {
                // web 调用微信需要在transaction中附带webview字样
                req.transaction = "webview" + curTimeMills;
            }

            // 微信登录时附带渠道 openid
            ITOPLoginRet loginRet = ITOPLogin.getLoginRet();
            String openID = IT.getChannelOpenID();// 获取实际的openid
            // The openId is attached only when a login result exists, its channel is exactly
            // "WeChat" and the channel openID is non-empty; otherwise req.openId stays unset.
            if (null != loginRet && IT.isNonEmpty(openID)
                    && "WeChat".equals(loginRet.channel)) {
                req.openId = openID;
            }

            // A true result only means the request was handed over; the final outcome arrives
            // later through the handler set by setWeChatCallback.
            if (mIWXApi.sendReq(req)) {
                ITOPLog.d("[ " + seqID + " ] wechat sendReq success");
                ITOPLog.d("[ " + seqID + " ] if wechat not pull up, please check signature and the package name");
            } else {
                // On a false return the caller gets 9999 with inner code -2 right away, and no
                // WeChat response will follow.
                IT.onPluginRetCallback(observerID,
                        new ITOPRet(methodID, 9999, -2, "please check signature and the package name"),
                        seqID);
                ITOPLog.d("[ " + seqID + " ] something wrong with wechat sendReq");
            }
        }
    }

    /**
     * 1.检查微信是否初始化(ITOP_WECHAT_APP_ID)，不存在的话，需要提示同学
     * 2.检查微信是否安装
     *
     * @param observerID :来自哪一个方法调用, 201 为微信, 其他视为 webview
     * @param wxScene   : WXScene.SESSION  聊天接口
     *                  WXScene.TIMELINE  朋友圈
     *                  WXScene.FAVORITE 收藏
     **/
    private void checkWXCondition(final int observerID, final int wxScene, ITOPFriendReqInfo reqInfo, final String seqID, final int methodID) {
        ITOPLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString());
        // The null-handle check has to come before the install check, which calls a method on
        // mIWXApi.
        if (mIWXApi == null) {
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 17, 13, "make sure ITOP_WECHAT_APP_ID in 'assets/ITOPConfig.ini'"), seqID);
            return;
        }

        //检查微信是否安装
        if (!mIWXApi.isWXAppInstalled()) {
            // A missing WeChat app ends the request with code 15 before any handler is registered
            // or any bitmap is loaded.
            ITOPLog.e("[ " + seqID + " ] need to install wechat app");
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, 15), seqID);
            return;
        }

        try {

            // The handler is registered before the bitmaps load and the request goes out, so it is
            // already in place when WeChat answers.
            setWeChatCallback(observerID, seqID, methodID);
            //微信发送一条消息到微信, 内容主要包括 title, descrition, imagePath
            final WXMediaMessage msg = new WXMediaMessage();
            msg.title = reqInfo.title;
            msg.description = reqInfo.desc;

            // Loads imagePath and thumbPath asynchronously. onNotify continues with the map of
            // loaded bitmaps, while onResult passes on a failure from the loader.
            IT.queryBitmap(new ITOPInnerCallback<HashMap<String, Bitmap>>(seqID) {
                               @Override
                               public void onNotify(HashMap<String, Bitmap> mapBitmap) {
                                   handleWXMessage(observerID, wxScene, reqInfo, msg, mapBitmap, seqID, methodID);
                               }

                               @Override
                               public void onResult(ITOPRet ret) {
                                   // The loader's result carries no method ID of its own, so the
                                   // current one is written into it before it is reported.
                                   ret.methodNameID = methodID;
                                   IT.onPluginRetCallback(observerID, ret, seqID);
                               }
                           },
                    reqInfo.imagePath, reqInfo.thumbPath);
        } catch (Exception e) {
            // Exceptions thrown while registering the handler or starting the load are reported
            // with code -2 and inner code -1.
            ITOPLog.d("[ " + seqID + " ] unknown exception : " + e.getMessage());
            IT.onPluginRetCallback(observerID, new ITOPRet(methodID, -2,
                    -1, e.getMessage()), seqID);
        }

    }

    /***
     * 处理微信消息封装
     * */
    private void handleWXMessage(int observerID, int wxScene, ITOPFriendReqInfo reqInfo, WXMediaMessage msg, HashMap<String, Bitmap> mapBitmap, String seqID, int methodID) {
        // transaction stays empty only when no request is sent; each case that sends sets its own
        // tag first.
        String transaction = "";
        String weAppID = "";
        // Optional keys in extraJson fill the message's tag name, action and ext data, and
        // weapp_id is kept for the mini-program case. A JSON error is only logged, so the message
        // is still sent with whatever was set before the failure.
        if (IT.isNonEmpty(reqInfo.extraJson)) {
            JSONObject extraJson = null;
            try {
                extraJson = new JSONObject(reqInfo.extraJson);
                if (extraJson.has("media_tag_name")) {
                    msg.mediaTagName = extraJson.getString("media_tag_name");
                }

                if (extraJson.has("message_action")) {
                    msg.messageAction = extraJson.getString("message_action");
                }

                if (extraJson.has("weapp_id")) {
                    weAppID = extraJson.getString("weapp_id");
                }

                msg.messageExt = IT.getJsonString(reqInfo.extraJson, "game_data");
            } catch (JSONException e) {
                ITOPLog.e(e.getMessage());
            }
        }

        Bitmap bmp = null;
        // The thumbnail comes from thumbPath when that bitmap loaded, and otherwise from
        // imagePath. Either way it is compressed to WECHAT_THUMB_MAX_SIZE, which is 32,000, and
        // kept in bmp so the music check and the final recycle can use it.
        if (mapBitmap.containsKey(reqInfo.thumbPath) && null != mapBitmap.get(reqInfo.thumbPath)) {
            bmp = IT.imageCompress(mapBitmap.get(reqInfo.thumbPath), WECHAT_THUMB_MAX_SIZE);
            msg.setThumbImage(bmp);
        } else if (mapBitmap.containsKey(reqInfo.imagePath) && null != mapBitmap.get(reqInfo.imagePath)) {
            bmp = IT.imageCompress(mapBitmap.get(reqInfo.imagePath), WECHAT_THUMB_MAX_SIZE);
            msg.setThumbImage(bmp);
        } else {
            ITOPLog.d("WeChat发送或者分享没有缩略图");
        }

        ITOPLog.d("[ " + seqID + " ] " + " wxScene : " + wxScene + (mapBitmap.size() > 0 ? " , image found" : " , image not found"));

        // Each supported case builds one SDK media object, checks the fields it needs and calls
        // makeWXRequest. If a check fails it reports code 11 and breaks out of the switch without
        // sending.
        switch (reqInfo.type) {
            case 10000: {
                WXTextObject textObject = new WXTextObject();
                if (IT.isNonEmpty(reqInfo.desc)) {
                    transaction = "text";
                    textObject.text = reqInfo.desc;
                    // A text message needs a non-empty desc, which becomes the body; title and
                    // thumbnail are still set on msg.
                    msg.mediaObject = textObject;
                } else {
                    IT.onPluginRetCallback(observerID,
                            new ITOPRet(methodID, 11, 1, "info.desc must not empty"), seqID
                    );
                    break;
                }
                makeWXRequest(observerID, wxScene, transaction, msg, seqID, methodID);
            }
            break;
            case 10001: {
                // a web link to a web page
                if (IT.isNonEmpty(reqInfo.link)) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = reqInfo.link;
                    msg.mediaObject = webpage;
                    transaction = "webPage";
                } else {
                    ITOPLog.d("[ " + seqID + " ] not found link");
                    IT.onPluginRetCallback(observerID,
                            new ITOPRet(methodID, 11, 1, "info.link must not be empty"), seqID
                    );
                    break;
                }
                makeWXRequest(observerID, wxScene, transaction, msg, seqID, methodID);
            }
            break;
            case 10002: {
                // a local image
                if (mapBitmap.containsKey(reqInfo.imagePath)) {
                    // The key can be present with a null bitmap; then the SDK object is given the
                    // file path instead of the image data.
                    transaction = "img";
                    WXImageObject imgObj;
                    if (null != mapBitmap.get(reqInfo.imagePath)) {
                        imgObj = new WXImageObject(mapBitmap.get(reqInfo.imagePath));
                        // 写完以后记得回收
                        mapBitmap.get(reqInfo.imagePath).recycle();
                        // After the bitmap has been copied into the image object it is recycled
                        // and removed from the map, so later code will not use the recycled
                        // bitmap.
                        mapBitmap.remove(reqInfo.imagePath);
                    } else {
                        imgObj = new WXImageObject();
                        imgObj.setImagePath(reqInfo.imagePath);
                    }
                    msg.mediaObject = imgObj;
                } else {
                    ITOPLog.d("[ " + seqID + " ] not found image from imagePath");
                    IT.onPluginRetCallback(observerID,
                            new ITOPRet(methodID, 11), seqID
                    );
                    break;
                }
                makeWXRequest(observerID, wxScene, transaction, msg, seqID, methodID);
            }
            break;
            case 10003: {
                // an app extend object
                transaction = "appExt";
                WXAppExtendObject oAppInfo = new WXAppExtendObject();
                // messageExt was filled from "game_data" in extraJson above, so the app-extend
                // object carries the same data; link is used as its file path.
                oAppInfo.extInfo = msg.messageExt;
                //代表应用的自定义数据
                oAppInfo.filePath = reqInfo.link;
                //代表存放应用文件本地路径
                msg.mediaObject = oAppInfo;
                makeWXRequest(observerID, wxScene, transaction, msg, seqID, methodID);
            }
            break;
            case 10004: {
                // Only share (211) needs a thumbnail for music; sendMessage may send music without
                // one, because bmp is checked just for that method ID.
                if (methodID == 211) {
                    // 分享音乐时必须有缩略图
                    if (null == bmp) {
                        IT.onPluginRetCallback(observerID,
                                new ITOPRet(methodID, 11, -1, "make sure imagePath is not null while share")
                                , seqID
                        );
                        break;
                    }
                }

                // a music object
                transaction = "music";
                // link becomes the music page URL and mediaPath the data URL.
                WXMusicObject music = new WXMusicObject();
                music.musicUrl = reqInfo.link;
                music.musicDataUrl = reqInfo.mediaPath;
                msg.mediaObject = music;
                makeWXRequest(observerID, wxScene, transaction, msg, seqID, methodID);
            }
            break;
            case 10005: {
                // a game video file
                transaction = "video";
                // For a game video, link is the video URL and mediaPath the local file path.
                WXGameVideoFileObject video = new WXGameVideoFileObject();
                video.videoUrl = reqInfo.link;
                video.filePath = reqInfo.mediaPath;
                msg.mediaObject = video;
                makeWXRequest(observerID, wxScene, transaction, msg, seqID, methodID);
            }
            break;
            case 10006: {
                // a miniProgram object
                WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                // userName is the weapp_id read from extraJson, and mediaPath becomes the page
                // path inside the mini program.
                miniProgram.webpageUrl = reqInfo.link;
                miniProgram.userName = weAppID;
                //weapp_id in extraJson
                miniProgram.path = reqInfo.mediaPath;
                msg.mediaObject = miniProgram;
                transaction = "miniProgram";
                // The object is built before the check, but an empty weapp_id stops the send with
                // code 11.
                if (IT.isEmpty(weAppID)) {
                    IT.onPluginRetCallback(observerID,
                            new ITOPRet(methodID, 11,
                                    11, "userName in extraJson must not empty"), seqID
                    );
                    break;
                }
                makeWXRequest(observerID, wxScene, transaction, msg, seqID, methodID);
            }
            break;
            // Any other type gets code 7 and no request is sent.
            default: {
                // 不支持的消息类型
                IT.onPluginRetCallback(observerID,
                        new ITOPRet(methodID, 7), seqID);
                }
        }
        // 清除缩略图数据
        if (null != bmp) {
            // The compressed thumbnail is recycled only after the switch, when whichever case ran
            // has already made its request or reported its error.
            bmp.recycle();
        }
    }
}

/*
 * Drives WeChat app sign-in through the WeChat open SDK, reports results through
 * IT.onPluginRetCallback, and hands QR-code sign-in to QRLogin. The SDK API object is static: the
 * first constructor that finds it null sets it up through WeChatAgentActivity, and all instances
 * then share it. login checks the SDK and that the WeChat app is installed, then registers a
 * handler under WECHAT_LOGIN_CALLBACK in WeChatAgentActivity's queue. Only after that does it send
 * a SendAuth request. The WeChat response later reaches that handler, which turns the error code
 * into a failure result or, on success, reports the auth code and openid with the method id saved
 * by the latest login.
 */
package com.tencent.gcloud.itop.login;

import com.tencent.gcloud.itop.WeChatAgentActivity;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.login.ITOPLoginPluginInfo;
import com.tencent.gcloud.itop.api.login.ITOPLoginRet;
import com.tencent.gcloud.itop.base.login.LoginInterface;
import com.tencent.gcloud.itop.qrcode.QRLogin;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLogin implements LoginInterface{

    private List<String> mWXPermissionList = new ArrayList<String>();
    /**
     * Shared by every instance. If initialWXEnv leaves WeChatAgentActivity.mWXApi null, this stays
     * null and each new constructor tries again.
     */
    private static IWXAPI mIWXApi = null;

    /**
     * Fallback used by checkAutoRefresh when the config has no WECHAT_AUTO_REFRESH_ENABLE entry.
     */
    private static final boolean mWXTokenRefreshEnable = true;

    private int mMethodID = -1;

    public WeChatLogin(String seqID) {
        ITOPLog.d("[ " + seqID + "]  WeChatLogin Login initialize start ");
        if (null == mIWXApi) {
            WeChatAgentActivity.initialWXEnv(ITOPPlatform
                    .getActivity());
            mIWXApi = WeChatAgentActivity.mWXApi;
        }
    }

    /* 是否允许微信 token 自动刷新开关 */
    public static boolean checkAutoRefresh() {
        // Returns the configured WECHAT_AUTO_REFRESH_ENABLE value, or true when the key is absent.
        return IT.getConfig("WECHAT_AUTO_REFRESH_ENABLE",
                mWXTokenRefreshEnable);
    }

    /**
     * The handler under WECHAT_LOGIN_CALLBACK deletes itself on the first onReq or onResp, so
     * each login gets at most one response. setWXClientCallback runs again for every login.
     */
    private void setWXClientCallback(final String seqID) {
        ITOPLog.d("[ " + seqID + "] setWXClientCallback");
        WeChatAgentActivity.mWeChatMessagesQueue.put(WeChatAgentActivity.WECHAT_LOGIN_CALLBACK,
                new IWXAPIEventHandler() {

                    @Override
                    public void onReq(BaseReq req) {
                        ITOPLog.d("[ " + seqID + "] IWXAPIEventHandler onReq");
                        // An incoming request also removes the handler, so it ends the wait for
                        // this login without any result being reported.
                        WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAgentActivity.WECHAT_LOGIN_CALLBACK);
                    }

                    @Override
                    public void onResp(BaseResp resp) {
                        ITOPLog.d("[ " + seqID + "] IWXAPIEventHandler onResp");
                        WeChatAgentActivity.mWeChatMessagesQueue
                                .delete(WeChatAgentActivity.WECHAT_LOGIN_CALLBACK);
                        // The cast expects the response to the SendAuth request sent by login,
                        // which is the only request this handler is registered for.
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        Map<String, String> map = new HashMap<String, String>();
                        switch (resp.errCode) {
                            // A user cancel is reported with result code 2 and no WeChat detail.
                            case BaseResp.ErrCode.ERR_USER_CANCEL:
                                ITOPLog.d("[ " + seqID + " ] WeChat login cancel!");
                                IT.onPluginRetCallback(
                                        101,
                                        new ITOPLoginRet(
                                                112,
                                                2),
                                        seqID);
                                break;
                            // A denial keeps WeChat's error string in the message, so the caller
                            // can show why.
                            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                                ITOPLog.d("[ " + seqID + " ] WeChat login denied!");
                                IT.onPluginRetCallback(
                                        101,
                                        new ITOPLoginRet(
                                                112,
                                                26,
                                                9999,
                                                "wechat response error : "
                                                        + authResp.errStr),
                                        seqID);
                                break;
                            case BaseResp.ErrCode.ERR_SENT_FAILED:
                            case BaseResp.ErrCode.ERR_UNSUPPORT:
                            case BaseResp.ErrCode.ERR_COMM:
                            // The listed send, unsupported and general errors share this branch
                            // with every unlisted code. WeChat's own errCode is passed through, so
                            // an ERR_COMM response is reported with that SDK code.
                            default:
                                ITOPLog.d("[ " + seqID + " ] WeChat login errorcode=" + resp.errCode);
                                IT.onPluginRetCallback(
                                        101,
                                        new ITOPLoginRet(
                                                112,
                                                9999,
                                                authResp.errCode,
                                                "wechat response error : "
                                                        + authResp.errStr),
                                        seqID);
                                break;
                            // Placed after default, this label is still matched by value, because
                            // a switch picks its case by label and not by position.
                            case BaseResp.ErrCode.ERR_OK:
                                ITOPLog.d("[ " + seqID + " ] WeChat login success!");
                                ITOPLoginPluginInfo pluginRet = new ITOPLoginPluginInfo(mMethodID);
                                pluginRet.channel = "WeChat";
                                pluginRet.channelID = WeChatAgentActivity.CHANNEL_ID;
                                // The openid comes straight from the auth response. No token is
                                // involved on this path.
                                pluginRet.channelOpenID = authResp.openId;
                                JSONObject json = new JSONObject();
                                try {
                                    // Only the one-time auth code is reported in pluginData; the
                                    // result carries no token.
                                    json.put("code", authResp.code);
                                    pluginRet.pluginData = json.toString();
                                } catch (JSONException e) {
                                    ITOPLog.e("[ " + seqID + " ] login build request error: "
                                            + e.getMessage());
                                }
                                IT.onPluginRetCallback(
                                        109,
                                        pluginRet,
                                        seqID);
                                break;
                        }
                    }
                });
    }

    @Override
    public void login(int methodID, String pre, String permissions, final String seqID, String extraInfo) {
        ITOPLog.d("[ " + seqID + " ] loginType = " + methodID + " login with permissions = "
                + permissions
                + ", extra = " + extraInfo);
        mMethodID = methodID;
        // 检测 wechat openSDK 初始化是否已经完成
        if (mIWXApi == null) {
            // Reported before a handler is registered or a request is sent, so no WeChat response
            // is awaited.
            IT.onPluginRetCallback(
                    101,
                    new ITOPLoginRet(methodID,
                            17, 13,
                            "make sure WECHAT_APP_ID in 'assets/ITOPConfig.ini'"),
                    seqID);
            return;
        }
        // 检测微信是否已安装
        if (!mIWXApi.isWXAppInstalled()) {
            // Result code 15 tells the caller the WeChat app is missing. No handler is registered.
            IT.onPluginRetCallback(
                    101,
                    new ITOPLoginRet(methodID,
                            15),
                    seqID);
            return;
        }
        // 微信为每次Login 添加默认回调处理
        setWXClientCallback(seqID);

        // Caller scopes come first and the three default scopes are always appended. For example,
        // "snsapi_base" becomes "snsapi_base,snsapi_userinfo,snsapi_friend,snsapi_message", and
        // null or empty gives only the defaults. Duplicates are not removed.
        String perm = permissions;
        if(IT.isNonEmpty(permissions)) {
            perm += ",snsapi_userinfo,snsapi_friend,snsapi_message";
        }else {
        	perm = "snsapi_userinfo,snsapi_friend,snsapi_message";//默认授权，社区需要携带的初始token
        }
        ITOPLog.d("[ " + seqID + " ] login with permission  = " + perm);
        if (mIWXApi != null) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = perm;
            // The state is a fixed string, and the response handler does not compare it.
            req.state = "WeChatLogin";
            // The call returns at once. The outcome arrives later through the handler registered
            // by setWXClientCallback.
            mIWXApi.sendReq(req);
        }
    }

    @Override
    public void logout(String seqID, String extraInfo) {
        // 直接上报成功即可
        ITOPLog.d("[ " + seqID + " ] logout success");
        // No SDK state is touched; only the success result is sent.
        IT.onPluginRetCallback(
                108, 
                new ITOPRet(117, 0),
                seqID);
    }

    /* 扫码登录开始 */
    public void qrLogin(String seqID, String appId, String nonceStr, long timeStamp, String sign){
        // appId is only logged, because QRLogin reads the app id from config.
        ITOPLog.d("[ " + seqID +" ] qrLogin "+ appId + "  " + nonceStr+ "  " + timeStamp + "  " + sign);
        // The timestamp is turned into a decimal string, so 42L becomes "42". A non-empty seqID
        // becomes the id that QRLogin reports against.
        QRLogin.getInstance(seqID).showQRCode(nonceStr, timeStamp + "", sign);
    }

}

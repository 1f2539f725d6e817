/*
 * Runs WeChat QR-code sign-in through the SDK's DiffDevOAuth. Each stage is relayed to
 * WXQrCodeActivity and the final outcome goes to IT.onPluginRetCallback. One process-wide
 * instance, created lazily with double-checked locking, owns the IDiffDevOAuth object and is its
 * OAuthListener. getInstance also records the latest non-empty seqId, which every report uses.
 * showQRCode starts auth; the SDK then calls onAuthGotQrcode with an image path or bytes,
 * onQrcodeScanned once the code is scanned, and onAuthFinish with the result and auth code. Each
 * stage launches WXQrCodeActivity with an action string and an optional image path.
 */
package com.tencent.gcloud.itop.qrcode;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.gcloud.itop.WeChatAgentActivity;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.login.ITOPLoginPluginInfo;
import com.tencent.gcloud.itop.api.login.ITOPLoginRet;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class QRLogin implements OAuthListener {

    private IDiffDevOAuth wxOAuth = null;
    private String seqId = "";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile QRLogin instance = null;
    private QRLogin(){
        wxOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
    }
    public static QRLogin getInstance(String seqId) {
        if (instance == null) {
            synchronized (QRLogin.class) {
                if (instance == null) {
                    instance = new QRLogin();
                }
            }
        }
        // An empty seqId keeps the previous one, so later callbacks report against the last
        // non-empty id.
        if (!IT.isEmpty(seqId)){
            instance.seqId = seqId;
        }
        return instance;
    }

    public void showQRCode(String nonceStr, String timeStamp, String sign){
        // Stops any earlier QR session and drops its listeners first, so only the new session
        // reports here.
        wxOAuth.stopAuth();
        wxOAuth.removeAllListeners();
        // Taken from config, not from the caller's appId.
        String appid = IT.getConfig("WECHAT_APP_ID", "");
        String scope = "snsapi_login,snsapi_userinfo,snsapi_friend,snsapi_message";
        boolean ret = wxOAuth.auth(appid, scope, nonceStr, timeStamp, sign, this);
        if ( ! ret ) {
            // A refused auth start is reported as failure code 3, and no activity is launched.
            notifyLoginFail(3, "weixin qr code login, sdk auth fail");

        }
    }

    /**
     * Unlike showQRCode, this also detaches the SDK object. Failure code 2 is sent only when
     * notifyUser is true.
     */
    public void cancel(boolean notifyUser){
        ITOPLog.d("cancel scan code login");
        wxOAuth.stopAuth();
        wxOAuth.removeAllListeners();
        wxOAuth.detach();

        if ( notifyUser ){
            notifyLoginFail(2, "weixin qc code login, user cancel");
        }
    }

    /**
     * Every failure carries 112, the given result code, -1 and the current seqId.
     */
    private void notifyLoginFail(int resultCode, String msg){
        IT.onPluginRetCallback(101,
                new ITOPLoginRet(112, resultCode, -1, msg), seqId);
    }

    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
        ITOPLog.d("qrcodeImgPath is " + qrcodeImgPath);
        Bitmap bitmap = null;
        // A path from the SDK is preferred. Raw bytes are used only when the path is null.
        if ( qrcodeImgPath != null ) {
            bitmap = BitmapFactory.decodeFile(qrcodeImgPath);
        }else if ( imgBuf != null){
            bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
            // The bytes are written as a PNG to "qrcodeImg.png" in the private "itop" directory,
            // replacing any earlier image, so the activity can load it by path. If decoding fails,
            // the path stays null.
            if ( bitmap != null ) {
                ContextWrapper cw = new ContextWrapper(ITOPPlatform.getActivity());
                File file = cw.getDir("itop", Context.MODE_PRIVATE);
                File qrcodeFile = new File(file, "qrcodeImg.png");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(qrcodeFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // The path is set only after compress returns, so a failed write leaves it
                    // null and leads to the failure below.
                    qrcodeImgPath = qrcodeFile.getAbsolutePath();
                } catch (Exception e) {
                    ITOPLog.e(e.getMessage());
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        ITOPLog.e(e.getMessage());
                    }
                }
            }
        } else {
            ITOPLog.e("qrcodeImgPath and imgBuf are both null");
        }

        if ( bitmap != null ) {
            // The bitmap is needed only for decoding or writing, since the activity receives a
            // file path, so its memory is released here.
            bitmap.recycle();
        }

        // A null path covers all three failures: no input, undecodable bytes, or a failed write.
        // Each one ends in failure code 3.
        if ( qrcodeImgPath == null ){
            notifyLoginFail(3, "weixin qr code login, get qr code image error!");
        }else {
            updateQrCodeImgActivity("com.tencent.msdk.weixin.qrcode.QRCODE_READY", qrcodeImgPath);
        }
    }

    @Override
    public void onQrcodeScanned() {
        updateQrCodeImgActivity("com.tencent.msdk.weixin.qrcode.QRCODE_SCANNED", null);
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {

        // Every outcome first tells the activity to hide, then reports.
        updateQrCodeImgActivity("com.tencent.msdk.weixin.qrcode.HIDE_AUTH", null);
        switch (errCode) {
            case WechatAuth_Err_OK:
                notifyLoginSuccess(authCode);
                break;

            case WechatAuth_Err_Cancel:
                // A user cancel gives code 2, and any other error gives code 3. The enum name goes
                // into the message.
                notifyLoginFail(2, "onAuthFinish errCode: " + errCode + ", user cancel");
                break;
            default:
                notifyLoginFail(3, "onAuthFinish errCode: " + errCode);
        }
    }

    private void notifyLoginSuccess(String authCode){
        // The method id is fixed at 112 and no channelOpenID is set. Only the auth code is
        // reported.
        ITOPLoginPluginInfo pluginRet =
                new ITOPLoginPluginInfo(112);
        pluginRet.channel = "WeChat";
        pluginRet.channelID = WeChatAgentActivity.CHANNEL_ID;
        JSONObject json = new JSONObject();
        try {
            json.put("code", authCode);
            pluginRet.pluginData = json.toString();
        } catch (JSONException e) {
            ITOPLog.e("[  ] login build request error: " + e.getMessage());
        }
        IT.onPluginRetCallback(109,
                pluginRet,
                seqId);
    }

    private void updateQrCodeImgActivity(String action, String qrcodeImg){
        // Each update launches the activity anew with the action and an image path, which is null
        // for every action but QRCODE_READY. It needs the platform activity to exist.
        Intent intent = new Intent(ITOPPlatform.getActivity(), WXQrCodeActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("qrcode_img", qrcodeImg);
        ITOPPlatform.getActivity().startActivity(intent);
    }
}

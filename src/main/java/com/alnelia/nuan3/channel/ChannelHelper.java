/*
 * Activity that links the cocos2d-x game, reached through static native methods, with MSDK login,
 * friends, groups, notices, push and web views, plus Midas payment and some device utilities.
 * onCreate stores the static context and runs initMsdk, which registers this object as every MSDK
 * observer. onInitCompleteNotify sets isMsdkInitSucc, and many request methods return early until
 * it is true. A login result flows from onLoginRetNotify through the handlers into onLoginSucess,
 * which fills pf, pfKey, payToken and openID for the later pay requests and initializes Midas. SDK
 * callbacks are turned into native calls, and UI work is posted through runOnUiThread or
 * myHandler.
 */
package com.alnelia.nuan3.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.itop.gcloud.msdk.api.MSDKRet;
import com.itop.gcloud.msdk.api.friend.MSDKFriend;
import com.itop.gcloud.msdk.api.friend.MSDKFriendObserver;
import com.itop.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.itop.gcloud.msdk.api.friend.MSDKFriendRet;
import com.itop.gcloud.msdk.api.group.MSDKGroup;
import com.itop.gcloud.msdk.api.group.MSDKGroupObserver;
import com.itop.gcloud.msdk.api.group.MSDKGroupRet;
import com.itop.gcloud.msdk.api.lbs.MSDKLBS;
import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.itop.gcloud.msdk.api.login.MSDKLoginObserver;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.itop.gcloud.msdk.api.notice.MSDKNotice;
import com.itop.gcloud.msdk.api.notice.MSDKNoticeInfo;
import com.itop.gcloud.msdk.api.notice.MSDKNoticeObserver;
import com.itop.gcloud.msdk.api.notice.MSDKNoticeRet;
import com.itop.gcloud.msdk.api.push.MSDKPush;
import com.itop.gcloud.msdk.api.push.MSDKPushObserver;
import com.itop.gcloud.msdk.api.push.MSDKPushRet;
import com.itop.gcloud.msdk.api.report.MSDKReport;
import com.itop.gcloud.msdk.api.tools.MSDKTools;
import com.itop.gcloud.msdk.api.webview.MSDKWebView;
import com.itop.gcloud.msdk.api.webview.MSDKWebViewObserver;
import com.itop.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.itop.gcloud.msdk.pixui.core.MSDKInitObserver;
import com.itop.gcloud.msdk.pixui.core.MSDKPlatform;
import com.itop.gcloud.msdk.pixui.core.sensitive.MSDKSensitive;
import com.itop.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alnelia.nuan3.core.Base64;
import com.alnelia.nuan3.core.BaseProgressDialog;
import com.alnelia.nuan3.core.CameraPreview;
import com.alnelia.nuan3.core.CascadeInfo;
import com.alnelia.nuan3.core.Friend;
import com.alnelia.nuan3.core.LogUtils;
import com.alnelia.nuan3.core.LogcatHelper;
import com.alnelia.nuan3.core.MyPopupWindow;
import com.alnelia.nuan3.core.RC4;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.tencent.tmgp.qjnn.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.entity.ByteArrayEntity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHelper extends MsdkActivity implements
        IAPMidasPayCallBack,ActivityCompat.OnRequestPermissionsResultCallback, MSDKLoginObserver, MSDKFriendObserver, MSDKGroupObserver, MSDKNoticeObserver,
        MSDKPushObserver, MSDKWebViewObserver,MSDKInitObserver {

    static {
        // Runs once when the class is initialized, before any of the static native methods below
        // can be called.
        System.loadLibrary("nnchannelcn");
    }

    /**
     * Scope and channel strings handed to MSDKLogin. getChannel and getLoginPermission choose
     * between the QQ and WeChat pairs by login type. ChannelGuest is only compared against a login
     * result in generateMidasPayParams.
     */
    private static final String PermissionQQ = "all";
    private static final String ChannelQQ = "QQ";
    private static final String PermissionWX = "snsapi_userinfo,snsapi_friend";
    private static final String ChannelWX = "WeChat";
    private static final String ChannelGuest = "Guest";
    /**
     * loginType values used across this class; after a login, onLoginSucess overwrites loginType
     * with MSDK's channelID. getChannel treats every value except LoginTypeQQ as WeChat.
     */
    public static final int LoginTypeWeiXin = 1;
    public static final int LoginTypeQQ = 2;
    /**
     * myHandler's message code for a toast; code 0 toggles the exit popup and code 2 posts tssdk
     * data.
     */
    public static final int OK = 1;

    private String TAG = "ChannelHelper";
    /**
     * Exit-confirmation popup, kept so that a second showPopWindow closes it instead of opening
     * another.
     */
    MyPopupWindow popWindow = null;
    /**
     * Account-mismatch popup built by showPopChooseAcount; the exit popup path and
     * showPopChooseAcount each close the other popup before showing their own.
     */
    MyPopupWindow popShowOtherAcount = null;
    /**
     * Platform of the latest friend message or share, stored as a login type. It starts at 0,
     * which getChannel maps to WeChat. It changes only for recognised codes, so an unknown code
     * reuses the previous target.
     */
    private int m_Templatform = 0;
    /**
     * Chooses the channel for login, logout and the Midas session fields; set by the login
     * starters and by onLoginSucess.
     */
    private int loginType = 0; // 登录类型
    /**
     * Channel name from the last successful login. It is used by GetRelationShip and
     * WGAddGameFriendToQQ and stays empty before any login.
     */
    private String channel = ""; // QQ or WeChat
    /**
     * Set when a login starts; the next onResume hides the native loading view and clears it, so
     * later resumes do nothing.
     */
    private boolean isLogin = false;

    private int mTemplatType = 0;
    /**
     * Rewritten in onLoginSucess from getMidasVersion, to "test" or "release".
     */
    public String env = "release"; // 正式环境, 测试环境为"test"
    /**
     * Only OnFeeMethod sets this; MidasPayCallBack reports it on a non-membership success.
     */
    public String m_ProductId = "";
    private static SharedPreferences preferences;

    // 米大师支付相关参数
    private String pf = "";
    /**
     * pf, pfKey, payToken and openID are filled from the login result in onLoginSucess and read by
     * every pay request. They stay empty until a login succeeds, and OnLogout clears only openID.
     */
    private String pfKey = "";
    private String payToken = "";
    private String openID = "";
    /**
     * onQQMembership sets this and the other two pay methods clear it. MidasPayCallBack and
     * MidasPayNeedLogin read it to pick the native callback.
     */
    private boolean isQQVipPayFlag = false;  //用来区分qq会员升级支付，此时支付回调走onQQPayBack

    /**
     * handleWakeUpnResult uses this together with is_inlogin to decide whether to show the
     * account-mismatch popup; both are set only by the native side through their setters.
     */
    private int enter_game = 0; // 是否进去游戏 0-没有进去，1-进去了
    private int is_inlogin = 0; // 当前是否在登录界面 0-不是 1-是

    /**
     * Created lazily by showDialog and reused by later shows and by dissDialog.
     */
    private BaseProgressDialog mDialog;
    /**
     * Replaced as a whole by convertCascadeInfo.
     */
    private ArrayList<CascadeInfo> mCascadeInfos = new ArrayList<>();
    protected boolean isDetectingObjs = false; // 是否处在opencv识别容器某个区域
    protected String mAvgColorJson = ""; // opencv图像矩阵转换

    private float[] gravity = new float[3];
    private CameraPreview mCameraPreview = new CameraPreview();
    /**
     * Created near the end of initMsdk, so it stays null when initMsdk returns early at the intent
     * check.
     */
    public AsyncHttpClient mHttpClient; // 用于tssdkURL请求
    /**
     * Set to this activity in onCreate. The listener classes and static methods read it, and it is
     * cast to Activity for UI-thread posts.
     */
    static Context context;

    /**
     * Only onInitCompleteNotify writes this; guarded methods return without effect until MSDK
     * reports retCode 0.
     */
    private boolean isMsdkInitSucc = false;

    /**
     * context is assigned before initMsdk because initMsdk and everything it sets up read it. An
     * exception in initMsdk is printed, and the steps after the failing one are skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Logcat capture starts only in debuggable builds, while onDestroy stops it
        // unconditionally.
        if (LogUtils.isApkDebugable(context)) {
            LogcatHelper.getInstance(context).start();
        }
        preferences = getSharedPreferences("demouser", Context.MODE_PRIVATE);

        try {
            initMsdk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this object as the observer for init, login, friend, group, notice, push and web
     * view results. It then passes the launch intent to MSDK and sets up HTTP DNS, the browser
     * kernel user id and the HTTP client. Device info is set before MSDKPlatform.initialize.
     */
    private void initMsdk() throws Exception {
        MSDKLog.d(TAG, "initMsdk");
        // 初始化SDK
        setMSDKSensitiveInfo();
        // Registering the init observer is what later lets onInitCompleteNotify turn on
        // isMsdkInitSucc.
        MSDKPlatform.initialize(this);
        MSDKPlatform.setMSDKInitObserver(this);

        MSDKLogin.setLoginObserver(this);
        MSDKFriend.setFriendObserver(this);
        MSDKGroup.setGroupObserver(this);
        MSDKNotice.setNoticeObserver(this);
        MSDKPush.setPushObserver(this);
        MSDKWebView.setWebViewObserver(this);

        // If the launch intent targets another class, this returns and skips all later steps,
        // leaving HTTP DNS uninitialised and mHttpClient null.
        Intent intent = ((Activity) context).getIntent();
        if (intent != null) {
            if (!intent.getComponent().getClassName().equals(ChannelHelper.class.getName())) {
                Log.e(TAG, "initMsdk, intent.getComponent().getClassName() != ChannelHelper.class.getName()" + intent.getComponent().getClassName());
                return;
            }
            // Passes the launch intent to MSDK, just as onNewIntent does for intents that arrive
            // while running.
            MSDKPlatform.onNewIntent(intent);
        }

        MSDKLBS.ClearLocation();
        // 初始化HttpDns
        MSDKDnsResolver.getInstance().init(context);
        Bundle bdle = new Bundle();
        bdle.putString("model", Cocos2dxHelper.BUILD_MODEL);
        QbSdk.setUserID(context, bdle);

        // Every tssdk post from this client carries these two headers.
        mHttpClient = new AsyncHttpClient();
        mHttpClient.addHeader("Content-Type", "multipart/form-data");
        mHttpClient.addHeader("Accept-Encoding", "*");

        Tencent.setIsPermissionGranted(true);
    }

    /**
     * Allows sensitive-info collection and sets it to a JSON object that holds only the device
     * model, built by concatenation, e.g. {"Model":"X1"}. QQ login calls this again before
     * starting.
     */
    private void setMSDKSensitiveInfo(){
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        MSDKSensitive.setSensitiveInfo("{\"Model\":\"" + Cocos2dxHelper.getDeviceModel() + "\"}");
    }

    // 字节数组转十六进制字符串
    public static String bytesToHexString(byte[] bArray) {
        // Masks each byte to 0-255 and pads it to two lowercase hex digits, so {0x0A, (byte)0xFF}
        // gives "0aff". Null or empty input returns null, not an empty string.
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        try {
            for (int i = 0; i < bArray.length; i++) {
                String sTemp = Integer.toHexString(0xFF & bArray[i]);
                if (sTemp.length() < 2)
                    sb.append(0);
                sb.append(sTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // RC4加密后再Base64编码
    public String encode(String vData) {
        // Builds "strData=" + vData + the native getReqData suffix, RC4-encrypts it with the
        // native getReqEncodeKey key, and Base64-encodes the bytes. Any exception leaves the
        // result as the empty string.
        String backEncodeData = "";
        try {
            String encryptKey = getReqEncodeKey();
            String str = "strData=" + vData + getReqData();
            byte[] data = RC4.encry_RC4_string(str, encryptKey);
            backEncodeData = Base64.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return backEncodeData;
    }

    // tssdk：发送给tssdk
    public void sendTSSDKDataByNative(final String url, final String data) {
        // Posts the UTF-8 bytes of data to url asynchronously as multipart/form-data; only success
        // is logged. It needs mHttpClient from initMsdk. myHandler message 2 also arrives here.
        try {
            ByteArrayEntity entity = new ByteArrayEntity(data.getBytes("UTF-8"));
            mHttpClient.post(context, url, entity, "multipart/form-data", new AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, String str) {
                    super.onSuccess(statusCode, str);
                    showLog("onSuccess", "onSuccess==" + str);
                }
                public void onStart() {
                    super.onStart();
                }
                public void onFailure(Throwable m, String str) {
                    super.onFailure(m, str);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getHttpDns(String domain, String dnsCheckId) {
        if(domain != null) {
            try {
                Vector<String> vector = WGGetHostByName(domain);

                showLog("getHttpDns", "check ip vector size: " + vector.size());

                if (vector != null) {
                    String httpdns = vector.toString().replace("[", "").replace("]", "");
                    String ipv4 = vector.get(0);
                    showLog("getHttpDns", "httpdns:" + httpdns);
                    if (vector.size() > 1) {
                        String ipv6 = vector.get(1);
                        showLog("getHttpDns", "getHttpDns ipv6:" + ipv6 + ", ipv4:" + ipv4);
                        return ipv6 + "&" + ipv4 + "&" + dnsCheckId;
                    } else {
                        showLog("getHttpDns", "getHttpDns ipv4:" + ipv4);
                        return ipv4 + "&" + dnsCheckId;
                    }
                } else {
                    showLog("getHttpDns", "vector != null && vector.size() > 0 return false");
                    return domain + "&" + dnsCheckId;
                }
            } catch (Exception e) {
                showLog("getHttpDns", "getHttpDns catch Exception:" + e);
                return domain + "&" + dnsCheckId;
            }
        } else {
            showLog("getHttpDns", "last return");
            return "&" + dnsCheckId;
        }
    }

    /**
     * Splits the resolver's ';'-separated answer into entries. A null answer gives an empty
     * vector, and "a;b;" gives [a, b] because String.split drops trailing empty strings.
     */
    public static Vector<String> WGGetHostByName(String domain) {
        String addresses = MSDKDnsResolver.getInstance().getAddrByName(domain);
        Vector<String> result = new Vector<>();
        if(addresses != null) {
            if(addresses.contains(";")) {
                String[] parts = addresses.split(";");

                for(int i = 0; i < parts.length; ++i) {
                    result.add(parts[i]);
                }
            } else {
                result.add(addresses);
            }
        }

        return result;
    }

    // 扫码登录
    public void WGQrCodeLogin(final int channelType){
        // Follows the same flow as OnLoginMethod, but the extra JSON asks MSDK for QR-code login
        // and the QQ device-info refresh is not repeated.
        if(!isMsdkInitSucc){
            return;
        }
        showLog("OnLoginMethod", channelType + "");
        this.loginType = channelType;
        showLog("WGLoginCallBack", "Channel:" + getChannel(this.loginType));
        isLogin = true;
        MSDKLogin.login(getChannel(this.loginType), getLoginPermission(channelType),"", "{\"QRCode\":true}");
    }

    /**
     * The first resume after a login starter set isLogin hides the native loading view once and
     * clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLog(TAG, "onResume");
        if (isLogin){
            hideLoading();
            isLogin = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops log capture and then ends the whole process, so nothing in this class outlives the
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogcatHelper.getInstance(context).stop();
        System.exit(0);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * A camera-open failure flag without prev_act shows a toast; every intent is then forwarded to
     * MSDK. Exceptions here are logged and not rethrown.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent: ");
        super.onNewIntent(intent);
        try {
            String prev_act = intent.getStringExtra("prev_act");
            boolean cameraOpenFailed = intent.getBooleanExtra("open_camera_failed", false);

            if (prev_act == null && cameraOpenFailed) {
                showToast(context.getString(R.string.no_camera_permission));
            }

            if (prev_act != null) {
                showLog("ChannelHelper onNewIntent", "prev_act == " + prev_act);
            }

            MSDKPlatform.onNewIntent(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException, onNewIntent, failed!");
        } catch (Exception e) {
            Log.e(TAG, "onNewIntent, failed!");
        }
    }

    /**
     * Logs out of the channel for the current loginType, unbinds XG push and clears openID. pf,
     * pfKey and payToken keep their values until the next successful login overwrites them.
     */
    @Override
    public void OnLogout() {
        if(!isMsdkInitSucc){
            return;
        }
        showLog("OnLogout", "OnLogout");
        MSDKLogin.logout(getChannel(loginType), "", false);

        //清除推送的绑定uid，使uid失效
        MSDKPush.unregisterPush("XG");
        openID = "";

    }

    /**
     * The last request kind passed to GetRelationShip: 0 for own info, 1 for friends.
     */
    private int infoType = 0;

    /**
     * Records the login type and starts login on its channel; any type other than LoginTypeQQ logs
     * in through WeChat. The result arrives in onLoginRetNotify.
     */
    public void OnLoginMethod(int channelType) {
        if(!isMsdkInitSucc){
            return;
        }
        showLog("OnLoginMethod", channelType + "");
        this.loginType = channelType;
        showLog("WGLoginCallBack", "channel:" + getChannel(this.loginType));
        isLogin = true;

        if (LoginTypeQQ == channelType){
            setMSDKSensitiveInfo();  //QQ登录前重新设置一次手机信息
        }
        MSDKLogin.login(getChannel(loginType), getLoginPermission(loginType), "", "{}");
    }

    /**
     * Unlike the other login starters, this does not check isMsdkInitSucc or set isLogin. Its
     * result is routed to handleAutoLoginResult when MSDK reports method 111.
     */
    public void OnAutoLoginMethod() {
        MSDKLogin.autoLogin();
    }

    /**
     * A stored WeChat login with retCode 0 leaves things as they are. WeChat with 1001 or 1002
     * logs in again on the stored channel, using the permission chosen by its channelID. Any other
     * failure, or a non-WeChat login, logs out and starts a fresh WeChat login. loginType is set
     * before OnLogout, so that logout targets the WeChat channel.
     */
    public void OnAutoLoginWeixin() {
        if(!isMsdkInitSucc){
            return;
        }
        MSDKLoginRet mMSDKLoginRet = MSDKLogin.getLoginRet();
        this.showLog("OnAutoLoginWeixin", mMSDKLoginRet.toString());
        if (ChannelWX.equals(mMSDKLoginRet.channel)) {
            if (mMSDKLoginRet.retCode != 0) {
                if (mMSDKLoginRet.retCode == 1002 || mMSDKLoginRet.retCode == 1001) {
                    MSDKLogin.login(mMSDKLoginRet.channel, getLoginPermission(mMSDKLoginRet.channelID), "", "{}");
                } else {
                    loginType = LoginTypeWeiXin;
                    isLogin = true;
                    OnLogout();
                    MSDKLogin.login(ChannelWX, getLoginPermission(loginType), "", "{}");
                }
            }
        } else {
            loginType = LoginTypeWeiXin;
            isLogin = true;
            OnLogout();
            MSDKLogin.login(ChannelWX, getLoginPermission(loginType), "", "{}");
        }
    }

    /**
     * Returns 1 and starts a WeChat login only when the stored login result has retCode 0,
     * whatever its channel; otherwise it returns 0 and does nothing.
     */
    public int WXAutoLogin() {
        if(!isMsdkInitSucc){
            return 0;
        }
        if (MSDKLogin.getLoginRet().retCode == 0) {
            MSDKLogin.login(ChannelWX, PermissionWX, "", "{}");
            return 1;
        }
        return 0;
    }

    // QQ会员开通/升级支付
    public void onQQMembership(String zoneID, String serviceCode, String serviceName, int serviceType) {
        // Sets the flag so the Midas result goes to onQQPayBack. The session fields use the
        // openid/kp_actoken pair only when loginType is QQ; any other type, WeChat included, gets
        // hy_gameid/wc_actoken.
        isQQVipPayFlag = true;
        final APMidasMonthRequest request = new APMidasMonthRequest();
        request.offerId = "YOUR_MIDAS_OFFER_ID";
        request.openId = openID;
        request.openKey = payToken;
        request.sessionId = loginType == LoginTypeQQ ? "openid" : "hy_gameid";
        request.sessionType = loginType == LoginTypeQQ ? "kp_actoken" : "wc_actoken";
        request.zoneId = zoneID;
        request.pf = pf;
        request.pfKey = pfKey;
        request.serviceCode = serviceCode;
        request.serviceName = serviceName;
        request.remark = "aid=mvip.youxi.inside.qjnn_YOUR_MIDAS_OFFER_ID";
        request.serviceType = serviceType;
        request.saveValue = "1";
        request.resId = com.alnelia.nuan3.core.R.drawable.c_jewel;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread with this activity as the callback, so the outcome arrives
                // in MidasPayCallBack or MidasPayNeedLogin.
                APMidasPayAPI.launchPay((Activity) context, request, ChannelHelper.this);
            }
        });
    }

    // 货币支付
    public void OnFeeMethod(final int num, String zoneID, final String productId) {
        // Buys num units of game currency. saveValue carries num as text (e.g. 60 gives "60"), and
        // isCanChange=false keeps the player from editing it. productId is kept for the success
        // callback. The request is built on the calling thread and launched on the UI thread.
        isQQVipPayFlag = false;
        final APMidasGameRequest request = new APMidasGameRequest();
        request.offerId = "YOUR_MIDAS_OFFER_ID";
        request.openId = openID;
        m_ProductId = productId;
        request.openKey = payToken;
        request.sessionId = loginType == LoginTypeQQ ? "openid" : "hy_gameid";
        request.sessionType = loginType == LoginTypeQQ ? "kp_actoken" : "wc_actoken";
        request.zoneId = zoneID;
        request.pf = pf;
        request.pfKey = pfKey;

        request.acctType = "common";

        // 货币数量
        request.saveValue = num + "";
        request.isCanChange = false;
        // 用于支付框显示的货币图片
        request.resId = com.alnelia.nuan3.core.R.drawable.c_jewel;
        request.extendInfo.isShowListOtherNum = false;
        request.extendInfo.unit = "个";
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // openKey and pfKey are printed as *** so the tokens stay out of the log.
                showLog("OnFeeMethod", "OnFeeMethod:===offerId:" + request.offerId
                        + " openId:" + request.openId + " openKey:***"
                        + " sessionId:" + request.sessionId + " sessionType:" + request.sessionType
                        + "\n zoneId:" + request.zoneId + "\n pf:" + request.pf + "\n pfKey:***"
                        + "\n acctType:" + request.acctType + "\n saveValue:" + request.saveValue
                        + "\n isCanChange:" + request.isCanChange + "\n resId:" + request.resId
                        + "\n extendInfo.unit:" + request.extendInfo.unit
                        + "\n extendInfo.isShowListOtherNum:" + request.extendInfo.isShowListOtherNum
                        + "\n extendInfo.isShowNum:" + request.extendInfo.isShowNum
                );
                APMidasPayAPI.launchPay((Activity) context, request, ChannelHelper.this);
            }
        });
    }

    /**
     * Launches a purchase against the goods offer id, with tokenType 1 and goodsTokenUrl in the
     * request; session fields follow the same QQ-or-other rule as the currency pay.
     */
    public void onGoodsPay(String zoneID, String goodsToken, String goodsTokenUrl) {
        isQQVipPayFlag = false;
        final APMidasGoodsRequest request = new APMidasGoodsRequest();
        request.offerId = "YOUR_MIDAS_GOODS_OFFER_ID";
        request.openId = openID;
        request.openKey = payToken;
        request.sessionId = loginType == LoginTypeQQ ? "openid" : "hy_gameid";
        request.sessionType = loginType == LoginTypeQQ ? "kp_actoken" : "wc_actoken";
        request.zoneId = zoneID;
        request.pf = pf;
        request.pfKey = pfKey;

        request.acctType = "common";
        request.tokenType = 1;
        request.goodsTokenUrl = goodsTokenUrl;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLog("onGoodsPay", "onGoodsPay:===offerId:" + request.offerId
                        + " openId:" + request.openId + " openKey:***"
                        + " sessionId:" + request.sessionId + " sessionType:" + request.sessionType
                        + "\n zoneId:" + request.zoneId + "\n pf:" + request.pf + "\n pfKey:***"
                        + "\n acctType:" + request.acctType + "\n tokenType:" + request.tokenType + "goodsToken***"
                        + "\n url:" + request.goodsTokenUrl
                );
                APMidasPayAPI.launchPay((Activity) context, request, ChannelHelper.this);
            }
        });
    }

    public static native void OnWakeWinxinCallBack(int wakeType, int errno);


    /**
     * These getters expose the pay fields stored at login; they return empty strings before the
     * first successful login.
     */
    public String getPf(){
        return pf;
    }

    public String getPfKey(){
        return pfKey;
    }

    public String getPayToken(){
        return payToken;
    }

    // 获取版本名
    @Override
    public String getVersionCode() {
        // Returns the package versionName, not the numeric code, or "1.0.0" when the lookup fails.
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    // 获取内部编码
    @Override
    public String getVersionBuild() {
        // Returns the numeric versionCode as text, e.g. 42 gives "42", or "1" when the lookup
        // fails.
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            return "1";
        }
    }


    /**
     * Opens vUrl in the MSDK web view on the UI thread; the call is ignored until MSDK init
     * succeeds.
     */
    @Override
    public void openWebview(final String vUrl) {
        if (!isMsdkInitSucc) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKWebView.openUrl(vUrl, 1, false, true, "", false);
            }
        });
    }

    // 使用系统默认浏览器打开
    @Override
    public void openWebviewOfDefault(final String vurl) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands the URL to whatever app handles ACTION_VIEW. A parse failure, or no app to
                // open it, is caught and ignored.
                try {
                    Uri uri = Uri.parse(vurl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e){

                }
            }
        });
    }

    /**
     * Unlike openWebview, this is not gated on MSDK init.
     */
    @Override
    public void openFullScreenWebViewWithJson(final String vUrl) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKTools.openPrajnaWebView(vUrl);
            }
        });
    }

    // 公告拉取入口
    public String tcNoticeData(String scene, int region){
        // Always returns an empty string. Notices arrive later in onLoadNoticeData and reach the
        // game through showNoticeNew, one call each, and the language is fixed to zh-CN.
        if(!isMsdkInitSucc){
            return "";
        }
        MSDKLog.d("tcNoticeData:", scene + "  " + region);
        MSDKNotice.loadNoticeData(scene, "zh-CN", region, "0", "");
        return "";
    }

    /**
     * Returns the activity stored by onCreate, or null if no ChannelHelper has been created yet.
     */
    public static Object getActivityContext() {
        return context;
    }

    public boolean isNoTouch = false;

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    @Override
    public void dispatchTouch(boolean isNoTouch) {
        this.isNoTouch = isNoTouch;
    }

    @Override
    public void showWebView(String url) {
        if (url.isEmpty()) {

        }
    }

    /**
     * Every activity result goes to MSDK after the base class handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        MSDKPlatform.onActivityResult(requestCode, resultCode, data);
        showLog("", "overrride onActivityResult:" + requestCode);
    }

    public void showNotice(int type, String message) {
        MSDKLog.d("showNotice", "showNotice  :" + type + ":" + message);
    }

    public static void screenShoot(final String screenPath) {
    }

    // 截图
    public static void savePic(int x, int y, int w, int h, String filePath, GL10 gl) {

        // Reads the region through SavePixels and writes it as a quality-100 JPEG to filePath; a
        // path that cannot be opened is printed and ignored. As with any glReadPixels call, the GL
        // context must be current on the calling thread.
        Bitmap bmp = SavePixels(x, y, w, h, gl);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 获取bmp
    public static Bitmap SavePixels(int x, int y, int w, int h, GL10 gl) {
        // glReadPixels reads rows 0 to y+h-1 starting at column x, so the buffer holds w*(y+h)
        // pixels and only rows y to y+h-1 are copied. For example, y=10, h=20 and w=100 reads 3000
        // pixels and keeps 2000.
        int b[] = new int[w * (y + h)];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                ib);

        for (int i = 0, k = 0; i < h; i++, k++) {
            // remember, that OpenGL bitmap is incompatible with
            // Android bitmap
            // and so, some correction need.
            for (int j = 0; j < w; j++) {
                // On a little-endian device each pixel reads as 0xAABBGGRR. Swapping the low and
                // third bytes gives Android's 0xAARRGGBB, so opaque red 0xFF0000FF becomes
                // 0xFFFF0000.
                int pix = b[(i + y) * w + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // Row k is stored at row h-k-1 because GL rows start at the bottom while Bitmap
                // rows start at the top.
                bt[(h - k - 1) * w + j] = pix1;
            }
        }
        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);

    }

    /**
     * Posts the text with code OK to myHandler, which builds the toast on the thread that created
     * the activity, so this may be called from any thread. A null tips shows "null".
     */
    @Override
    public void showToast(final String tips) {
        Message msg = new Message();
        msg.what = OK;
        Bundle bundle = new Bundle();
        bundle.putString("msg", tips + "");
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    @Deprecated
    public void WGUnbindQQGroup(String openId, String openKey) {
    }

    /**
     * areaID is written as a string into the extra JSON, e.g. 3 gives {"areaID":"3","type":"0"}.
     * The result comes back in onLoadGroupData as method 311.
     */
    public void WGCreateQQGroupV2(String guildId, String guildName, String zoneId, String roleId, String roleName, int areaID) {
        if(!isMsdkInitSucc){
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable(){
            public void run(){
                String jsonExtra = "{\"areaID\":\"" + areaID + "\",\"type\":\"0\"}";
                MSDKGroup.createGroup(guildId, guildName, roleName, zoneId, roleId, jsonExtra);
            }
        });
    }

    /**
     * The result comes back in onLoadGroupData as method 319 and reaches the OnQueryGroupInfoV2
     * callbacks.
     */
    public void WGQueryQQGroupInfoV2(String groupId) {
        if(!isMsdkInitSucc){
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable(){
            public void run(){
                MSDKGroup.getGroupRelation(groupId, "{}");
            }
        });
    }

    /**
     * areaId and partition are both quoted into the JSON, e.g. 3 and "p1" give
     * {"areaID":"3","partitionID":"p1","type":"0"}. The result returns as method 315.
     */
    public void WGJoinQQGroupV2(String guildId, String zoneId, String groupId, String roleId, String partition, int areaId) {
        if(!isMsdkInitSucc){
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable(){
            public void run(){
                String jsonExtra = "{\"areaID\":\"" + areaId + "\",\"partitionID\":\"" + partition + "\",\"type\":\"0\"}";
                MSDKGroup.joinGroup(guildId, zoneId, roleId, groupId, jsonExtra);
            }
        });
    }

    /**
     * The result returns in onLoadGroupData as method 316 and reaches the OnUnbindGroupV2
     * callbacks.
     */
    public void WGUnbindQQGroupV2(String guildId, String guildName, String zoneId, String roleId, int areaId) {
        if(!isMsdkInitSucc){
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable(){
            public void run(){
                String jsonExtra = "{\"areaID\":\"" + areaId + "\",\"type\":\"0\"}";
                MSDKGroup.unbindGroup(guildId, guildName, zoneId, roleId, jsonExtra);
            }
        });
    }


    /**
     * 0 queries the player's own info, handled by handleUserInfoResult. 1 queries friends on the
     * channel stored at the last login, which is empty before any login, with the result coming
     * back as method 213. Other values only record infoType.
     */
    public void GetRelationShip(int infoType) {
        if(!isMsdkInitSucc){
            return;
        }

        this.infoType = infoType;
        showLog("GetRelationShip", this.infoType + ":" + this.loginType);
        switch (infoType) {
            case 0:
                //获取信息
                MSDKLogin.queryUserInfo();
                break;
            case 1:
                // 获取关系链
                MSDKFriend.queryFriends(0, 99, false, this.channel, "", "{}");
                break;
        }
    }


    // 显示选择窗口
    @Override
    public void showPopWindow() {
        // Message 0 toggles the exit popup on the handler's thread: it is built when absent and
        // dismissed when already visible.
        myHandler.sendEmptyMessage(0);
    }


    /**
     * Built with the no-argument Handler, so it is bound to the looper of the thread that
     * constructs the activity. OK shows a toast, 0 toggles the exit popup, and 2 sends tssdk data
     * using the message's url and str extras.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OK:
                    Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                // The account popup is closed either way. A visible exit popup is dismissed and
                // set to null, which makes repeated showPopWindow calls alternate between open and
                // closed.
                case 0:
                    // 隐藏另外一个帐号登陆提示
                    if (popShowOtherAcount != null && popShowOtherAcount.isShowing()) {
                        popShowOtherAcount.dismiss();
                        popShowOtherAcount.setFocusable(false);
                    }

                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                        popWindow.setFocusable(false);
                        popWindow = null;
                        return;
                    }

                    // itemsOnClick handles this popup's buttons, and the popup is anchored to the
                    // focused view at the bottom center.
                    popWindow = new MyPopupWindow((Activity) context, itemsOnClick, "是否退出游戏?");

                    popWindow.showAtLocation(((Activity) context).getCurrentFocus(),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popWindow.setFocusable(true);
                    break;
                case 2:
                    sendTSSDKDataByNative(msg.getData().getString("url"), msg.getData().getString("str"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any button closes the exit popup, and btn_1 then ends the process. popWindow is not nulled
     * here, but the next showPopWindow sees that it is not showing and builds a new one.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {

            popWindow.dismiss();
            popWindow.setFocusable(false);
            switch (v.getId()) {
                case R.id.btn_1:
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    };

    public void wxRefreshToken() {
    }

    public void onQQLogin(String openKey, int areaId, String pf) {
    }

    public void onWeChatLogin(String openKey, int areaId, String pf){
    }

    /**
     * Reports a single key/value pair under the fixed event name WGReportEvent; any exception is
     * printed and dropped.
     */
    public static void reportEvent(String key, String content) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(key, content);
            MSDKReport.reportEvent("WGReportEvent", params, "", true, "{}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 only when the external storage state is exactly MEDIA_MOUNTED, and 0 for any other
     * state, read-only included.
     */
    @Override
    public int getStorageState() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return 1;
        } else {
            return 0;
        }
    }

    // 读取总内存（MB）
    @Override
    public int getTotalMemory() {
        // Parses the first line of /proc/meminfo, e.g. "MemTotal:  3849216 kB", to 3849216 kB,
        // then divides by 1024 to get 3759 MB. Any read or parse failure leaves 0, so 0 is
        // returned.
        int total = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            total = Integer.valueOf(br.readLine().split(":")[1].split("k")[0].trim());
            br.close();
        } catch (Exception e) {
        }
        return total / 1024;
    }

    // 按质量压缩图片，直到不超过maxSizeKb
    private byte[] compressImage(Bitmap bitmap, int quality, int maxSizeKb) {
        // Each step lowers quality by a tenth of the start value. Quality 80 tries 80, 80, 72, 64
        // down to 8 and stops once the output is at most maxSizeKb. Size is compared in whole KB,
        // so anything under (maxSizeKb+1)*1024 bytes passes, and the last attempt is returned even
        // if it is still larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        for (int q = quality; baos.toByteArray().length / 1024 > maxSizeKb && q > 0; q -= quality / 10) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
        }
        return baos.toByteArray();
    }

    // 中台charge参数
    private ArrayMap<String, String> generateMidasPayParams(boolean useGameOffer, MSDKLoginRet loginRet) throws JSONException {
        // Collects Midas and token fields from a login result into a map that onLoginSucess reads.
        // channel_info must hold access_token, and for QQ also pay_token, or a JSONException
        // propagates. refresh_token defaults to "".
        String openID = loginRet.openID;
        String token = loginRet.token;
        String accessToken;
        String refreshToken;
        String originalPayToken;
        String channelInfo = loginRet.toJSONObject().getString("channel_info");
        String sessionId;
        String sessionType;
        String areaID;

        JSONObject jsonChannel = new JSONObject(channelInfo);
        accessToken = jsonChannel.getString("access_token");
        refreshToken= jsonChannel.optString("refresh_token","");
        // QQ pays with the channel's pay_token; every other channel uses the MSDK token.
        originalPayToken = ChannelQQ.equals(loginRet.channel) ? jsonChannel.getString("pay_token") : loginRet.token;

        // The channel decides the session fields and areaID: QQ gives openid/kp_actoken/"2",
        // WeChat wechatid/wc_actoken/"1", Guest hy_gameid/st_dummy/"3", and any other channel
        // empty session strings with "1".
        if (ChannelQQ.equals(loginRet.channel)) {
            sessionId = "openid";
            sessionType = "kp_actoken";
            areaID = "2";
        } else if (ChannelWX.equals(loginRet.channel)) {
            sessionId = "wechatid";
            sessionType = "wc_actoken";
            areaID = "1";
        } else if (ChannelGuest.equals(loginRet.channel)) {
            sessionId = "hy_gameid";
            sessionType = "st_dummy";
            areaID = "3";
        } else {
            sessionId = "";
            sessionType = "";
            areaID = "1";
        }

        final String pf = loginRet.pf;
        final String pfKey = loginRet.pfKey;
        // onLoginSucess passes true, so the map it reads carries the currency offer id.
        final String offerId = useGameOffer ? "YOUR_MIDAS_OFFER_ID" : "YOUR_MIDAS_GOODS_OFFER_ID";

        ArrayMap<String, String> autoChargeParams = new ArrayMap<String, String>();
        autoChargeParams.put("MidasPayOpenID", openID);
        autoChargeParams.put("MidasPayPayToken", originalPayToken);
        autoChargeParams.put("MidasPaySessionID", sessionId);
        autoChargeParams.put("MidasPaySessionType", sessionType);
        autoChargeParams.put("MidasPayPf", pf);
        autoChargeParams.put("MidasPayPfKey", pfKey);
        autoChargeParams.put("MidasPayOfferID", offerId);
        autoChargeParams.put("token", token);
        autoChargeParams.put("accessToken", accessToken);
        autoChargeParams.put("refreshToken", refreshToken);
        autoChargeParams.put("areaID", areaID);
        return autoChargeParams;
    }

    /**
     * Logs every response field and then maps resultCode to the game's codes. isQQVipPayFlag
     * decides whether the code goes to onQQPayBack or to the currency and goods callbacks.
     */
    @Override
    public void MidasPayCallBack(APMidasResponse response) {
        showLog("MidasPayCallBack", "resultMsg======" + response.resultMsg);
        showLog("MidasPayCallBack", "realSaveNum======" + response.realSaveNum);
        showLog("MidasPayCallBack", "payChannel======" + response.payChannel);
        showLog("MidasPayCallBack", "payState======" + response.payState);
        showLog("MidasPayCallBack", "provideState======" + response.provideState);
        showLog("MidasPayCallBack", "resultCode======" + response.resultCode);
        showLog("MidasPayCallBack", "extendInfo======" + response.extendInfo);

        // 0 maps to 0 (success), 2 to 2 (cancel), -1 to 1 (failure), and any other code to 3
        // (busy). The Midas resultCode is still passed along as errorCode.
        switch (response.resultCode) {
            case 0:// 支付成功
            {
                if(isQQVipPayFlag){
                    onQQPayBack(0,"qq会员升级成功",response.resultMsg, response.resultCode);
                }else {
                    onPayBackSuccess(response.resultCode, "购买成功", m_ProductId,response.realSaveNum,response.payChannel,response.payState,response.provideState,response.extendInfo);
                }
            }
            break;
            case 2: {// 支付取消
                if(isQQVipPayFlag){
                    onQQPayBack(2,"用户取消qq会员升级",response.resultMsg, response.resultCode);
                }else {
                    onPayBackFailure(2, "用户取消支付", response.resultMsg, response.resultCode,response.extendInfo);
                }
            }
            break;
            case -1:// 支付失败
            {
                if(isQQVipPayFlag){
                    onQQPayBack(1,"qq会员升级失败",response.resultMsg, response.resultCode);
                }else {
                    onPayBackFailure(1, "支付失败", response.resultMsg, response.resultCode,response.extendInfo);
                }
            }
            break;
            default:
                if(isQQVipPayFlag){
                    onQQPayBack(3,"系统繁忙，请稍后再试",response.resultMsg, response.resultCode);
                }else {
                    onPayBackFailure(3, "系统繁忙，请稍后再试", response.resultMsg, response.resultCode,response.extendInfo);
                }
                break;
        }
    }


    /**
     * Reported as code -1 with errorCode -1; the non-membership path adds an empty extendInfo.
     */
    @Override
    public void MidasPayNeedLogin() {
        if(isQQVipPayFlag){
            onQQPayBack(-1,"请重新登录,再尝试支付","请重新登录,再尝试支付", -1);
        }else {
            onPayBackFailure(-1, "请重新登录,再尝试支付", "请重新登录,再尝试支付", -1,"");
        }
    }

    /*
        qq会员升级回调
            code:
            0：qq会员升级成功
            1：qq会员升级失败
            2：用户取消qq会员升级
            3：系统繁忙，请稍后再试
            -1：请重新登录,再尝试支付

            errorMsg带上腾讯业务返回的错误信息
            errorCode带上腾讯业务返回的错误码
     */
    public static native void onQQPayBack(int code , String msg, String errorMsg, int errorCode);


    /*
     支付回调 code：
     0：支付成功
     1：支付失败
     2：用户取消支付
     3：系统繁忙，请稍后再试
     -1：请重新登录,再尝试支付
     */

    public static native void onPayBackSuccess(int code,String message,String m_ProductId,int realSaveNum,int payChannel,int payState,int provideState,String extendInfo);

    public static native void onPayBackFailure(int code,String message,String errorMsg,int errorCode,String extendInfo);


    /**
     * onLoginSucess calls this with data "1001" and loginType set to MSDK's channelID.
     */
    public static native void OnLoginCallBackSuccess(String data, String openid, String token,
                                                     String accessToken, int loginType,String refreshToken, String userName);


    /**
     * handleLoginResult calls this with the raw MSDK retCode, including -999 after a guest reset.
     */
    public static native void OnLoginCallBackFailure(int errCode);


    // 是否有摄像头
    @Override
    public boolean checkCameraRear(){
        // True when the device reports any camera at all, since getNumberOfCameras counts both
        // front and back ones.
        return Camera.getNumberOfCameras()>0;
    }


    /**
     * Replaces mCascadeInfos with the parsed JSON array. Null or empty input keeps the previous
     * list, malformed JSON throws Gson's exception to the caller, and the text "null" sets the
     * list to null.
     */
    public void convertCascadeInfo(String info){
        if (TextUtils.isEmpty(info)){
            return;
        }
        Gson gson = new Gson();
        mCascadeInfos = gson.fromJson(info,new TypeToken<List<CascadeInfo>>(){}.getType());
    }

    /**
     * Receives the CameraYesClickListener request (code 200) along with any other request code,
     * and forwards every result to MSDK after the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getExternalSDDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public void setBgCameraConfig(int width, int height, int cameraId) {
        CameraPreview.SetCameraConfig(width, height, cameraId);
    }

    /**
     * Opening goes through the base class, while switching and stopping use this class's
     * mCameraPreview.
     */
    @Override
    public boolean openBgCamera()
    {
        return super.openBgCamera();
    }

    @Override
    public void switchBgCamera()
    {
        mCameraPreview.SwitchCamera();
    }

    @Override
    public void stopBgCamera()
    {
        mCameraPreview.CloseCamera();
    }


    public static native void showCombatDetectPreview();

    public static native void updateDetectedObjsInfo(String detectJson);


    /**
     * True from CascadeBegin until setCascadeResult delivers a result.
     */
    public boolean isDetectingObjects(){
        return isDetectingObjs;
    }

    public void CascadeBegin(){
        isDetectingObjs = true;
    }

    // opencv识别结果（json）
    public void setCascadeResult(String jsonDetectedInfo) {
        // The busy flag is cleared before the JSON goes to the native side, so CascadeBegin can
        // mark a new detection once this returns.
        showLog("setCascadeResult","final opecv json result:" + jsonDetectedInfo);
        this.isDetectingObjs = false;
        updateDetectedObjsInfo(jsonDetectedInfo);
    }

    public String getAvgColorJson(){
        return mAvgColorJson;
    }



    public static native String getTssdkURLcpp();

    /**
     * encode appends this after "strData=" and the caller's data.
     */
    public static native String getReqData();

    /**
     * encode uses this as its RC4 key.
     */
    public static native String getReqEncodeKey();
    
    public void enableOpenCVCam(String url){

    }

    public void openOpenCVCam(String url){
        
    }
    
    public static native String getMidasVersion();

    public static native void showNoticeWithLua(String content,String str1,String str2);


    public void onRecvDataWhichNeedSendToClientSdk(final byte[] byteNum, int command) {
    }

    /**
     * Only LoginTypeQQ (2) maps to QQ; 0, 1 and every other value map to WeChat.
     */
    private String getChannel(int loginType) {
        return loginType == LoginTypeQQ ? ChannelQQ : ChannelWX;
    }

    /**
     * Follows the same rule as getChannel: QQ gets "all", and everything else gets the WeChat
     * scopes.
     */
    private String getLoginPermission(int loginType) {
        return loginType == LoginTypeQQ ? PermissionQQ : PermissionWX;
    }

    public void shareToWeibo(String tips, String content) {

    }

    public void showJGLauncher(int id, int x, int y)
    {

    }

    public void hideJGLauncher()
    {

    }

    @Override
    public String getClientInfo(int type){
        return super.getClientInfo(type);
    }

    /**
     * handleNoticeDataResult calls this once for each notice.
     */
    public static native void showNoticeNew(String noticeID, String title, String content, int type, int beginTime, int endTime, String extraJson);

    /**
     * The template code picks the platform and game_tag. For example, 0 gives QQ with
     * MSG_HEART_SEND, 7 gives WeChat with MSG_SHARE_MOMENT_HIGH_SCORE, and an unknown code keeps
     * the previous m_Templatform with MSG_INVITE.
     */
    public void apiSendToGameFriend(final String user, final String title, final String desc, final String imagePath, int tempalteType, final String link, final String scene) {
        if(!isMsdkInitSucc){
            return;
        }

        MSDKFriendReqInfo info = new MSDKFriendReqInfo();
        info.user = user; // 对方的openid
        info.title = title; // 消息标题
        info.desc = desc; // 消息内容
        info.imagePath = imagePath;// 消息中的图片
        // Codes 1 and 3 leave this default in place.
        String gameTag = "MSG_FRIEND_EXCEED";

        switch (tempalteType) {
            case 0:
                m_Templatform = LoginTypeQQ;
                gameTag = "MSG_HEART_SEND";
                break;
            case 1:
                m_Templatform = LoginTypeQQ;
                break;
            case 2:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_HEART_SEND";
                break;
            case 3:
                m_Templatform = LoginTypeWeiXin;
                break;
            case 4:
                m_Templatform = LoginTypeQQ;
                gameTag = "MSG_INVITE";
                break;
            case 5:
                m_Templatform = LoginTypeQQ;
                gameTag = "MSG_SHARE_FRIEND_PVP";
                break;
            case 6:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_INVITE";
                break;
            case 7:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_SHARE_MOMENT_HIGH_SCORE";
                break;
            case 8:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_SHARE_MOMENT_BEST_SCORE";
                break;
            case 9:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_SHARE_MOMENT_CROWN";
                break;
            case 10:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_SHARE_FRIEND_HIGH_SCORE";
                break;
            case 11:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_SHARE_FRIEND_BEST_SCORE";
                break;
            case 12:
                m_Templatform = LoginTypeWeiXin;
                gameTag = "MSG_SHARE_FRIEND_CROWN";
                break;
            default:
                gameTag = "MSG_INVITE";
                break;
        }
        // Only QQ messages carry the link; for WeChat it is left unset.
        if (m_Templatform == LoginTypeQQ){
            info.link = link;
        }
        // The type is chosen after the switch, so it follows the resolved platform: 20003 for QQ
        // and 10003 otherwise.
        info.type = m_Templatform == LoginTypeQQ ? 20003 : 10003;

        // Built by concatenation, e.g. {"isFriendInGame":false,"game_tag":"MSG_INVITE"}.
        info.extraJson = "{" +
                "\"isFriendInGame\":false," +
                "\"game_tag\":\"" + gameTag + "\"" + "}";

        MSDKLog.d("apiSendToGameFriend", info.toString());

        String channelType = getChannel(m_Templatform);
        MSDKFriend.sendMessage(info, channelType);
    }

    /**
     * gameFriend 0 sends to QQ with targetUrl as the link, and 1 sends to WeChat without a link.
     * Any other value reuses the last m_Templatform. The type is 10003 in every case, and the log
     * line is written before the link is set.
     */
    public void apiWGSendToQQWX(int gameFriend, final String title, final String summary, final String targetUrl, final String imagePath) {
        if(!isMsdkInitSucc){
            return;
        }

        MSDKFriendReqInfo info = new MSDKFriendReqInfo();
        info.title = title;
        info.desc = summary;
        info.imagePath = imagePath;
        info.extraJson = "{" +
                "\"isFriendInGame\":false" + "}";
        info.type = 10003;
        MSDKLog.d("apiWGSendToQQWX", info.toString());

        // Only 0 and 1 are recognised; other values leave m_Templatform unchanged.
        switch (gameFriend) {
            case 0: // QQ
                m_Templatform = LoginTypeQQ;
                info.link = targetUrl;
                break;
            case 1: // WX
                m_Templatform = LoginTypeWeiXin;
                break;
        }
        String channelType = getChannel(m_Templatform);
        MSDKFriend.sendMessage(info, channelType);
    }

    /**
     * Returns 1 when the WeChat package is installed and 0 otherwise; apiIsQQInstalled does the
     * same check for the QQ package.
     */
    public int apiIsWXInstalled(){
        return MSDKTools.isAppInstalled("com.tencent.mm") ? 1 : 0;
    }

    public int apiIsQQInstalled(){
        return MSDKTools.isAppInstalled("com.tencent.mobileqq") ? 1 : 0;
    }

    /**
     * Returns MSDK's stored channelID, the same value onLoginSucess copies into loginType.
     */
    public int loginStatus(){
        return MSDKLogin.getLoginRet().channelID;
    }

    //分享图片
    public void share(int gameFriend, String filepath) {
        // Sends a screenshot to QQ or WeChat. Cases 0 and 2 send it as a message to QQ or WeChat,
        // cases 1 and 3 use share, and any other value copies the file but sends nothing.
        if(!isMsdkInitSucc){
            return;
        }

        // Copies the screenshot into the external cache first; on failure bitmapSaveToSd has
        // already shown a toast and nothing is sent.
        boolean result = bitmapSaveToSd(filepath);
        if (!result){
            return;
        }
        mTemplatType = gameFriend;
        // Must match the place bitmapSaveToSd writes: <external cache>/image/filepath.
        String path = context.getExternalCacheDir().getPath() + "/image/" + filepath;

        MSDKFriendReqInfo info = new MSDKFriendReqInfo();
        info.imagePath = path;
        info.type = 10002;
        info.extraJson = "{" +
                "\"isFriendInGame\":false," +
                "\"game_tag\":\"MSG_INVITE\"" + "}";

        MSDKLog.d("share", info.toString());

        // mTemplatType keeps the raw code, while m_Templatform gets the platform as a login type.
        switch (gameFriend) {
            case 0: // QQ
                m_Templatform = LoginTypeQQ;
                MSDKFriend.sendMessage(info, ChannelQQ);
                break;
            case 1: // QQ
                m_Templatform = LoginTypeQQ;
                MSDKFriend.share(info, ChannelQQ);
                break;
            case 2: // WX
                m_Templatform = LoginTypeWeiXin;
                MSDKFriend.sendMessage(info, ChannelWX);
                break;
            case 3: // WX
                m_Templatform = LoginTypeWeiXin;
                MSDKFriend.share(info, ChannelWX);
                break;
        }
    }

    public void WGSendToQQWithArk(String title, String desc, String targetUrl, String imagePath,
                                  String extraJson) {
    }

    /**
     * Built and sent on the UI thread: thumbUrl goes into thumbPath, videoUrl into link and
     * videoPath into mediaPath, with type 10005 over WeChat.
     */
    public void WGSendToWeixinWithVideo(final String title, final String desc, final String thumbUrl,
                                        final String videoUrl, final String videoPath, String var5,
                                        String var6, String var7) {
        if(!isMsdkInitSucc){
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKFriendReqInfo info = new MSDKFriendReqInfo();
                info.title = title;
                info.desc = desc;
                info.thumbPath = thumbUrl;
                info.link = videoUrl;
                info.mediaPath = videoPath;

                info.type = 10005;

                MSDKFriend.sendMessage(info, ChannelWX);
            }
        });
    }


    /**
     * Sends on the channel stored at the last successful login, which is empty before any login.
     * message becomes the title and desc the body.
     */
    public void WGAddGameFriendToQQ(final String openId, final String desc, String message) {
        if(!isMsdkInitSucc){
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKFriendReqInfo info = new MSDKFriendReqInfo();
                info.user = openId; // 对方的openid
                info.title = message; // 消息标题
                info.desc = desc; // 消息内容
                info.type = 10000;
                MSDKFriend.addFriend(info, channel);
            }
        });
    }

    /**
     * Decodes fileName from the cocos2d writable path and rewrites it as a quality-60 JPEG at
     * <external cache>/image/fileName, returning true on success. Without mounted external
     * storage, and on any failure, it shows a toast and returns false.
     */
    @Override
    public boolean bitmapSaveToSd(String fileName){
        // 拷贝截图到外部缓存目录
        String path = Cocos2dxHelper.getCocos2dxWritablePath() + "/" + fileName;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(path);

            Bitmap bitmap = null;
            try {
                FileInputStream is = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // 保存图片的文件夹名
                File file = new File(context.getExternalCacheDir().getPath(), "image");
                // A plain file named image is deleted so that a directory can be created in its
                // place.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                if (!file.exists()) {
                    file.mkdir();
                }
                // 图片存放路径
                File f2 = new File(file, fileName);
                // Jpg格式
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(f2);
                    // A file that cannot be decoded leaves bitmap null. The exception compress
                    // then throws is caught by the outer handler, so the method returns false with
                    // a toast.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.flush();
                    fos.close();

                    return true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showToast("没有找到截图");
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("没有找到截图");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("没有找到截图");
                return false;
            }
        } else {
            showToast("没有找到sd卡");
            return false;
        }
    }

    /**
     * Returns the decoded image, or null with a toast when the file cannot be opened. A file that
     * opens but does not decode returns null without a toast.
     */
    @Override
    public Bitmap getBitmap(String fileName){
        String path = Cocos2dxHelper.getCocos2dxWritablePath() + "/" + fileName;
        File f = new File(path);
        try {
            FileInputStream is = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            showToast("没有找到截图");
            return null;
        }
    }

    /**
     * Creates the progress dialog once and reuses it. Both this and dissDialog post to the UI
     * thread, so either may be called from any thread.
     */
    @Override
    public void showDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null)
                {
                    mDialog = BaseProgressDialog.onCreateDialog(context, "");
                }
                mDialog.show();
            }
        });
    }

    /**
     * Cancels the dialog rather than dismissing it; a call before any showDialog does nothing.
     */
    @Override
    public void dissDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null)
                {
                    mDialog.cancel();
                }
            }
        });
    }

    @Deprecated
    public void WGBindQQGroup(String groupKey, String openId, String openKey, String zoneId) {
    }

    public void WGCheckNeedUpdate(int type) {
    }

    public String WGGetPlatformAPPVersion(int platform) {
        return "";
    }

    @Deprecated
    public void WGJoinQQGroup(String groupKey) {
    }

    @Deprecated
    public void WGQueryQQGroupKey(String groupOpenId) {
    }


    /**
     * 查询对应群的群key
     */
    public static native void OnQueryQQGroupKeyCallBack(int retcode, String groupkey);


    @Deprecated
    public void WGQueryQQGroupInfo(String groupCode, String groupOpenId) {
    }

    /**
     * 好友信息（json）
     */
    public static native void setRelationShip(String result);

    /**
     * 分享回调
     */
    //retCode 0：成功 1：失败 3：其他错误
    //str 回调信息
    //type 渠道
    //channelRetCode 第三方返回码
    public static native void OnMsdkShareCallBack(int retCode, String str, int type, int channelRetCode);

    public static native void OnNoWechatCallBack();

    public static native void OnSinaWeiboCallback(int retCode, String msg);

    /**
     * 群信息查询回调
     */
    public static native void OnQueryGroupInfoV2SuccessCallBack(String groupID, String groupName, String status);

    public static native void OnQueryGroupInfoV2FailedCallBack(int retCode, int type);

    /**
     * 创建/绑定群回调
     */
    public static native void OnBindGroupV2CallBack(String groupID, String groupName, String status);

    public static native void OnBindGroupV2FailedCallBack(int retCode, int type);

    // 加入qq群的回调
    public static native void OnJoinQQGroupV2CallBack(String groupID, String groupName, String status);

    public static native void OnJoinQQGroupV2FailedCallBack(int retCode, int type);

    /**
     * 解绑群回调
     */
    public static native void OnUnbindGroupV2CallBack(String groupID, String groupName, String status);

    public static native void OnUnbindGroupV2FailedCallBack(int retCode, int type);

    public static native void OnQueryGroupInfoSuccessCallBack(String str0, String str1, String str2);

    public static native void OnQueryGroupInfoFailureCallBack(int retCode);

    public static native void onBindGroupCallBack(int retCode);

    public static native void OnUnbindGroupCallBack(int retCode);

    public static native void hideLoading();

    public static native void loginFromWxGameCenter(int retCode, String extraInfo);

    public static native void OnAutoLoginCallBackFailed();

    /**
     * Called with 1 when the player picks the switch button in the account-mismatch popup.
     */
    public static native void tcDifferentAccount(int value);
    /**
     * onLoginSucess calls this with the MSDK token after every successful login, whatever the
     * channel.
     */
    public static native void wxRefreshTokenSucc(String token);
    public static native void qqRefreshTokenSucc(String openId, String accessToken);

    // 拉起的账号与本地账号不一致时，弹窗选择
    public void showPopChooseAcount(int type){
        // type is only logged, and the popup text does not depend on it. On the UI thread both
        // popups are closed, then a new mismatch popup offers two choices. btn_1 keeps the account
        // and just closes it; btn_2 calls tcDifferentAccount(1) and closes it.
        Log.e(TAG, "showPopChooseAcount: " + type);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow.setFocusable(false);
                }

                // 隐藏另外一个帐号登陆提示
                if (popShowOtherAcount != null && popShowOtherAcount.isShowing()) {
                    popShowOtherAcount.dismiss();
                    popShowOtherAcount.setFocusable(false);
                }
                // A new popup replaces the field each time, so the click handler always closes the
                // latest one.
                popShowOtherAcount = new MyPopupWindow(((Activity) context), new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_1:
                                if (popShowOtherAcount != null) {
                                    popShowOtherAcount.dismiss();
                                    popShowOtherAcount.setFocusable(false);
                                }
                                break;
                            case R.id.btn_2:
                                tcDifferentAccount(1);
                                if (popShowOtherAcount != null) {
                                    popShowOtherAcount.dismiss();
                                    popShowOtherAcount.setFocusable(false);
                                }
                                showLog("tcDifferentAccount", "tcDifferentAccount=1===");
                                break;
                        }
                    }
                }, "你当前拉起的账号与本地账号不一致，请选择哪个账号登陆?");

                //先设置好各个按钮和内容
                popShowOtherAcount.setButton1Text("不切换");
                popShowOtherAcount.setButton2Text("切换账号");

                popShowOtherAcount.showAtLocation(((Activity) context).getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popShowOtherAcount.setFocusable(false);
            }
        });
    }

    /**
     * handleWakeUpnResult reads this value and is_inlogin to decide whether to show the account
     * popup.
     */
    public void setEntergame(int value) {
        this.enter_game = value;
    }

    public void setIsInLogin(int value){
        this.is_inlogin = value;
    }

    @Override
    public void onBaseRetNotify(MSDKRet baseRet) {
        // Only method 119 is handled, as a wake-up, and its JSON errors are printed; every other
        // notice is only logged.
        MSDKLog.d("onBaseRetNotify result", baseRet.toString());
        // 唤醒通知
        if (119 == baseRet.methodNameID) {
            try {
                handleWakeUpnResult(baseRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads params from the result's extraJson, and a missing params key throws to
     * onBaseRetNotify. A launchfrom key marks a QQ wake, _wxobject_message_ext marks WeChat, and
     * anything else defaults to QQ. Code 1012 then starts a login on that channel, and 1013
     * reports the wake and may show the account popup.
     */
    private void handleWakeUpnResult(MSDKRet baseRet) throws JSONException {
        MSDKLog.d("handleWakeUpnResult:", baseRet.toString());
        if (baseRet == null || !baseRet.toJSONObject().has("extraJson")) {
            MSDKLog.d("handleWakeUpnResult err:", "baseRet or extraJson not exsist");
            return;
        }
        String jsonString = baseRet.toJSONObject().getString("extraJson");
        JSONObject json = new JSONObject(jsonString);
        JSONObject jsonParams = new JSONObject(json.getString("params"));
        final int channel;
        String extraInfo = "";
        // The key's value becomes extraInfo; with neither key, extraInfo stays "".
        if (jsonParams.has("launchfrom")) {
            extraInfo = jsonParams.getString("launchfrom");
            channel = LoginTypeQQ;
        }else if (jsonParams.has("_wxobject_message_ext")) {
            extraInfo = jsonParams.getString("_wxobject_message_ext");
            channel = LoginTypeWeiXin;
        }else {
            channel = LoginTypeQQ;

        }

        // Every wake that gets this far is reported with its raw retCode before the code is
        // checked.
        loginFromWxGameCenter(baseRet.retCode,extraInfo);
        MSDKLog.d("handleWakeUpnResult channel:", channel + ":" + extraInfo + ":" + is_inlogin + ":" + enter_game);
        switch (baseRet.retCode) {
            case 1012:
                OnLoginMethod(channel);
                break;
            case 1013:
                OnWakeWinxinCallBack(channel, 1);
                // The condition reduces to enter_game != 0 || is_inlogin != 0. The popup shows in
                // game (1, any) or on the login screen (0, 1), but not for (0, 0).
                if ((enter_game == 0 && is_inlogin != 0) || (enter_game != 0)) {
                    showPopChooseAcount(channel);
                }
                break;
        }
    }


    /**
     * Routes by methodNameID: 111 goes to the auto-login handler, 116 to the user-info handler,
     * and everything else, 112 included, to the normal login handler. Handler exceptions, such as
     * missing channel_info fields, are printed and send no failure callback.
     */
    @Override
    public void onLoginRetNotify(MSDKLoginRet loginRet) {
        MSDKLog.d("onLoginRetNotify result", loginRet.toString());
        try {
            switch (loginRet.methodNameID) {
                case 111: // 自动登录
                    handleAutoLoginResult(loginRet);
                    break;
                case 116: // 查询用户信息
                    handleUserInfoResult(loginRet);
                    break;
                case 112:
                default:
                    handleLoginResult(loginRet);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the login user in a one-element Friend list and serializes it without HTML escaping,
     * so characters like < and & stay literal. getBytes and new String(..., "UTF-8") give back the
     * same text under Android's default UTF-8 charset.
     */
    private String getUserInfo(MSDKLoginRet loginRet) throws UnsupportedEncodingException {
        List<Friend> list = new ArrayList<Friend>();
        list.add(new Friend(loginRet.userName, loginRet.openID,
                String.valueOf(loginRet.gender), loginRet.pictureUrl));

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return new String(gson.toJson(list).getBytes(), "UTF-8");
    }

    /**
     * Only a success reaches setRelationShip; unlike handleQueryFriendResult, a failure sends
     * nothing.
     */
    private void handleUserInfoResult(MSDKLoginRet loginRet) throws UnsupportedEncodingException {
        // 获取用户信息的回调
        showLog("handleUserInfoResult", loginRet.toString());
        if (loginRet.retCode == 0) {
            String userInfo = getUserInfo(loginRet);
            setRelationShip(userInfo);
        }
    }

    private void handleAutoLoginResult(MSDKLoginRet loginRet) throws JSONException, UnsupportedEncodingException {
        // 自动登陆的回调
        showLog("handleAutoLoginResult", loginRet.toString());
        switch (loginRet.retCode) {
            case 0:
                MSDKLog.d("登录成功", loginRet.toString());
            // There is no break after case 0, so a success falls through into this case and also
            // reaches onLoginSucess. Any other code calls OnAutoLoginCallBackFailed without
            // passing the code.
            case 1014:
                MSDKLog.d("异账号：通过URL将票据刷新", loginRet.toString());
                onLoginSucess(loginRet);
                break;
            default:
                MSDKLog.d("登录通知（未知消息）", loginRet.toString());
                OnAutoLoginCallBackFailed();
                break;
        }
    }

    private void handleLoginResult(MSDKLoginRet loginRet) throws JSONException, UnsupportedEncodingException {
        showLog("handleLoginResult", loginRet.toString());
        switch (loginRet.retCode) {
            case 0:
                MSDKLog.d("登录成功", loginRet.toString());
            case 1014:
                MSDKLog.d("异账号：通过URL将票据刷新", loginRet.toString());
                onLoginSucess(loginRet);
                break;
            // -999 resets the guest account and then falls through to default, so it is still
            // reported as a failure with code -999.
            case -999: {
                MSDKLogin.resetGuest();
            }
            default:
                MSDKLog.d("登录通知（未知消息）", loginRet.toString());
                OnLoginCallBackFailure(loginRet.retCode);
                break;
        }
    }

    // 登陆成功后的处理
    private void onLoginSucess(MSDKLoginRet loginRet) throws JSONException, UnsupportedEncodingException {
        // Copies the channel and pay fields from the login result into this object and registers
        // XG push for the openID. It then reports the login to native and initializes Midas with a
        // request built from the same fields. The pay methods read pf, pfKey, payToken and openID,
        // so they only work after this has run.
        String userInfo = getUserInfo(loginRet);
        // getChannel treats this channelID as QQ only when it equals LoginTypeQQ, so later logout
        // and pay session fields follow that value.
        this.loginType = loginRet.channelID;
        this.channel = loginRet.channel;

        ArrayMap<String, String> autoChargeParams = generateMidasPayParams(true, loginRet);

        this.pf = autoChargeParams.get("MidasPayPf");
        this.pfKey = autoChargeParams.get("MidasPayPfKey");
        this.payToken = autoChargeParams.get("MidasPayPayToken");
        this.openID = autoChargeParams.get("MidasPayOpenID");
        String token = autoChargeParams.get("token");
        String accessToken = autoChargeParams.get("accessToken");
        String refreshToken = autoChargeParams.get("refreshToken");

        // A push registration failure is printed and does not stop the login.
        try {
            MSDKPush.registerPush("XG", openID);
        } catch (Exception e) {
            e.printStackTrace();

        }

        OnLoginCallBackSuccess("1001", this.openID, token, accessToken, this.loginType, refreshToken, loginRet.userName);

        setRelationShip(userInfo);
        wxRefreshTokenSucc(token);

        final APMidasGameRequest request = new APMidasGameRequest();
        request.offerId = autoChargeParams.get("MidasPayOfferID");
        request.openId = this.openID;
        request.openKey = payToken;
        request.sessionId = autoChargeParams.get("MidasPaySessionID");
        request.sessionType = autoChargeParams.get("MidasPaySessionType");
        request.pf = this.pf;
        request.pfKey = this.pfKey;

        // A native version string of exactly "test" switches Midas to the test environment with
        // logging; anything else uses release without logging.
        final String midasVersion = getMidasVersion();
        showLog("onLoginSucess check midas version", midasVersion);
        if (midasVersion.equals("test")) {
            showLog("OnLoginNotify check midas version = test: version = ", midasVersion);
            env = "test";
            APMidasPayAPI.setEnv("test");
            APMidasPayAPI.setLogEnable(true);
        } else {
            env = "release";
            APMidasPayAPI.setEnv("release");
            APMidasPayAPI.setLogEnable(false);
        }

        // Runs on every successful login, so Midas picks up the latest session fields.
        APMidasPayAPI.init((Activity) context, request);
    }

    /**
     * A nonzero retCode leaves isMsdkInitSucc false and the guarded methods do nothing; a later
     * notice with 0 turns them on.
     */
    @Override
    public void onInitCompleteNotify(MSDKRet msdkRet) {
        MSDKLog.d("onInitCompleteNotify result", msdkRet.toString());
        isMsdkInitSucc = msdkRet.retCode == 0;
    }
    /**
     * Methods 211 and 212 are treated as friend message and share results and sent to the game;
     * other methods are only logged.
     */
    @Override
    public void onDeliverMessageNotify(MSDKRet msdkRet) {
        MSDKLog.d("onDeliverMessageNotify result", msdkRet.toString());
        if (212 == msdkRet.methodNameID ||
                211 == msdkRet.methodNameID) {
            try {
                handleShareFriendResult(msdkRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns MSDK retCodes into typeShare and reports the channel from getChannelFromMSDKRet
     * together with the raw code.
     */
    private void handleShareFriendResult(MSDKRet msdkRet) throws JSONException {
        int typeShare;
        int shareChannel = getChannelFromMSDKRet(msdkRet);
        String shareMsg;

        // 0 is success (0); 2, 4, 10, 15 and 26 are known failures (1); any other code gives 3
        // with the code in the message, e.g. 7 gives "分享失败 - 7".
        switch (msdkRet.retCode) {
            case 0:
                typeShare = 0;
                shareMsg = "分享成功";
                break;
            case 2:
                shareMsg = "玩家取消操作";
                typeShare = 1;
                break;
            case 4:
                shareMsg = "分享失败";
                typeShare = 1;
                break;
            case 10:
                shareMsg = "登录失败";
                typeShare = 1;
                break;
            case 15:
                shareMsg = "未安装对应APP";
                typeShare = 1;
                break;
            case 26:
                shareMsg = "APP拒绝";
                typeShare = 1;
                break;
            default:
                shareMsg = String.format("分享失败 - %d", msdkRet.retCode);
                typeShare = 3;
                break;
        }
        OnMsdkShareCallBack(typeShare, shareMsg, shareChannel, msdkRet.retCode);
    }


    /**
     * Missing extraJson falls back to the current loginType. A launchfrom key means QQ,
     * _wxobject_message_ext means WeChat, and any other JSON gives 0. These keys are looked for at
     * the top level of extraJson, unlike handleWakeUpnResult, which looks inside params.
     */
    private int getChannelFromMSDKRet(MSDKRet msdkRet) throws JSONException{
        if (msdkRet == null || !msdkRet.toJSONObject().has("extraJson")) {
            MSDKLog.d("getChannelFromMSDKRet:", "baseRet or extraJson not exsist");
            return this.loginType;
        }
        String jsonString = msdkRet.toJSONObject().getString("extraJson");
        JSONObject json = new JSONObject(jsonString);

        if(json.has("launchfrom")) {
            return LoginTypeQQ;
        }else if (json.has("_wxobject_message_ext")){
            return LoginTypeWeiXin;
        }else {
            return 0;
        }
    }

    /**
     * Only method 213, the friend query started by GetRelationShip, is converted; other friend
     * notices are only logged.
     */
    @Override
    public void onQueryFriendNotify(MSDKFriendRet msdkFriendRet) {
        MSDKLog.d("onQueryFriendNotify result", msdkFriendRet.toString());
        if (msdkFriendRet.methodNameID == 213) {
            try {
                handleQueryFriendResult(msdkFriendRet);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each friend becomes a Friend entry with gender as text, and the list is serialized the same
     * way as getUserInfo.
     */
    private void handleQueryFriendResult(MSDKFriendRet msdkFriendRet) throws UnsupportedEncodingException {
        String friend = "";
        if (msdkFriendRet.retCode == 0) {
            List<Friend> list = new ArrayList<Friend>();
            for (int i = 0; i < msdkFriendRet.friendInfoList.size(); i++) {
                list.add(new Friend(msdkFriendRet.friendInfoList.get(i).userName,
                        msdkFriendRet.friendInfoList.get(i).openid,
                        msdkFriendRet.friendInfoList.get(i).gender + "",
                        msdkFriendRet.friendInfoList.get(i).pictureUrl));
            }
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            friend = new String(gson.toJson(list).getBytes(), "UTF-8");
            showLog("OnRelationNotify", friend);
        }
        // Called on success with the JSON array, possibly "[]", and on failure with "", so each
        // handled query produces one callback.
        setRelationShip(friend);
    }

    /**
     * Takes the id and name of the first group only, or empty strings when the list is empty, and
     * passes them to the per-method handlers.
     */
    @Override
    public void onLoadGroupData(MSDKGroupRet msdkGroupRet) {
        String groupID = "";
        String groupName = "";
        if (msdkGroupRet.groupInfo.size() > 0) {
            groupID = msdkGroupRet.groupInfo.get(0).groupID;
            groupName = msdkGroupRet.groupInfo.get(0).groupName;
        } else {
            MSDKLog.d("onLoadGroupData no groupInfo list", msdkGroupRet.toString());
        }
        // Creating (311) and binding (312) both end in the OnBindGroupV2 callbacks. Join (315),
        // unbind (316) and relation query (319) have their own callbacks, other methods are only
        // logged, and every failure callback passes type 0.
        switch (msdkGroupRet.methodNameID) {
            case 311: // 创建群
                MSDKLog.d("handleGroupResult MSDK_GROUP_CREATE", msdkGroupRet.toString());
                handleCreateGroupResult(groupID, groupName, msdkGroupRet);
                break;
            case 312: // 绑定群
                MSDKLog.d("handleGroupResult MSDK_GROUP_GET_GROUP_LIST", msdkGroupRet.toString());
                handleBindGroupResult(groupID, groupName, msdkGroupRet);
                break;
            case 313:
                MSDKLog.d("handleGroupResult MSDK_GROUP_GET_GROUP_LIST", msdkGroupRet.toString());
                break;
            case 314:
                MSDKLog.d("handleGroupResult MSDK_GROUP_GET_GROUP_STATE", msdkGroupRet.toString());
                break;
            case 315: // 加群
                MSDKLog.d("handleGroupResult MSDK_GROUP_JOIN", msdkGroupRet.toString());
                handleJoinGroupResult(groupID, groupName, msdkGroupRet);
                break;
            case 316: // 解绑群
                MSDKLog.d("handleGroupResult MSDK_GROUP_UNBIND", msdkGroupRet.toString());
                handleUnbindGroupResult(groupID, groupName, msdkGroupRet);
                break;
            case 317:
                MSDKLog.d("handleGroupResult MSDK_GROUP_REMIND_TO_BIND", msdkGroupRet.toString());
                break;
            case 318:
                MSDKLog.d("handleGroupResult MSDK_GROUP_SEND_GROUP_MESSAGE", msdkGroupRet.toString());
                break;
            case 319: // 查询群关系
                MSDKLog.d("handleGroupResult MSDK_GROUP_GET_GROUP_RELATION", msdkGroupRet.toString());
                handleGetGroupRelationResult(groupID, groupName, msdkGroupRet);
                break;
            default:
                break;
        }
    }

    private void handleUnbindGroupResult(String groupID, String groupName, MSDKGroupRet msdkGroupRet) {
        if (msdkGroupRet.retCode != 0) {
            OnUnbindGroupV2FailedCallBack(msdkGroupRet.retCode, 0);
        } else {
            OnUnbindGroupV2CallBack(groupID, groupName, String.valueOf(msdkGroupRet.status));
        }
    }


    private void handleJoinGroupResult(String groupID, String groupName, MSDKGroupRet msdkGroupRet) {
        if (msdkGroupRet.retCode != 0) {
            OnJoinQQGroupV2FailedCallBack(msdkGroupRet.retCode, 0);
        } else {
            OnJoinQQGroupV2CallBack(groupID, groupName, String.valueOf(msdkGroupRet.status));
        }
    }

    private void handleGetGroupRelationResult(String groupID, String groupName, MSDKGroupRet msdkGroupRet) {
        if (msdkGroupRet.retCode != 0) {
            OnQueryGroupInfoV2FailedCallBack(msdkGroupRet.retCode, 0);
        } else {
            OnQueryGroupInfoV2SuccessCallBack(groupID, groupName, String.valueOf(msdkGroupRet.status));
        }
    }

    private void handleBindGroupResult(String groupID, String groupName, MSDKGroupRet msdkGroupRet) {
        if (msdkGroupRet.retCode != 0) {
            OnBindGroupV2FailedCallBack(msdkGroupRet.retCode, 0);
        } else {
            OnBindGroupV2CallBack(groupID, groupName, String.valueOf(msdkGroupRet.status));
        }
    }

    /**
     * Takes the same success and failure callbacks as binding, with the branches written in the
     * opposite order.
     */
    private void handleCreateGroupResult(String groupID, String groupName, MSDKGroupRet msdkGroupRet) {
        if (msdkGroupRet.retCode == 0) {
            OnBindGroupV2CallBack(groupID, groupName, String.valueOf(msdkGroupRet.status));
        } else {
            OnBindGroupV2FailedCallBack(msdkGroupRet.retCode, 0);
        }
    }

    @Override
    public void onPushOptNotify(MSDKRet msdkRet) {
        MSDKLog.d("onPushOptNotify:", msdkRet.toString());

    }

    @Override
    public void onPushRetNotify(MSDKPushRet msdkPushRet) {
        MSDKLog.d("onPushRetNotify:", msdkPushRet.toString());

    }

    @Override
    public void onWebViewOptNotify(MSDKWebViewRet msdkWebViewRet) {
        MSDKLog.d("onWebViewOptNotify result", msdkWebViewRet.toString());
    }

    @Override
    public void onLoadNoticeData(MSDKNoticeRet msdkNoticeRet) {
        MSDKLog.d("onLoadNoticeData result", msdkNoticeRet.toString());
        handleNoticeDataResult(msdkNoticeRet);
    }

    /**
     * Each notice goes to native separately in list order; noticeID is converted to a string, and
     * type, times and extraJson are passed through as given.
     */
    private void handleNoticeDataResult(MSDKNoticeRet msdkNoticeRet) {
        for (MSDKNoticeInfo noticeInfo : msdkNoticeRet.noticeInfoList) {
            String id = String.valueOf(noticeInfo.noticeID);
            String title = noticeInfo.textInfo.noticeTitle;
            String content = noticeInfo.textInfo.noticeContent;
            int type = noticeInfo.noticeType;
            int begin = noticeInfo.beginTime;
            int end = noticeInfo.endTime;
            String json = noticeInfo.extraJson;

            showNoticeNew(id, title, content, type, begin, end, json);
        }
    }
}

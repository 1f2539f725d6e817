/*
 * Activity that receives intents from the WeChat app, passes them to the shared IWXAPI, and relays
 * each request or response to every handler in the static mWeChatMessagesQueue. initialWXEnv
 * lazily creates the API from the configured app id, and onCreate calls it before handling the
 * launch intent. After a request, a wakeup intent, tagged with the openid when one is present,
 * goes to IT.goBackToMainActivity; after a response, the current activity is cleared and this one
 * finishes.
 */
package com.tencent.gcloud.itop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.gcloud.itop.tools.NDKHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {
    public static final String CHANNEL = "WeChat";
    public static final int CHANNEL_ID = 1;
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID";
    public static final int WECHAT_FRIEND_CALLBACK = 2;
    public static final int WECHAT_GROUP_CALLBACK = 1;
    public static final int WECHAT_LOGIN_CALLBACK = 3;
    /**
     * Created once by initialWXEnv and then reused; it stays null while no app id is configured.
     */
    public static IWXAPI mWXApi;
    /**
     * Static registry shared by every instance; each entry receives onReq and onResp.
     */
    public static SparseArray<IWXAPIEventHandler> mWeChatMessagesQueue = new SparseArray<>();

    @Override
    public void onReq(BaseReq req) {
        ITOPLog.d("onReq queue.size = " + mWeChatMessagesQueue.size());
        for (int i = 0; i < mWeChatMessagesQueue.size(); i++) {
            IWXAPIEventHandler handler = mWeChatMessagesQueue.valueAt(i);
            if (handler != null) {
                handler.onReq(req);
            }
        }
        // Runs only after every handler has seen the request.
        IT.goBackToMainActivity(this, getWakeupIntent(req));
    }

    public void onResp(final BaseResp resp) {
        ITOPLog.d("onResp queue.size = " + mWeChatMessagesQueue.size());
        // Cleared before dispatch, undoing the setActivityCur(this) made in onCreate.
        ITOPPlatform.setActivityCur(null);
        for (int i = 0; i < mWeChatMessagesQueue.size(); i++) {
            IWXAPIEventHandler handler = mWeChatMessagesQueue.valueAt(i);
            if (handler != null) {
                handler.onResp(resp);
            }
        }
        if (!isFinishing()) {
            finish();
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this as the current activity until onResp or onDestroy clears it.
        ITOPPlatform.setActivityCur(this);
        NDKHelper.loadSO();
        ITOPLog.d("wechat client execute success ...");
        // Passing this activity means initialWXEnv never needs the ITOPPlatform fallback here.
        initialWXEnv(this);
        // Without an app id there is no API to hand the intent to, so it goes back unchanged.
        if (mWXApi == null) {
            IT.goBackToMainActivity(this, getIntent());
            return;
        }
        String wx_id = IT.getConfig(WECHAT_APP_ID, "");
        // On registration failure the error is logged and the activity finishes unless it is
        // already finishing.
        if (!mWXApi.registerApp(wx_id) && !isFinishing()) {
            ITOPLog.e("register wechat error , current app id is " + wx_id);
            finish();
        }
        // When handleIntent returns false, the intent is handed back exactly as received.
        if (!mWXApi.handleIntent(getIntent(), this)) {
            IT.goBackToMainActivity(this, getIntent());
        }
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        ITOPLog.d("wechat client execute success ...");
        // setIntent comes first so getWakeupIntent, reached through onReq, reads this new intent.
        setIntent(intent);
        if (!mWXApi.handleIntent(intent, this)) {
            IT.goBackToMainActivity(this, intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ITOPLog.d("onConfigurationChanged");
    }

    /**
     * The fallback to ITOPPlatform.getActivity() lets callers pass null; with neither activity
     * nothing is created.
     */
    public static void initialWXEnv(Activity activity) {
        Activity iTopActivity = activity;
        if (iTopActivity == null) {
            iTopActivity = ITOPPlatform.getActivity();
        }
        if (iTopActivity == null) {
            ITOPLog.e("Must execute ITOPPlatform.initialize() first !!!");
            return;
        }
        // Only the first call with an app id creates the API; an empty id leaves it null, so a
        // later call can still create it.
        if (mWXApi == null) {
            Context context = iTopActivity.getApplicationContext();
            String wx_id = IT.getConfig(WECHAT_APP_ID, "");
            if (IT.isNonEmpty(wx_id)) {
                mWXApi = WXAPIFactory.createWXAPI(context, wx_id);
            } else {
                ITOPLog.d("make sure 'WECHAT_APP_ID' have included in assets/ITOPConfig.ini");
            }
            ITOPLog.d("[ WeChat initialize success with sdk version android 5.0.8 ] ");
        }
    }

    /**
     * Adds extras to the activity's own intent and returns that same object.
     */
    private Intent getWakeupIntent(BaseReq req) {
        String openid = "";
        Intent intent = getIntent();
        // Other request types keep the empty openid, so they get THIRD_REQ_RESULT -1 and no openid
        // or platform extras.
        if (req instanceof ShowMessageFromWX.Req) {
            openid = ((ShowMessageFromWX.Req) req).openId;
        } else if (req instanceof LaunchFromWX.Req) {
            openid = ((LaunchFromWX.Req) req).openId;
        }
        int thirdReqResult = -1;
        if (IT.isNonEmpty(openid)) {
            // 0 marks a request that came with a non-empty openid.
            thirdReqResult = 0;
            intent.putExtra("openid", req.openId);
            intent.putExtra("platform", "WeChat");
        }
        intent.putExtra("THIRD_REQ_RESULT", thirdReqResult);
        return intent;
    }

    protected void onDestroy() {
        super.onDestroy();
        ITOPPlatform.setActivityCur(null);
    }
}

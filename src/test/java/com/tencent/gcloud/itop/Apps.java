/*
 * Plays the QQ and WeChat apps inside Robolectric so the plug-ins' login, share, friend and group
 * flows can be answered from tests, and records the results the SDK observers deliver. reset
 * clears plug-in statics by reflection. host registers one Recorder as the login, friend and group
 * observer and starts a Host. Tests then install an app, trigger a plug-in, and answer with
 * answerQQ, reply or request. QQ answers go back as activity results, while WeChat answers are
 * bundles delivered by building the entry activity with a checksummed intent; both paths end in
 * last(). RETS and WECHAT_QUERIES are static and shared across tests, so each test should begin
 * with reset or host.
 */
package com.tencent.gcloud.itop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.MSDKRet;
import com.itop.gcloud.msdk.api.friend.MSDKFriendObserver;
import com.itop.gcloud.msdk.api.friend.MSDKFriendRet;
import com.itop.gcloud.msdk.api.group.MSDKGroupObserver;
import com.itop.gcloud.msdk.api.group.MSDKGroupRet;
import com.itop.gcloud.msdk.api.login.MSDKLoginObserver;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.base.lifecycle.PluginITOPLifecycle;
import com.tencent.gcloud.itop.qrcode.QRLogin;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Test helper: plays the QQ and WeChat apps for the plug-ins and records what reaches the observers. */
public final class Apps {
    /**
     * These are the package names installQQ and installWeChat register, and WECHAT is also the
     * package wechatRequest matches against.
     */
    public static final String QQ = "com.tencent.mobileqq";
    public static final String WECHAT = "com.tencent.mm";

    /** A game activity wired to the SDK through its lifecycle bridge, granting QQ consent like the game. */
    public static class Host extends Activity {
        /**
         * Forwards lifecycle calls to the SDK; QQ results and wake-up intents reach the plug-ins
         * only through onActivityResult and onNewIntent here.
         */
        final PluginITOPLifecycle life = new PluginITOPLifecycle();

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Consent is granted before the bridge's onCreate, so it is already set at the
            // bridge's first call.
            Tencent.setIsPermissionGranted(true);
            life.onCreate(this, state);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // super is not called; every result goes to the bridge.
            life.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            life.onNewIntent(intent);
        }
    }

    /** Every login, base, friend and group result the observers got, in order. */
    public static final List<ITOPRet> RETS = new ArrayList<>();

    /** What WeChat got through its content provider (group calls): "createChatroom [appId, transaction, ...]". */
    public static final List<String> WECHAT_QUERIES = new ArrayList<>();

    /** Clears the plug-ins' statics (they outlive a test's application) and what was recorded. */
    public static void reset() {
        // These all live in static fields, so without clearing them a WXAPI, queued message or
        // QRLogin built for an earlier test's application would be reused.
        WeChatAgentActivity.mWXApi = null;
        WeChatAgentActivity.mWeChatMessagesQueue.clear();
        QQLifeCycleObserver.mQQMessageQueue.clear();
        for (String c : new String[]{"login.WeChatLogin", "friend.WeChatFriend", "group.WeChatGroup"}) {
            set("com.tencent.gcloud.itop." + c, null, "mIWXApi", null);
        }
        set("com.tencent.gcloud.itop.friend.QQFriend", null, "mTencent", null);
        set(QRLogin.class.getName(), null, "instance", null);
        set(PluginITOPLifecycle.class.getName(), null, "isFirstLoad", true);
        RETS.clear();
        WECHAT_QUERIES.clear();
    }

    /** reset(), then records the login/friend/group observers' results and starts a Host. */
    public static Host host() {
        reset();
        // One Recorder serves all three observer kinds, so RETS keeps a single order across login,
        // friend and group results. The observers are set before the Host is built, so results
        // from its start are caught too.
        Recorder rec = new Recorder();
        MSDKCore.setObserver(MSDKLoginObserver.class, rec);
        MSDKCore.setObserver(MSDKFriendObserver.class, rec);
        MSDKCore.setObserver(MSDKGroupObserver.class, rec);
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** The last result the observers got, after the main looper ran. */
    public static ITOPRet last() {
        // Idling first delivers results posted to the main looper; returns null when nothing has
        // been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return RETS.isEmpty() ? null : RETS.get(RETS.size() - 1);
    }

    public static void installQQ() {
        // QQ is installed with no signatures at all.
        install(QQ, null);
    }

    /** WeChat, signed as its SDK checks, with the content provider it takes group calls through. */
    public static void installWeChat() throws Exception {
        // The signature is read by reflection from the WeChat SDK's own constant, so the installed
        // package passes that SDK's check whatever the value is.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        install(WECHAT, new Signature((String) f.get(null)));
        // Group calls are queries against this authority; without the provider they have nowhere
        // to land and WECHAT_QUERIES stays empty.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new WeChatProvider());
    }

    private static void install(String pkg, Signature sig) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A null sig leaves signatures null rather than an empty array.
        info.signatures = sig == null ? null : new Signature[]{sig};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** QQ answers the request the activity started for result; returns that request. */
    public static Intent answerQQ(Activity from, int resultCode, Intent data) {
        // Expects a request started for result to be pending. last() then idles so the observer
        // result is recorded before the caller checks it.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, resultCode, data);
        last();
        return request;
    }

    /** QQ's answer to a login. */
    public static Intent qqTokens(String openid, String accessToken, String payToken) throws Exception {
        // Builds the response extra as one JSON string carrying openid, both tokens and
        // expires_in.
        return new Intent().putExtra("response", new JSONObject().put("openid", openid).put("access_token", accessToken)
                .put("pay_token", payToken).put("expires_in", "7776000").toString());
    }

    public static Intent qqError(int code, String msg) {
        return new Intent().putExtra("error_code", code).putExtra("error_msg", msg);
    }

    /** The next activity started anywhere, if it belongs to WeChat (what sendReq sends), else null. */
    public static Intent wechatRequest() {
        // Consumes the next started activity from the application, so a non-WeChat activity is
        // lost even though null is returned.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i != null && i.getComponent() != null && WECHAT.equals(i.getComponent().getPackageName()) ? i : null;
    }

    /** WeChat answers through the entry activity, as WeChat sends it. */
    public static WeChatAgentActivity reply(BaseResp resp) {
        Bundle b = new Bundle();
        // toBundle writes the response fields, and getType supplies the command type the entry
        // activity dispatches on.
        resp.toBundle(b);
        return toEntry(b, resp.getType());
    }

    /** WeChat sends a request (e.g. ShowMessageFromWX.Req) to the entry activity. */
    public static WeChatAgentActivity request(BaseReq req) {
        Bundle b = new Bundle();
        req.toBundle(b);
        return toEntry(b, req.getType());
    }

    private static WeChatAgentActivity toEntry(Bundle b, int type) {
        String content = "wechat";
        int sdk = 638058496;
        // The checksum is computed by the SDK's own routine from the same content, SDK version and
        // package put in the extras, so those three values must stay in step with it.
        Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.tencent.tmgp.qjnn.wxapi.WXEntryActivity").putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WECHAT))
                .putExtra("_wxapi_command_type", type);
        // Building the activity runs its onCreate with this intent, handing the bundle to the
        // plug-in; last() then idles so the resulting observer call is recorded.
        WeChatAgentActivity a = Robolectric.buildActivity(WeChatAgentActivity.class, i).setup().get();
        last();
        return a;
    }

    /** Swaps QRLogin's WeChat QR server client for one that records calls (auth answers true) and stays offline. */
    public static List<String> offlineQrServer() {
        final List<String> calls = new ArrayList<>();
        // Every boolean method answers true and every other method null. Each call is logged as
        // its method name plus first argument, for example auth YOUR_WECHAT_APP_ID.
        Object fake = Proxy.newProxyInstance(Apps.class.getClassLoader(), new Class<?>[]{IDiffDevOAuth.class},
                (p, m, args) -> {
                    calls.add(m.getName() + (args == null ? "" : " " + args[0]));
                    return m.getReturnType() == boolean.class ? true : null;
                });
        set(QRLogin.class.getName(), QRLogin.getInstance(""), "wxOAuth", fake);
        return calls;
    }

    /**
     * A null target sets a static field; reflection failures become IllegalStateException, so
     * callers need no checked exceptions.
     */
    private static void set(String cls, Object target, String name, Object value) {
        try {
            Field f = Class.forName(cls).getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class WeChatProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Records the last path segment and selection arguments, then returns null so no rows
            // come back.
            WECHAT_QUERIES.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Records each notification in arrival order; base and deliver-message results go into the
     * same list as login, friend and group results.
     */
    private static class Recorder implements MSDKLoginObserver, MSDKFriendObserver, MSDKGroupObserver {
        @Override
        public void onLoginRetNotify(MSDKLoginRet ret) {
            RETS.add(ret);
        }

        @Override
        public void onBaseRetNotify(MSDKRet ret) {
            RETS.add(ret);
        }

        @Override
        public void onDeliverMessageNotify(MSDKRet ret) {
            RETS.add(ret);
        }

        @Override
        public void onQueryFriendNotify(MSDKFriendRet ret) {
            RETS.add(ret);
        }

        @Override
        public void onLoadGroupData(MSDKGroupRet ret) {
            RETS.add(ret);
        }
    }
}

/*
 * Robolectric tests of sign-in through ChannelHelper. They cover QQ and WeChat login, login
 * failures, WeChat QR login, auto login across restarts, logout, and wake-ups from the other apps.
 * The Apps helper plays the other side: it installs apps, answers requests and sends replies.
 * Results are read from native calls logged under one tag, and nat returns the latest matching
 * one.
 */
package com.alnelia.nuan3.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.itop.Apps;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.qrcode.QRLogin;
import com.tencent.gcloud.itop.qrcode.WXQrCodeActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tmgp.qjnn.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Start, login, auto login, logout and wake-up from ChannelHelper, the QQ and WeChat apps played here. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private ChannelHelper game;

    /**
     * Clears the server-data property and the current ITOP activity so that no test inherits them,
     * then launches a fresh game.
     */
    @Before
    public void start() throws Exception {
        System.clearProperty("msdk.server.data");
        Apps.host();
        ITOPPlatform.setActivityCur(null);
        game = launch();
    }

    /** Start: a new ChannelHelper gets init complete (isMsdkInitSucc). */
    private static ChannelHelper launch() throws Exception {
        ChannelHelper g = Robolectric.buildActivity(ChannelHelper.class).setup().get();
        shadowOf(g).setCurrentFocus(g.getWindow().getDecorView().findFocus());
        idle();
        // Init success is read by reflection. The log is then cleared so that start-up native
        // calls never match a test's checks.
        assertTrue((Boolean) field("isMsdkInitSucc").get(g));
        ShadowLog.clear();
        return g;
    }

    private static Field field(String name) throws Exception {
        Field f = ChannelHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last call of that name that reached the native side. */
    private static String nat(String name) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nnchannelcn")) {
            // Matching the name plus "(" stops one call name from matching a longer one that
            // starts with it. The last match wins, and null means none.
            last = item.msg.startsWith(name + "(") ? item.msg : last;
        }
        return last;
    }

    private MSDKLoginRet qqSignIn() throws Exception {
        Apps.installQQ();
        // Login method 2 is QQ and 1 is WeChat, as the channel number in each success callback
        // shows.
        game.OnLoginMethod(2);
        Apps.answerQQ(game, Activity.RESULT_OK, Apps.qqTokens("QQ_OPENID_1", "AT1", "PT1"));
        return MSDKLogin.getLoginRet();
    }

    private MSDKLoginRet weChatReply() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        resp.openId = "WX_OPENID_1";
        Apps.reply(resp);
        return MSDKLogin.getLoginRet();
    }

    @Test
    public void qqLogin() throws Exception {
        // Success arguments, traced from this QQ case and the WeChat one: result code 1001,
        // openid, login token, access token, channel, refresh token (empty for QQ) and nickname.
        MSDKLoginRet ret = qqSignIn();
        assertEquals("OnLoginCallBackSuccess(1001, QQ_OPENID_1, " + ret.token + ", AT1, 2, , Xiao Qi)",
                nat("OnLoginCallBackSuccess"));
        assertTrue(nat("setRelationShip").contains("\"userName\":\"Xiao Qi\""));
        // The token refresh callback is also sent after a QQ login, carrying the same login token.
        assertEquals("wxRefreshTokenSucc(" + ret.token + ")", nat("wxRefreshTokenSucc"));
    }

    @Test
    public void qqCancel() {
        Apps.installQQ();
        game.OnLoginMethod(2);
        // A cancelled QQ answer reports failure code 2.
        Apps.answerQQ(game, Activity.RESULT_CANCELED, null);
        assertEquals("OnLoginCallBackFailure(2)", nat("OnLoginCallBackFailure"));
    }

    @Test
    public void weChatLogin() throws Exception {
        Apps.installWeChat();
        game.OnLoginMethod(1);
        assertNotNull(Apps.wechatRequest());
        MSDKLoginRet ret = weChatReply();
        JSONObject tokens = new JSONObject(ret.channelInfo);
        assertEquals("OnLoginCallBackSuccess(1001, WX_OPENID_1, " + ret.token + ", " + tokens.getString("access_token")
                + ", 1, " + tokens.getString("refresh_token") + ", Xiao Wei)", nat("OnLoginCallBackSuccess"));
    }

    @Test
    public void weChatMissing() {
        // WeChat is never installed here, so login fails with code 15 once the posted work runs.
        game.OnLoginMethod(1);
        idle();
        assertEquals("OnLoginCallBackFailure(15)", nat("OnLoginCallBackFailure"));
    }

    @Test
    public void qrLogin() throws Exception {
        // The offline server records requests; the QR login must have sent an auth request before
        // a QR image is delivered.
        List<String> server = Apps.offlineQrServer();
        game.WGQrCodeLogin(1);
        assertTrue(server.contains("auth YOUR_WECHAT_APP_ID"));
        // Delivering a QR image file starts WXQrCodeActivity with the ready action.
        QRLogin.getInstance("").onAuthGotQrcode(File.createTempFile("qrcode", ".png").getPath(), null);
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(WXQrCodeActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("com.tencent.msdk.weixin.qrcode.QRCODE_READY", screen.getStringExtra("action"));
    }

    @Test
    public void autoLogin() throws Exception {
        // With nothing stored, auto login fails. After a QQ sign-in it repeats the same success
        // call, and still does in a newly launched activity, so the login outlives the activity.
        game.OnAutoLoginMethod();
        idle();
        assertNotNull(nat("OnAutoLoginCallBackFailed"));
        String expected = "OnLoginCallBackSuccess(1001, QQ_OPENID_1, " + qqSignIn().token + ", AT1, 2, , Xiao Qi)";
        ShadowLog.clear();
        game.OnAutoLoginMethod();
        idle();
        assertEquals(expected, nat("OnLoginCallBackSuccess"));
        game = launch();
        game.OnAutoLoginMethod();
        idle();
        assertEquals(expected, nat("OnLoginCallBackSuccess"));
    }

    @Test
    public void weChatAutoLogin() throws Exception {
        // WXAutoLogin returns 0 before any WeChat login. After one, it returns 1 and sends a fresh
        // WeChat request.
        assertEquals(0, game.WXAutoLogin());
        Apps.installWeChat();
        game.OnAutoLoginWeixin();
        assertNotNull(Apps.wechatRequest());
        assertEquals("WeChat", weChatReply().channel);
        assertEquals(1, game.WXAutoLogin());
        assertNotNull(Apps.wechatRequest());
    }

    @Test
    public void logout() throws Exception {
        qqSignIn();
        // loginStatus is 2 after a QQ login. Logout brings it to 0, while the last login result
        // still reads 1001.
        assertEquals(2, game.loginStatus());
        game.OnLogout();
        idle();
        assertEquals(0, game.loginStatus());
        assertEquals(1001, MSDKLogin.getLoginRet().retCode);
    }

    @Test
    public void qqWake() throws Exception {
        Apps.installQQ();
        Intent wake = new Intent().putExtra("platform", "qq_m").putExtra("openid", "QQ_OPENID_1")
                .putExtra("atoken", "AT1").putExtra("ptoken", "PT1").putExtra("gamedata", "G")
                .putExtra("launchfrom", "sq_gamecenter");
        // A QQ game-center wake while signed out reports 1012 together with the launch source.
        game.onNewIntent(wake);
        idle();
        assertEquals("loginFromWxGameCenter(1012, sq_gamecenter)", nat("loginFromWxGameCenter"));
        Apps.answerQQ(game, Activity.RESULT_OK, Apps.qqTokens("QQ_OPENID_1", "AT1", "PT1"));
        assertEquals(2, game.loginStatus());
        // The same wake once signed in reports 0 and starts nothing more: no activity for result
        // and no WeChat wake callback.
        game.onNewIntent(wake);
        idle();
        assertEquals("loginFromWxGameCenter(0, sq_gamecenter)", nat("loginFromWxGameCenter"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(nat("OnWakeWinxinCallBack"));
    }

    @Test
    public void weChatWakeWithAnotherAccount() throws Exception {
        qqSignIn();
        // In game and signed in with QQ, a WeChat wake for another openid reports channel 1 and
        // opens the other-account popup.
        game.setEntergame(1);
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "G";
        req.message = new WXMediaMessage(ext);
        req.message.messageExt = "G";
        req.openId = "WX_OPENID_2";
        game.onNewIntent(shadowOf(Apps.request(req)).getNextStartedActivity());
        idle();
        assertEquals("OnWakeWinxinCallBack(1, 1)", nat("OnWakeWinxinCallBack"));
        PopupWindow popup = (PopupWindow) field("popShowOtherAcount").get(game);
        assertTrue(popup.isShowing());
        // The second button answers the different-account prompt with 1.
        popup.getContentView().findViewById(R.id.btn_2).performClick();
        assertEquals("tcDifferentAccount(1)", nat("tcDifferentAccount"));
    }
}

/*
 * Drives a ChannelHelper activity under Robolectric and checks the callbacks it logs under the tag
 * nnchannelcn after social, notice, web, pay, DNS and security calls. start writes a JSON file of
 * profiles, friends and notices and points the msdk.server.data property at it. It then resets
 * plug-in statics through Apps and builds the activity, so each test starts from the same server
 * data. Most tests sign in with QQ through signInQQ, call one ChannelHelper method, and read the
 * newest matching log line back with called. called idles the main looper and clears the log, so
 * each assertion sees only calls made after the previous lookup.
 */
package com.alnelia.nuan3.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.itop.Apps;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Friends, shares, groups, notices, web views, pay, DNS and security data, from ChannelHelper. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Built fresh in start for every test; results are mostly read from the log, not from return
     * values, except for the install checks and getHttpDns.
     */
    private ChannelHelper game;

    @Before
    public void start() throws Exception {
        File data = File.createTempFile("server", ".json");
        // The JSON is written with single quotes and each quote is then replaced by a double
        // quote. Notice 1 sets scene login, a language, region 1 and a title. Notices 2 and 3 set
        // another scene or region, and notice 4 sets nothing.
        Files.write(data.toPath(), ("{'profiles': {'QQ1': {'userName': 'Qi'}, 'QQ2': {'userName': 'Lan'}},"
                + "'friends': {'QQ1': ['QQ2']}, 'notices': ["
                + "{'noticeID': 1, 'scene': 'login', 'language': 'zh-CN', 'region': 1, 'textInfo': {'noticeTitle': 'T1'}},"
                + "{'noticeID': 2, 'scene': 'game'}, {'noticeID': 3, 'region': 2}, {'noticeID': 4}]}")
                .replace('\'', '"').getBytes("UTF-8"));
        // Set before the activity is built, so the value is already in place when it starts; the
        // profile, friend and notice data the tests expect exists only in this file.
        System.setProperty("msdk.server.data", data.getPath());
        // Clears plug-in statics that outlive an earlier test's application, so a QQ client or
        // queued message from one test cannot carry into the next.
        Apps.reset();
        game = Robolectric.buildActivity(ChannelHelper.class).setup().get();
        // Idling lets work posted during startup finish; clearing the log right after keeps
        // startup lines out of the first lookup.
        idle();
        ShadowLog.clear();
    }

    private static void idle() {
        // Callbacks posted to the paused main looper are logged only once this runs its queued
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last native call of that name (logged by the native stand-in), or null; the log is then cleared. */
    private static String called(String name) {
        // Idles first, so callbacks still waiting on the main looper are logged before the scan.
        idle();
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nnchannelcn")) {
            // found keeps being overwritten, so the last match wins. Matching the name plus an
            // opening parenthesis keeps OnBindGroupV2CallBack from also matching
            // OnBindGroupV2FailedCallBack.
            found = item.msg.startsWith(name + "(") ? item.msg : found;
        }
        // Because the log is cleared, a second lookup right after the first returns null unless
        // new calls arrived, so each lookup must follow its own action.
        ShadowLog.clear();
        return found;
    }

    private void signInQQ() throws Exception {
        Apps.installQQ();
        // Login method 2 starts the QQ request that answerQQ then answers with tokens for openid
        // QQ1, which the JSON profiles map to userName Qi.
        game.OnLoginMethod(2);
        Apps.answerQQ(game, Activity.RESULT_OK, Apps.qqTokens("QQ1", "at", "pt"));
        assertNotNull(called("OnLoginCallBackSuccess"));
    }

    @Test
    public void relationsMessagesToQQAndFriends() throws Exception {
        signInQQ();
        // Relation type 0 is expected to return the signed-in user's own profile (QQ1, Qi), and
        // type 1 the friend list from the JSON, which holds only QQ2 (Lan).
        game.GetRelationShip(0);
        assertTrue(called("setRelationShip").contains("\"userName\":\"Qi\",\"openId\":\"QQ1\""));
        game.GetRelationShip(1);
        assertTrue(called("setRelationShip").contains("\"userName\":\"Lan\",\"openId\":\"QQ2\""));

        // QQ2 is in QQ1's friend list, so the send succeeds with 0 in the last argument. QQ3 is
        // not, and the test expects 3 with error 11.
        game.apiSendToGameFriend("QQ2", "t", "d", "", 0, "http://127.0.0.1/", "");
        assertEquals("OnMsdkShareCallBack(0, 分享成功, 2, 0)", called("OnMsdkShareCallBack"));
        game.apiSendToGameFriend("QQ3", "t", "d", "", 0, "http://127.0.0.1/", "");
        assertEquals("OnMsdkShareCallBack(3, 分享失败 - 11, 2, 11)", called("OnMsdkShareCallBack"));
        // This share goes through the QQ app, so the test must answer the started request itself;
        // an empty JSON response is enough for success.
        game.apiWGSendToQQWX(0, "t", "s", "http://127.0.0.1/", "");
        Intent share = Apps.answerQQ(game, Activity.RESULT_OK, new Intent().putExtra("response", "{}"));
        assertEquals("com.tencent.mobileqq.action.SHARE_TO_QQ", share.getAction());
        assertEquals("OnMsdkShareCallBack(0, 分享成功, 2, 0)", called("OnMsdkShareCallBack"));

        // Adding a friend starts QQ's add-friend action with a plain start, not for result, so it
        // is read with getNextStartedActivity.
        game.WGAddGameFriendToQQ("QQ2", "hi", "label");
        Intent add = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.action.ADD_FRIEND", add.getAction());
    }

    @Test
    public void sharesThroughWeChat() throws Exception {
        signInQQ();
        // Type 2 targets WeChat; with WeChat not yet installed, the share fails at once with error
        // 15 and no request goes out.
        game.apiSendToGameFriend("WX2", "t", "d", "", 2, "", "");
        assertEquals("OnMsdkShareCallBack(1, 未安装对应APP, 2, 15)", called("OnMsdkShareCallBack"));
        Apps.installWeChat();

        // External storage must read as mounted and the image must exist in the Cocos2d-x writable
        // path, because share(3, name) is expected to copy it to image/ under the external cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(new File(Cocos2dxHelper.getCocos2dxWritablePath(), "shot.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        game.share(3, "shot.png");
        assertTrue(new File(game.getExternalCacheDir(), "image/shot.png").exists());
        // The copy and send may finish off the main thread, so answerWeChat polls for the request
        // before it replies.
        answerWeChat(0);
        assertEquals("OnMsdkShareCallBack(0, 分享成功, 2, 0)", called("OnMsdkShareCallBack"));

        File video = new File(game.getFilesDir(), "v.mp4");
        // The video file only has to exist; its 16 zero bytes are never checked here.
        Files.write(video.toPath(), new byte[16]);
        game.WGSendToWeixinWithVideo("t", "d", "", "http://127.0.0.1/v", video.getPath(), "", "", "");
        // WeChat's errCode -2 is expected to become callback code 2 with the cancel text.
        answerWeChat(-2);
        assertEquals("OnMsdkShareCallBack(1, 玩家取消操作, 2, 2)", called("OnMsdkShareCallBack"));
    }

    /** Waits (bounded) for the plug-in's request to reach WeChat, then WeChat answers with that code. */
    private static void answerWeChat(int errCode) throws Exception {
        Intent sent = null;
        // Up to 100 tries at 20 ms, about two seconds, idling between tries so work posted back to
        // the main looper can run. wechatRequest consumes whatever activity was started next, even
        // if it is not WeChat's.
        for (int wait = 0; wait < 100 && sent == null; wait++) {
            Thread.sleep(20);
            idle();
            sent = Apps.wechatRequest();
        }
        assertNotNull(sent);
        // Only errCode is set; Apps.reply packs the response into the bundle WeChat sends to the
        // entry activity.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Apps.reply(resp);
    }

    @Test
    public void groups() throws Exception {
        signInQQ();
        game.WGCreateQQGroupV2("u1", "Guild", "z1", "r1", "Role", 1);
        String bind = called("OnBindGroupV2CallBack");
        // The group id is not fixed, so it is read from the bind callback: splitting
        // OnBindGroupV2CallBack(id, Guild, 1) on ( or , puts the id at index 1.
        String id = bind.split("[(,]")[1];
        assertEquals("OnBindGroupV2CallBack(" + id + ", Guild, 1)", bind);
        // The same id serves query, join and unbind. The unbind callback is expected to end in 0,
        // where the bind, query and join callbacks end in 1.
        game.WGQueryQQGroupInfoV2(id);
        assertEquals("OnQueryGroupInfoV2SuccessCallBack(" + id + ", Guild, 1)", called("OnQueryGroupInfoV2SuccessCallBack"));
        game.WGJoinQQGroupV2("u1", "z1", id, "r2", "p", 1);
        assertEquals("OnJoinQQGroupV2CallBack(" + id + ", Guild, 1)", called("OnJoinQQGroupV2CallBack"));
        game.WGUnbindQQGroupV2("u1", "Guild", "z1", "r1", 1);
        assertEquals("OnUnbindGroupV2CallBack(" + id + ", Guild, 0)", called("OnUnbindGroupV2CallBack"));

        // Each call here leaves one value empty, and the test expects the matching failed callback
        // with code 11 and a trailing 0.
        game.WGCreateQQGroupV2("u1", "", "z1", "r1", "Role", 1);
        assertEquals("OnBindGroupV2FailedCallBack(11, 0)", called("OnBindGroupV2FailedCallBack"));
        game.WGQueryQQGroupInfoV2("");
        assertEquals("OnQueryGroupInfoV2FailedCallBack(11, 0)", called("OnQueryGroupInfoV2FailedCallBack"));
        game.WGJoinQQGroupV2("u1", "z1", id, "", "p", 1);
        assertEquals("OnJoinQQGroupV2FailedCallBack(11, 0)", called("OnJoinQQGroupV2FailedCallBack"));
        game.WGUnbindQQGroupV2("", "Guild", "z1", "r1", 1);
        assertEquals("OnUnbindGroupV2FailedCallBack(11, 0)", called("OnUnbindGroupV2FailedCallBack"));
    }

    @Test
    public void noticesWebReportAndApps() throws Exception {
        // Read from the raw log rather than through called, because two showNoticeNew lines are
        // expected and called keeps only the last. Notices 2 and 3 are left out, and notice 4,
        // with no fields, shows null for its text.
        game.tcNoticeData("login", 1);
        idle();
        String shown = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nnchannelcn")) {
            shown += item.msg + ";";
        }
        assertEquals("showNoticeNew(1, T1, , 0, 0, 0, );showNoticeNew(4, null, null, 0, 0, 0, );", shown);

        game.openWebview("http://127.0.0.1/a");
        game.openWebviewOfDefault("http://127.0.0.1/b");
        game.openFullScreenWebViewWithJson("http://127.0.0.1/c");
        for (String page : new String[]{"c", "b", "a"}) { // latest first
            Intent view = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1/" + page, view.getDataString());
        }

        // reportEvent is static and logs under the tag report; {level=3} shows the key and value
        // were paired into a map.
        ChannelHelper.reportEvent("level", "3");
        assertTrue(ShadowLog.getLogsForTag("report").get(0).msg.startsWith("WGReportEvent {level=3}"));

        // Each check returns 0 or 1, so the sum counts installed apps: 0 before installing, 2
        // after both.
        assertEquals(0, game.apiIsQQInstalled() + game.apiIsWXInstalled());
        Apps.installQQ();
        Apps.installWeChat();
        assertEquals(2, game.apiIsQQInstalled() + game.apiIsWXInstalled());
    }

    @Test
    public void payIsNeverTaken() throws Exception {
        // Before any login, both pay paths fail with -1.
        game.OnFeeMethod(60, "1", "gem60");
        assertTrue(called("onPayBackFailure").startsWith("onPayBackFailure(-1, "));
        game.onQQMembership("1", "vip", "VIP", 1);
        assertTrue(called("onQQPayBack").startsWith("onQQPayBack(-1, "));

        signInQQ();
        // After QQ login they fail with 1 instead. onGoodsPay is tried both before and after the
        // membership call, with the same failure each time.
        game.OnFeeMethod(60, "1", "gem60");
        assertTrue(called("onPayBackFailure").startsWith("onPayBackFailure(1, 支付失败"));
        game.onGoodsPay("1", "tok", "http://127.0.0.1/goods");
        assertTrue(called("onPayBackFailure").startsWith("onPayBackFailure(1, 支付失败"));
        game.onQQMembership("1", "vip", "VIP", 1);
        assertTrue(called("onQQPayBack").startsWith("onQQPayBack(1, "));
        game.onGoodsPay("1", "tok", "http://127.0.0.1/goods");
        assertTrue(called("onPayBackFailure").startsWith("onPayBackFailure(1, 支付失败"));

        // Clearing after OnFeeMethod leaves only what MidasPayCallBack logs. Result code 0 with 60
        // saved is expected to complete the pending gem60 order as a success.
        game.OnFeeMethod(60, "1", "gem60");
        ShadowLog.clear();
        APMidasResponse paid = new APMidasResponse();
        paid.resultCode = 0;
        paid.realSaveNum = 60;
        game.MidasPayCallBack(paid);
        assertTrue(called("onPayBackSuccess").startsWith("onPayBackSuccess(0, 购买成功, gem60, 60, "));
    }

    @Test
    public void httpDnsAndSecurityData() throws Exception {
        String dns = game.getHttpDns("localhost", "7");
        // localhost may resolve to IPv4 or IPv6. The pattern also allows earlier addresses joined
        // by &, and ends with &7 from the second argument.
        assertTrue(dns, dns.matches("(.+&)?(127\\.0\\.0\\.1|0:0:0:0:0:0:0:1)&7"));

        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tss", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 or 0. The body is copied into got only after the
            // response is sent, so the polling loop sees either nothing or the whole body.
            for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            body.writeTo(got);
        });
        server.start();
        try {
            game.sendTSSDKDataByNative("http://127.0.0.1:" + server.getAddress().getPort() + "/tss", "tss-data");
            // Up to 100 tries at 50 ms, about five seconds, because the upload runs off the test
            // thread.
            for (int i = 0; i < 100 && got.size() == 0; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("tss-data", got.toString("UTF-8"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port open.
            server.stop(0);
        }
    }
}

/*
 * Exercises the QQ and WeChat login, friend and group plug-ins through MSDKCore and MSDKLogin,
 * with Apps installing and answering the apps. Each test starts with Apps.host, which resets
 * statics and registers the recording observers. It then triggers a plug-in call and checks the
 * last recorded result by method id and return code through assertRet. Calls that hand work to
 * other threads are awaited with until, which polls a condition while idling the main looper. ret
 * clears earlier results first, so the answer it returns belongs to its own call.
 */
package com.tencent.gcloud.itop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.itop.api.ITOPRet;
import com.tencent.gcloud.itop.api.friend.ITOPFriendReqInfo;
import com.tencent.gcloud.itop.api.group.ITOPGroupInfo;
import com.tencent.gcloud.itop.api.group.ITOPUnionInfo;
import com.tencent.gcloud.itop.base.friend.IFriend;
import com.tencent.gcloud.itop.base.group.IGroup;
import com.tencent.gcloud.itop.qrcode.QRLogin;
import com.tencent.gcloud.itop.qrcode.WXQrCodeActivity;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelbiz.CreateChatroom;
import com.tencent.mm.opensdk.modelbiz.JoinChatroom;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tmgp.qjnn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The QQ and WeChat plug-ins as the SDK core calls them, the two apps played by Apps. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    @Test
    public void qqLoginError() throws Exception {
        Apps.Host h = Apps.host();
        Apps.installQQ();
        MSDKLogin.login("QQ", "", "", "{}");
        // QQ reports error -5 in its result, and the test expects the SDK to surface it as 9999.
        Apps.answerQQ(h, Activity.RESULT_OK, Apps.qqError(-5, "denied"));
        assertEquals(9999, Apps.last().retCode);
    }

    @Test
    public void weChatLoginCancel() throws Exception {
        Apps.host();
        Apps.installWeChat();
        MSDKLogin.login("WeChat", "", "", "{}");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -2;
        // WeChat's cancel code -2 is expected to become return code 2.
        Apps.reply(resp);
        assertEquals(2, Apps.last().retCode);
    }

    @Test
    public void qrLogin() throws Exception {
        Apps.Host h = Apps.host();
        // Swapped in before login, so the QR flow calls the recording client; the expected auth
        // call carries the app id string as its first argument.
        List<String> calls = Apps.offlineQrServer();
        MSDKLogin.login("WeChat", "", "", "{\"QRCode\":true}");
        assertTrue(calls.contains("auth YOUR_WECHAT_APP_ID"));
        QRLogin qr = QRLogin.getInstance("");
        // Handing QRLogin a PNG is expected to start the QR activity from the host, which is then
        // built from that intent.
        qr.onAuthGotQrcode(null, png());
        ActivityController<WXQrCodeActivity> c =
                Robolectric.buildActivity(WXQrCodeActivity.class, shadowOf(h).getNextStartedActivity()).setup();
        ImageView img = c.get().findViewById(R.id.itop_qrcode_img);
        assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
        // Each QR state change starts the activity again; delivering that intent with newIntent
        // updates the existing screen, here to the scanned tip.
        qr.onQrcodeScanned();
        c.newIntent(shadowOf(h).getNextStartedActivity());
        TextView tip = c.get().findViewById(R.id.itop_qrcode_tip);
        assertEquals(c.get().getString(R.string.itop_qrcode_scanned), tip.getText().toString());
        // A successful auth with a code is expected to finish the screen and report method 112
        // with code 0.
        qr.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "CODE2");
        c.newIntent(shadowOf(h).getNextStartedActivity());
        assertTrue(c.get().isFinishing());
        assertRet(112, 0, Apps.last());

        // The second round checks that pressing back on the QR screen cancels the login with code
        // 2.
        MSDKLogin.login("WeChat", "", "", "{\"QRCode\":true}");
        qr.onAuthGotQrcode(null, png());
        WXQrCodeActivity a = Robolectric.buildActivity(WXQrCodeActivity.class,
                shadowOf(h).getNextStartedActivity()).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(2, Apps.last().retCode);
    }

    @Test
    public void qqFriend() throws Exception {
        Apps.Host h = Apps.host();
        Apps.installQQ();
        final byte[] png = png();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the same PNG, so any URL under this server works as an image
        // address.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        Intent ok = new Intent().putExtra("response", "{\"ret\":0}");
        IFriend f = (IFriend) MSDKCore.plugin("QQ", "Friend", "s1");
        try {
            // Type 10001 with a link and game_data G in the extra JSON: the request's targetUrl
            // must carry gamedata=G, and the result is method 212 with code 0.
            f.sendMessage(info(10001, "http://example.com/p", null, "{\"game_data\":\"G\"}"), "s1", 201);
            Intent req = Apps.answerQQ(h, Activity.RESULT_OK, ok);
            assertTrue(req.getStringExtra("targetUrl").contains("gamedata=G"));
            assertRet(212, 0, Apps.last());

            // Type 10002 with an image URL fetches the image before any request starts, so until
            // waits for it. The request goes to the Qzone publish action with the image saved as a
            // local file.
            f.share(info(10002, "", url, null), "s1", 201);
            until(() -> shadowOf(h).peekNextStartedActivityForResult());
            req = Apps.answerQQ(h, Activity.RESULT_OK, ok);
            assertEquals("com.tencent.mobileqq.action.PUBLISH_TO_QZONE", req.getAction());
            assertTrue(new File(req.getStringArrayListExtra("imageUrl").get(0)).isFile());
            assertRet(211, 0, Apps.last());

            // Cancelling the result gives code 2, and the fetched image's local path arrives in
            // imageLocalUrl.
            f.sendMessage(info(10002, "", url, null), "s1", 201);
            until(() -> shadowOf(h).peekNextStartedActivityForResult());
            req = Apps.answerQQ(h, Activity.RESULT_CANCELED, null);
            assertTrue(new File(req.getStringExtra("imageLocalUrl")).isFile());
            assertRet(212, 2, Apps.last());
        } finally {
            // Stopped before the checks below, which need no server.
            server.stop(0);
        }
        // With an empty link, adding a friend is expected to report 11, and querying friends
        // reports 7.
        f.addFriend(info(10000, "", null, null), "s1", 201);
        assertRet(214, 11, Apps.last());
        f.queryFriends("", 0, 10, false, "s1", "{}");
        assertRet(213, 7, Apps.last());
    }

    @Test
    public void weChatFriend() throws Exception {
        Apps.host();
        Apps.installWeChat();
        IFriend f = (IFriend) MSDKCore.plugin("WeChat", "Friend", "s2");
        // Each pair is WeChat's errCode and the code the plug-in should report: 0 gives 0, -2
        // gives 2, -1 gives 9999.
        int[][] replies = {{0, 0}, {-2, 2}, {-1, 9999}};
        for (int[] r : replies) {
            f.share(info(10001, "http://example.com/p", null, null), "s2", 201);
            // until waits because the request goes out after work off the main thread; the command
            // type shows which request was sent.
            assertEquals(2, until(Apps::wechatRequest).getIntExtra("_wxapi_command_type", 0));
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = r[0];
            Apps.reply(resp);
            assertRet(211, r[1], Apps.last());
        }
        // An empty link gives 11 and the unsupported types 10003 and 12345 give 7. ret is used
        // because some of these answer only after image loading.
        assertEquals(11, ret(() -> f.sendMessage(info(10000, "", null, null), "s2", 201)));
        assertEquals(11, ret(() -> f.share(info(10001, "", null, null), "s2", 201)));
        assertEquals(7, ret(() -> f.share(info(10003, "http://example.com/p", null, null), "s2", 201)));
        assertEquals(7, ret(() -> f.sendMessage(info(12345, "http://example.com/p", null, null), "s2", 201)));
    }

    @Test
    public void qqGroupChecks() {
        Apps.host();
        IGroup g = (IGroup) MSDKCore.plugin("QQ", "Group", null);
        // These calls return 1 when their checks pass and 0 when one fails, and a failure is also
        // reported to the observer: an empty union name gives 311/11.
        assertEquals(1, g.createGroup(union("U1", "Guild"), "s3", "{}"));
        assertEquals(0, g.createGroup(union("U1", ""), "s3", "{}"));
        assertRet(311, 11, Apps.last());
        ITOPGroupInfo group = new ITOPGroupInfo();
        group.groupID = "G1";
        // A join without zone and role IDs fails with 315/11; once both are set, the same join
        // returns 1.
        assertEquals(0, g.joinGroup(union("U1", "Guild"), group, "s3", "{}"));
        assertRet(315, 11, Apps.last());
        ITOPUnionInfo full = union("U1", "Guild");
        full.zoneID = "Z";
        full.roleID = "R";
        assertEquals(1, g.joinGroup(full, group, "s3", "{}"));
        // getGroupRelation returns 1 even for an empty union.
        assertEquals(1, g.getGroupRelation(new ITOPUnionInfo(), group, "s3", "{}"));
        // Sending a group message with no group gives 318/7.
        assertEquals(0, g.sendGroupMessage(full, null, "s3", "{}"));
        assertRet(318, 7, Apps.last());
    }

    @Test
    public void weChatGroup() throws Exception {
        Apps.host();
        IGroup g = (IGroup) MSDKCore.plugin("WeChat", "Group", null);
        ITOPUnionInfo u = union("U1", "Guild");
        u.roleName = "Role";
        // Without WeChat installed, create and join both report 9999 yet still return 0, as they
        // do below when they succeed.
        assertEquals(0, g.createGroup(u, "s4", "{}"));
        assertRet(311, 9999, Apps.last());
        assertEquals(0, g.joinGroup(u, null, "s4", "{}"));
        assertRet(315, 9999, Apps.last());

        Apps.installWeChat();
        assertEquals(0, g.createGroup(u, "s4", "{}"));
        // The group call reaches WeChat as a content-provider query, recorded as its last path
        // segment and arguments.
        assertEquals("createChatroom [YOUR_WECHAT_APP_ID, create_room, U1, Guild, Role, , ]", Apps.WECHAT_QUERIES.get(0));
        // A default response has errCode 0, which gives 311/0.
        Apps.reply(new CreateChatroom.Resp());
        assertRet(311, 0, Apps.last());

        assertEquals(0, g.joinGroup(u, null, "s4", "{}"));
        assertTrue(Apps.WECHAT_QUERIES.get(1).startsWith("joinChatroom [YOUR_WECHAT_APP_ID, join_room, U1"));
        JoinChatroom.Resp join = new JoinChatroom.Resp();
        join.errCode = -2;
        Apps.reply(join);
        assertRet(315, 2, Apps.last());
    }

    @Test
    public void wakeups() throws Exception {
        Apps.Host h = Apps.host();
        Apps.installWeChat();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.openId = "WX_OPENID_1";
        req.message = new WXMediaMessage(new WXAppExtendObject("G", (String) null));
        // WeChat opens the game with an app-extend message. The entry activity is expected to
        // start ChannelHelper with THIRD_REQ_RESULT 0 and the openid, and feeding that intent to
        // the host reports 119 with 1012.
        WeChatAgentActivity entry = Apps.request(req);
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.alnelia.nuan3.channel.ChannelHelper", back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("THIRD_REQ_RESULT", -1));
        assertEquals("WX_OPENID_1", back.getStringExtra("openid"));
        h.onNewIntent(back);
        assertRet(119, 1012, Apps.last());

        String qq = "{\"platform\":\"qq_m\",\"openid\":\"Q\",\"atoken\":\"A\",\"ptoken\":\"P\",\"gamedata\":\"D\"}";
        // makeLoginWakeupRet turns QQ's wake-up JSON into a login result: openid becomes
        // channelOpenID and ptoken becomes pay_token inside pluginData. The WeChat observer
        // returns null for the same QQ data.
        JSONObject wake = new JSONObject(new QQLifeCycleObserver().makeLoginWakeupRet(qq));
        assertEquals("Q", wake.get("channelOpenID"));
        assertEquals("P", new JSONObject(wake.getString("pluginData")).get("pay_token"));
        assertNull(new WeChatLifeCycleObserver().makeLoginWakeupRet(qq));
    }

    @Test
    public void unityGetsLoginResults() throws Exception {
        Apps.Host h = Apps.host();
        Apps.installQQ();
        MSDKLogin.login("QQ", "", "", "{}");
        Apps.answerQQ(h, Activity.RESULT_CANCELED, null);
        // Login results are also logged as a UnitySendMessage to iTOPMessageCenter OnWakeLogin,
        // with 112@&@ before the JSON; the cancelled QQ login shows retCode 2 there.
        String msg = ShadowLog.getLogsForTag("Unity").get(0).msg;
        assertTrue(msg, msg.startsWith("UnitySendMessage iTOPMessageCenter OnWakeLogin 112@&@{"));
        assertTrue(msg, msg.contains("\"retCode\":2"));
    }

    private static void assertRet(int method, int code, ITOPRet ret) {
        // Comparing one joined string shows both values at once when the assertion fails.
        assertEquals(method + "/" + code, ret.methodNameID + "/" + ret.retCode);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 image keeps the PNG bytes small while still giving a real bitmap.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static ITOPFriendReqInfo info(int type, String link, String imagePath, String extraJson) {
        ITOPFriendReqInfo i = new ITOPFriendReqInfo();
        i.type = type;
        i.title = "T";
        i.link = link;
        i.imagePath = imagePath;
        i.extraJson = extraJson;
        return i;
    }

    private static ITOPUnionInfo union(String id, String name) {
        ITOPUnionInfo u = new ITOPUnionInfo();
        u.unionID = id;
        u.unionName = name;
        return u;
    }

    /** The plug-in's answer to a call that may load images off the main thread first. */
    private static int ret(Runnable call) throws Exception {
        // Clearing first stops until from returning a result left over from an earlier call.
        Apps.RETS.clear();
        call.run();
        return until(Apps::last).retCode;
    }

    private static <T> T until(Callable<T> c) throws Exception {
        // Up to 500 tries with 10 ms sleeps, about five seconds plus idle time. Throws
        // AssertionError if the condition never turns non-null.
        for (int i = 0; i < 500; i++) {
            T t = c.call();
            if (t != null) {
                return t;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came");
    }
}

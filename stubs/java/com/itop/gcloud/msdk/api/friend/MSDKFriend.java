package com.itop.gcloud.msdk.api.friend;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.MSDKRet;
import com.itop.gcloud.msdk.api.MSDKServer;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.itop.api.friend.ITOPFriendRet;
import com.tencent.gcloud.itop.base.friend.IFriend;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's friend facade: share (211), sendMessage (212) and addFriend (214)
 * run the channel's friend plug-in, or the server when the plug-in leaves that message type to
 * it (the server delivers only to one of the signed-in sender's friends: 0, else 11);
 * queryFriends (213) answers the signed-in account's friends from the server data ("friends":
 * openid -> friend openids, with their "profiles"). Results reach the friend observer (201, 202)
 * on the main looper.
 */
public class MSDKFriend {

    public static void setFriendObserver(MSDKFriendObserver observer) {
        MSDKCore.setObserver(MSDKFriendObserver.class, observer);
    }

    public static void share(MSDKFriendReqInfo info, String channel) {
        deliver(211, info, channel);
    }

    public static void sendMessage(MSDKFriendReqInfo info, String channel) {
        deliver(212, info, channel);
    }

    public static void addFriend(MSDKFriendReqInfo info, String channel) {
        deliver(214, info, channel);
    }

    private static void deliver(int methodID, MSDKFriendReqInfo info, String channel) {
        String seqID = MSDKCore.seqID();
        Object plugin = MSDKCore.plugin(channel, "Friend", seqID);
        if (!(plugin instanceof IFriend)) {
            MSDKCore.route(201, new MSDKRet(methodID, 17), seqID);
            return;
        }
        IFriend friend = (IFriend) plugin;
        if (friend.isBackendSupported(methodID, info.type, seqID)) {
            ITOPLog.d("[ " + seqID + " ] server delivers " + info);
            MSDKLoginRet cur = MSDKServer.current();
            JSONArray ids = friendsOf(cur);
            boolean isFriend = false;
            for (int i = 0; ids != null && i < ids.length(); i++) {
                isFriend |= ids.optString(i).equals(info.user);
            }
            MSDKCore.route(201, new MSDKRet(methodID, cur == null ? 1001 : isFriend ? 0 : 11), seqID);
        } else if (methodID == 211) {
            friend.share(info, seqID, 201);
        } else if (methodID == 212) {
            friend.sendMessage(info, seqID, 201);
        } else {
            friend.addFriend(info, seqID, 201);
        }
    }

    /** The openids that the server data lists as friends of cur, or null. */
    private static JSONArray friendsOf(MSDKLoginRet cur) {
        JSONObject friends = MSDKServer.data().optJSONObject("friends");
        return cur == null || friends == null ? null : friends.optJSONArray(cur.openID);
    }

    /** The signed-in account's friends from index start, at most num of them. */
    public static void queryFriends(int start, int num, boolean isInGame, String channel, String subChannel,
                                    String extraJson) {
        String seqID = MSDKCore.seqID();
        try {
            MSDKFriendRet ret = new MSDKFriendRet(new JSONObject());
            ret.methodNameID = 213;
            MSDKLoginRet cur = MSDKServer.current();
            ret.retCode = cur == null ? 1001 : 0;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            JSONArray ids = friendsOf(cur);
            for (int i = Math.max(start, 0); ids != null && i < ids.length() && i < start + num; i++) {
                JSONObject profile = MSDKServer.profile(ids.optString(i));
                ITOPFriendRet.FriendInfo f = new ITOPFriendRet.FriendInfo();
                f.openid = ids.optString(i);
                f.userName = profile.optString("userName", "");
                f.gender = profile.optInt("gender");
                f.pictureUrl = profile.optString("pictureUrl", "");
                ret.friendInfoList.add(f);
            }
            MSDKCore.route(202, ret, seqID);
        } catch (Exception e) {
            ITOPLog.e("[ " + seqID + " ] queryFriends: " + e);
        }
    }
}

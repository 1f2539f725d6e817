package com.tencent.gcloud.itop.base.friend;

import com.tencent.gcloud.itop.api.friend.ITOPFriendReqInfo;

/**
 * Stand-in for the SDK core's friend plug-in contract (QQFriend, WeChatFriend).
 */
public interface IFriend {
    boolean isBackendSupported(int methodID, int type, String seqID);

    void share(ITOPFriendReqInfo reqInfo, String seqID, int observerID);

    void sendMessage(ITOPFriendReqInfo reqInfo, String seqID, int observerID);

    void addFriend(ITOPFriendReqInfo reqInfo, String seqID, int observerID);

    void queryFriends(String openID, int start, int num, boolean isUpdate, String seqID, String extraJson);

    void sendToGameCenter(ITOPFriendReqInfo reqInfo, String seqID, int observerID);
}

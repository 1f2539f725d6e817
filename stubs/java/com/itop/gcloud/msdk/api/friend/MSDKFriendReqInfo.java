package com.itop.gcloud.msdk.api.friend;

import com.tencent.gcloud.itop.api.friend.ITOPFriendReqInfo;

/**
 * Stand-in for the game SDK's share/message request; the same object as ITOPFriendReqInfo.
 */
public class MSDKFriendReqInfo extends ITOPFriendReqInfo {
}

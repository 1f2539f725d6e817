/*
 * Forwards group requests for the WeChat channel: createGroup and joinGroup build WeChat OpenSDK
 * chatroom requests and send them through the shared IWXAPI, while the other methods only check
 * input or post a fixed result. Each send first registers an IWXAPIEventHandler in
 * WeChatAgentActivity.mWeChatMessagesQueue, whose onResp later maps WeChat's errCode to an
 * ITOPGroupRet posted under key 301 with the caller's seqID. Results carry a per-method number,
 * from 311 for createGroup through 319 for getGroupRelation; code 11 marks a failed field check,
 * and the methods that never accept post code 7. A WeChatGroup must be constructed before any
 * send, because the constructor sets the static API handle.
 */
package com.tencent.gcloud.itop.group;

import com.tencent.gcloud.itop.WeChatAgentActivity;
import com.tencent.gcloud.itop.api.ITOPPlatform;
import com.tencent.gcloud.itop.api.group.ITOPGroupInfo;
import com.tencent.gcloud.itop.api.group.ITOPGroupMessage;
import com.tencent.gcloud.itop.api.group.ITOPGroupRet;
import com.tencent.gcloud.itop.api.group.ITOPUnionInfo;
import com.tencent.gcloud.itop.base.group.IGroup;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.CreateChatroom;
import com.tencent.mm.opensdk.modelbiz.JoinChatroom;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * createGroup and joinGroup return 0 and deliver their outcome later through the handler set in
 * setWXClientCallback, or at once when the request can't be sent. The other methods return 1, or
 * post a result and return 0.
 */
public class WeChatGroup implements IGroup {

    /**
     * Static, so every WeChatGroup shares one handle, and each new instance overwrites it with the
     * current WeChatAgentActivity.mWXApi; it may still be null, which the send paths check.
     */
    private static IWXAPI mIWXApi = null;

    public WeChatGroup(){
        ITOPLog.d("[ WeChat Group initialize start ]");
        // Runs before mWXApi is read, so the handle copied on the next line is taken after
        // initialization for the current ITOPPlatform activity.
        WeChatAgentActivity.initialWXEnv(ITOPPlatform.getActivity());
        mIWXApi = WeChatAgentActivity.mWXApi;
    }

    /**
     * Registers a handler under the fixed key WECHAT_GROUP_CALLBACK, so only one group request
     * can be awaited at a time. A newer call puts into the same slot as an older one.
     */
    private void setWXClientCallback(final String seqID, final int methodID) {
        ITOPLog.d("[ " + seqID + "] setWXClientCallback");
        WeChatAgentActivity.mWeChatMessagesQueue.put(WeChatAgentActivity.WECHAT_GROUP_CALLBACK, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                ITOPLog.d("[ " + seqID + "] IWXAPIEventHandler onReq");
                // An incoming request from WeChat frees the slot without posting any result, so
                // the seqID that was waiting on this handler gets no answer through it.
                WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAgentActivity.WECHAT_GROUP_CALLBACK);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                ITOPLog.d("[ " + seqID + "] IWXAPIEventHandler onResp  " + baseResp.errCode);

                // The slot is freed before the result is posted, so a request started from inside
                // the result callback can register its own handler without that handler being
                // deleted here afterwards.
                WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAgentActivity.WECHAT_GROUP_CALLBACK);

                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ITOPLog.d("[ " + seqID + " ] WeChat groupd methodid=" + methodID + " success!");
                        // Success posts code 0 with the methodID captured at registration, for
                        // example (311, 0) for createGroup.
                        IT.onPluginRetCallback(301, new ITOPGroupRet(methodID, 0), seqID);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ITOPLog.d("[ " + seqID + " ] WeChat groupd methodid=" + methodID + " denied!");
                        // Denial posts code 26, with 9999 as the third argument and WeChat's
                        // errStr in the message.
                        IT.onPluginRetCallback(301, new ITOPGroupRet(methodID, 26, 9999,
                                "wechat response error : " + baseResp.errStr), seqID);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ITOPLog.d("[ " + seqID + " ] WeChat groupd methodid=" + methodID + " cancel!");
                        IT.onPluginRetCallback(301, new ITOPGroupRet(methodID, 2), seqID);
                        break;
                    default:
                        ITOPLog.d("[ " + seqID + " ] WeChat groupd errorcode=" + baseResp.errCode);
                        // Any other errCode, say -3, posts (methodID, 9999, -3, message), so the
                        // raw WeChat code travels in the third argument, where the denial case
                        // puts 9999.
                        IT.onPluginRetCallback(301, new ITOPGroupRet(methodID, 9999, baseResp.errCode, "WeChat response error : " + baseResp.errStr), seqID);
                        break;
                }
            }
        });
    }

    @Override
    public int createGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // All three fields must pass IT.isEmpty, because they fill the chatroom's group id, name
        // and nickname below.
        if(unionInfo != null && !IT.isEmpty(unionInfo.unionID)
                && !IT.isEmpty(unionInfo.unionName)
                && !IT.isEmpty(unionInfo.roleName)) {
            CreateChatroom.Req create = new CreateChatroom.Req();
            create.transaction = "create_room";
            create.groupId = unionInfo.unionID;
            create.chatroomName = unionInfo.unionName;
            create.chatroomNickName = unionInfo.roleName;
            // The openId comes from IT.getChannelOpenID, not from unionInfo.
            create.openId = IT.getChannelOpenID();

            // Registered before sendReq, so the handler is already in the queue when WeChat
            // answers.
            setWXClientCallback(seqID, 311);
            if (mIWXApi == null || !mIWXApi.sendReq(create)) {
                // Nothing reached WeChat, so no response will come: free the slot and report it now.
                WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAgentActivity.WECHAT_GROUP_CALLBACK);
                IT.onPluginRetCallback(301, new ITOPGroupRet(311, 9999, -2, "wechat sendReq failed"), seqID);
            }

            // Returns 0 on the accepted path too, and the outcome arrives later through the
            // handler unless the send failed.
            return 0;
        }

        // A failed field check posts code 11 at once, and no request is sent.
        IT.onPluginRetCallback(301, new ITOPGroupRet(311, 11), seqID);

        return 0;
    }

    @Override
    public int bindGroup(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Posts code 7 and returns 0 on every call, and reads no argument except to log unionInfo.
        IT.onPluginRetCallback(301, new ITOPGroupRet(312, 7), seqID);

        return 0;
    }

    @Override
    public int getGroupList(String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args extra = " + jsonInfo);

        // Posts the same fixed code 7 as bindGroup; jsonInfo is only logged.
        IT.onPluginRetCallback(301, new ITOPGroupRet(313, 7), seqID);

        return 0;
    }

    @Override
    public int getGroupState(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Returns 1 and posts nothing when unionID passes the check, so no WeChat request or
        // handler is involved.
        if (unionInfo != null && !IT.isEmpty(unionInfo.unionID)) {
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(314, 11), seqID);
        return 0;
    }

    @Override
    public int joinGroup(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Only unionID is required: roleName goes into chatroomNickName unchecked and groupInfo is
        // never read, unlike the QQ joinGroup, which also needs zoneID, roleID and groupID.
        if(unionInfo != null && !IT.isEmpty(unionInfo.unionID)){
            JoinChatroom.Req join = new JoinChatroom.Req();
            join.transaction = "join_room";
            join.groupId = unionInfo.unionID;
            join.chatroomNickName = unionInfo.roleName;
            join.openId = IT.getChannelOpenID();

            // Same order as createGroup: the handler is registered first, then sendReq runs, with
            // 315 as the methodID that onResp reports.
            setWXClientCallback(seqID, 315);
            if (mIWXApi == null || !mIWXApi.sendReq(join)) {
                // Nothing reached WeChat, so no response will come: free the slot and report it now.
                WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAgentActivity.WECHAT_GROUP_CALLBACK);
                IT.onPluginRetCallback(301, new ITOPGroupRet(315, 9999, -2, "wechat sendReq failed"), seqID);
            }

            return 0;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(315, 11), seqID);
        return 0;
    }

    @Override
    public int unbindGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Accepts on a non-empty unionID alone, with no WeChat call.
        if(unionInfo != null && !IT.isEmpty(unionInfo.unionID)){
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(316, 11), seqID);
        return 0;
    }

    @Override
    public int remindToBindGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){

        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Posts code 7 and returns 0 unconditionally.
        IT.onPluginRetCallback(301, new ITOPGroupRet(317, 7), seqID);

        return 0;
    }

    @Override
    public int sendGroupMessage(ITOPUnionInfo unionInfo, ITOPGroupMessage groupMessage, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Accepts on unionID alone; groupMessage is not examined here.
        if (unionInfo != null && !IT.isEmpty(unionInfo.unionID)) {
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(318, 11), seqID);
        return 0;
    }

    @Override
    public int getGroupRelation(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Checks unionID, not groupInfo, so a null groupInfo with a valid unionID still returns 1.
        if (unionInfo != null && !IT.isEmpty(unionInfo.unionID)) {
            return 1;
        }
        IT.onPluginRetCallback(301, new ITOPGroupRet(319, 11), seqID);
        return 0;
    }
}

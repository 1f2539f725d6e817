/*
 * Validates group requests for the QQ channel without sending anything: each method either returns
 * 1 and posts nothing, or posts a result through IT.onPluginRetCallback under key 301 and returns
 * 0. The posted ITOPGroupRet carries a per-method number, from 311 for createGroup through 319 for
 * getGroupRelation, and code 11 when a required field fails the IT.isEmpty check. sendGroupMessage
 * is the one method that never accepts; it posts code 7 on every call. The class holds no state,
 * so its methods can be called in any order.
 */
package com.tencent.gcloud.itop.group;

import com.tencent.gcloud.itop.api.group.ITOPGroupInfo;
import com.tencent.gcloud.itop.api.group.ITOPGroupMessage;
import com.tencent.gcloud.itop.api.group.ITOPGroupRet;
import com.tencent.gcloud.itop.api.group.ITOPUnionInfo;
import com.tencent.gcloud.itop.base.group.IGroup;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;

public class QQGroup implements IGroup {

    @Override
    public int createGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Accepts only when both unionID and unionName pass IT.isEmpty; a null unionInfo
        // short-circuits before any field is read, so it falls through to the failure post below.
        if(unionInfo != null && !IT.isEmpty(unionInfo.unionID) && !IT.isEmpty(unionInfo.unionName)) {
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(311, 11), seqID);
        return 0;
    }

    @Override
    public int bindGroup(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Accepts every call, null arguments included; groupInfo and jsonInfo are never read.
        return 1;
    }

    @Override
    public int getGroupList(String seqID, String jsonInfo){
        // Accepts unconditionally and, unlike the other methods, logs nothing.
        return 1;
    }

    @Override
    public int getGroupState(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        if (unionInfo != null && !IT.isEmpty(unionInfo.unionID)) {
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(314, 11), seqID);
        return 0;
    }

    @Override
    public int joinGroup(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Needs four fields: unionID, zoneID and roleID on unionInfo, plus groupID on groupInfo.
        // For example, a unionInfo with an empty zoneID posts (315, 11) and returns 0.
        if(unionInfo != null && !IT.isEmpty(unionInfo.unionID)
            && !IT.isEmpty(unionInfo.zoneID)
            && !IT.isEmpty(unionInfo.roleID)
            && groupInfo != null && !IT.isEmpty(groupInfo.groupID)){
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(315, 11), seqID);
        return 0;
    }

    @Override
    public int unbindGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        if(unionInfo != null && !IT.isEmpty(unionInfo.unionID)){
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(316, 11), seqID);
        return 0;
    }

    @Override
    public int remindToBindGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        if (unionInfo != null && !IT.isEmpty(unionInfo.unionID)) {
            return 1;
        }

        IT.onPluginRetCallback(301, new ITOPGroupRet(317, 11), seqID);
        return 0;
    }

    @Override
    public int sendGroupMessage(ITOPUnionInfo unionInfo, ITOPGroupMessage groupMessage, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // Posts code 7 and returns 0 on every call, so its arguments are never checked.
        IT.onPluginRetCallback(301, new ITOPGroupRet(318, 7), seqID);
        return 0;
    }

    @Override
    public int getGroupRelation(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo){
        ITOPLog.d("[ " + seqID + " ] with args unionInfo = " + (unionInfo != null ? unionInfo.toString() : "null"));

        // unionInfo must be non-null, but none of its fields is checked; only groupInfo.groupID is
        // tested for emptiness.
        if (unionInfo != null && groupInfo != null && !IT.isEmpty(groupInfo.groupID)) {
            return 1;
        }
        IT.onPluginRetCallback(301, new ITOPGroupRet(319, 11), seqID);
        return 0;
    }
}

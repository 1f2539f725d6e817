package com.tencent.gcloud.itop.base.group;

import com.tencent.gcloud.itop.api.group.ITOPGroupInfo;
import com.tencent.gcloud.itop.api.group.ITOPGroupMessage;
import com.tencent.gcloud.itop.api.group.ITOPUnionInfo;

/**
 * Stand-in for the SDK core's group plug-in contract. A call answers 1 when the server is to do
 * the work, or 0 after it posted its own result under observer 301.
 */
public interface IGroup {
    int createGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo);

    int bindGroup(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo);

    int getGroupList(String seqID, String jsonInfo);

    int getGroupState(ITOPUnionInfo unionInfo, String seqID, String jsonInfo);

    int joinGroup(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo);

    int unbindGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo);

    int remindToBindGroup(ITOPUnionInfo unionInfo, String seqID, String jsonInfo);

    int sendGroupMessage(ITOPUnionInfo unionInfo, ITOPGroupMessage groupMessage, String seqID, String jsonInfo);

    int getGroupRelation(ITOPUnionInfo unionInfo, ITOPGroupInfo groupInfo, String seqID, String jsonInfo);
}

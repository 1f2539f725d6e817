package com.itop.gcloud.msdk.api.group;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.MSDKServer;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.itop.api.group.ITOPGroupInfo;
import com.tencent.gcloud.itop.api.group.ITOPUnionInfo;
import com.tencent.gcloud.itop.base.group.IGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's group facade: each call runs the signed-in channel's group
 * plug-in; when the plug-in answers 1 the server does the work on groups kept in memory:
 * create (311) binds a new group to the union (its earlier group, if any, is unbound), relation
 * (319) reads a group, join (315) joins a union's bound group, unbind (316) unbinds the union's
 * group. Answers carry the group's id and name and its status (1 bound, 0 unbound); 11 when no
 * such group, 1001 without a sign-in. Results reach the group observer (301) on the main looper.
 */
public class MSDKGroup {
    private static final Map<String, ITOPGroupInfo> sGroups = new HashMap<>();
    private static final Map<String, String> sUnionOf = new HashMap<>();
    private static final Map<String, String> sGroupOf = new HashMap<>();

    public static void setGroupObserver(MSDKGroupObserver observer) {
        MSDKCore.setObserver(MSDKGroupObserver.class, observer);
    }

    public static void createGroup(String unionID, String unionName, String roleName, String zoneID, String roleID,
                                   String extraJson) {
        String seqID = MSDKCore.seqID();
        IGroup plugin = plugin(311, seqID);
        if (plugin != null && plugin.createGroup(union(unionID, unionName, zoneID, roleID, roleName), seqID,
                extraJson) == 1) {
            ITOPGroupInfo group = new ITOPGroupInfo();
            group.groupID = String.valueOf(10001 + sGroups.size());
            group.groupName = unionName;
            sGroups.put(group.groupID, group);
            sGroupOf.put(unionID, group.groupID);
            sUnionOf.put(group.groupID, unionID);
            answer(311, group.groupID, seqID);
        }
    }

    public static void getGroupRelation(String groupID, String extraJson) {
        String seqID = MSDKCore.seqID();
        IGroup plugin = plugin(319, seqID);
        if (plugin != null && plugin.getGroupRelation(union(sUnionOf.get(groupID), null, null, null, null),
                info(groupID), seqID, extraJson) == 1) {
            answer(319, groupID, seqID);
        }
    }

    public static void joinGroup(String unionID, String zoneID, String roleID, String groupID, String extraJson) {
        String seqID = MSDKCore.seqID();
        IGroup plugin = plugin(315, seqID);
        if (plugin != null && plugin.joinGroup(union(unionID, null, zoneID, roleID, null), info(groupID), seqID,
                extraJson) == 1) {
            answer(315, groupID != null && groupID.equals(sGroupOf.get(unionID)) ? groupID : null, seqID);
        }
    }

    public static void unbindGroup(String unionID, String unionName, String zoneID, String roleID,
                                   String extraJson) {
        String seqID = MSDKCore.seqID();
        IGroup plugin = plugin(316, seqID);
        if (plugin != null && plugin.unbindGroup(union(unionID, unionName, zoneID, roleID, null), seqID,
                extraJson) == 1) {
            answer(316, sGroupOf.remove(unionID), seqID);
        }
    }

    private static IGroup plugin(int methodID, String seqID) {
        MSDKLoginRet cur = MSDKServer.current();
        Object plugin = cur == null ? null : MSDKCore.plugin(cur.channel, "Group", seqID);
        if (!(plugin instanceof IGroup)) {
            MSDKCore.route(301, new MSDKGroupRet(methodID, cur == null ? 1001 : 17), seqID);
            return null;
        }
        return (IGroup) plugin;
    }

    private static void answer(int methodID, String groupID, String seqID) {
        ITOPGroupInfo group = sGroups.get(groupID);
        MSDKGroupRet ret = new MSDKGroupRet(methodID, group == null ? 11 : 0);
        if (group != null) {
            ret.groupInfo.add(group);
            ret.status = groupID.equals(sGroupOf.get(sUnionOf.get(groupID))) ? 1 : 0;
        }
        MSDKCore.route(301, ret, seqID);
    }

    private static ITOPUnionInfo union(String unionID, String unionName, String zoneID, String roleID,
                                       String roleName) {
        ITOPUnionInfo union = new ITOPUnionInfo();
        union.unionID = unionID;
        union.unionName = unionName;
        union.zoneID = zoneID;
        union.roleID = roleID;
        union.roleName = roleName;
        return union;
    }

    private static ITOPGroupInfo info(String groupID) {
        ITOPGroupInfo info = new ITOPGroupInfo();
        info.groupID = groupID;
        return info;
    }
}

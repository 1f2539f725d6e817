package com.tencent.gcloud.itop.api.group;

/**
 * Stand-in for the SDK core's guild (union) description used by the group calls.
 */
public class ITOPUnionInfo {
    public String unionID;
    public String unionName;
    public String zoneID;
    public String roleID;
    public String roleName;

    @Override
    public String toString() {
        return "unionID=" + unionID + ", unionName=" + unionName + ", zoneID=" + zoneID
                + ", roleID=" + roleID + ", roleName=" + roleName;
    }
}

package com.tencent.gcloud.itop.api.group;

/**
 * Stand-in for the SDK core's group description: id and name.
 */
public class ITOPGroupInfo {
    public String groupID;
    public String groupName;
}

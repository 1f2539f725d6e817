package com.tencent.gcloud.itop.api.group;

import com.tencent.gcloud.itop.api.ITOPRet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK core's group result: the groups found and a status, read from JSON as
 * {"groupInfo":[{"groupID":..,"groupName":..}],"status":0, ...ITOPRet keys}.
 */
public class ITOPGroupRet extends ITOPRet {
    public ArrayList<ITOPGroupInfo> groupInfo = new ArrayList<>();
    public int status;

    public ITOPGroupRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public ITOPGroupRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public ITOPGroupRet(JSONObject j) {
        super(j);
        status = j.optInt("status");
        JSONArray list = j.optJSONArray("groupInfo");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject g = list.optJSONObject(i);
            ITOPGroupInfo info = new ITOPGroupInfo();
            info.groupID = str(g, "groupID");
            info.groupName = str(g, "groupName");
            groupInfo.add(info);
        }
    }

    @Override
    protected void fill(JSONObject j) throws JSONException {
        super.fill(j);
        JSONArray list = new JSONArray();
        for (ITOPGroupInfo g : groupInfo) {
            list.put(new JSONObject().put("groupID", g.groupID).put("groupName", g.groupName));
        }
        j.put("groupInfo", list);
        j.put("status", status);
    }
}

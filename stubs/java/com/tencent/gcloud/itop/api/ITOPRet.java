package com.tencent.gcloud.itop.api;

import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK core's result: method id, result code and the third party's code.
 * Subclasses add their fields in fill() and in their JSONObject constructor.
 */
public class ITOPRet implements JsonSerializable {
    public int methodNameID;
    public int retCode;
    public String retMsg;
    public int thirdCode;
    public String thirdMsg;
    public String extraJson;

    public ITOPRet() {
    }

    public ITOPRet(int methodNameID, int retCode) {
        this(methodNameID, retCode, IT.getRetMsg(retCode), 0, null);
    }

    public ITOPRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode, IT.getRetMsg(retCode), thirdCode, null);
    }

    public ITOPRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, IT.getRetMsg(retCode), thirdCode, thirdMsg);
    }

    public ITOPRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    public ITOPRet(JSONObject j) {
        methodNameID = j.optInt("methodNameID");
        retCode = j.optInt("retCode");
        retMsg = str(j, "retMsg");
        thirdCode = j.optInt("thirdCode");
        thirdMsg = str(j, "thirdMsg");
        extraJson = str(j, "extraJson");
    }

    /** A missing or null key gives null, so absent values stay absent after a copy. */
    protected static String str(JSONObject j, String key) {
        return j.isNull(key) ? null : j.optString(key);
    }

    protected void fill(JSONObject j) throws JSONException {
        j.put("methodNameID", methodNameID);
        j.put("retCode", retCode);
        j.put("retMsg", retMsg);
        j.put("thirdCode", thirdCode);
        j.put("thirdMsg", thirdMsg);
        j.put("extraJson", extraJson);
    }

    public JSONObject toJSONObject() {
        JSONObject j = new JSONObject();
        try {
            fill(j);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return j;
    }

    @Override
    public String toJSONString() {
        return toJSONObject().toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}

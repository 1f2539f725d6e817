package com.tencent.gcloud.itop.tools.json;

import org.json.JSONException;

/**
 * Stand-in for the SDK core's JSON contract: a value that writes itself as a JSON string.
 */
public interface JsonSerializable {
    String toJSONString() throws JSONException;
}

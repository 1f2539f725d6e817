package com.tencent.gcloud.itop.api.friend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK core's share/message request: who, what, and which media.
 */
public class ITOPFriendReqInfo {
    public String user;
    public String title;
    public String desc;
    public String link;
    public String imagePath;
    public String thumbPath;
    public String mediaPath;
    public int type;
    public String extraJson;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("user", user).put("title", title).put("desc", desc)
                    .put("link", link).put("imagePath", imagePath).put("thumbPath", thumbPath)
                    .put("mediaPath", mediaPath).put("type", type).put("extraJson", extraJson)
                    .toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }
}

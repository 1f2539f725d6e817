package com.itop.gcloud.msdk.api.notice;

import com.itop.gcloud.msdk.api.MSDKCore;
import com.itop.gcloud.msdk.api.MSDKServer;
import com.tencent.gcloud.itop.tools.IT;
import com.tencent.gcloud.itop.tools.ITOPLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's notice facade: loadNoticeData answers the server data's "notices"
 * that match the call (a notice's "scene", "language", "region" or "partition", when given,
 * must equal the argument) to the notice observer on the main looper.
 */
public class MSDKNotice {

    public static void setNoticeObserver(MSDKNoticeObserver observer) {
        MSDKCore.setObserver(MSDKNoticeObserver.class, observer);
    }

    public static void loadNoticeData(String scene, String language, int region, String partition,
                                      String extraJson) {
        try {
            JSONArray notices = MSDKServer.data().optJSONArray("notices");
            JSONArray found = new JSONArray();
            for (int i = 0; notices != null && i < notices.length(); i++) {
                JSONObject n = notices.getJSONObject(i);
                if (matches(n, "scene", scene) && matches(n, "language", language)
                        && matches(n, "region", String.valueOf(region)) && matches(n, "partition", partition)) {
                    found.put(n);
                }
            }
            final MSDKNoticeRet ret = new MSDKNoticeRet(new JSONObject().put("retCode", 0)
                    .put("retMsg", IT.getRetMsg(0)).put("noticeInfoList", found));
            final MSDKNoticeObserver observer = MSDKCore.getObserver(MSDKNoticeObserver.class);
            MSDKCore.post(new Runnable() {
                @Override
                public void run() {
                    if (observer != null) {
                        observer.onLoadNoticeData(ret);
                    }
                }
            });
        } catch (Exception e) {
            ITOPLog.e("loadNoticeData: " + e);
        }
    }

    private static boolean matches(JSONObject notice, String key, String value) {
        return !notice.has(key) || notice.optString(key).equals(value);
    }
}

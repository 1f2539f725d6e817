/*
 * Public mutable request fields, defaulting to empty strings, zero and true.
 */
package com.tencent.midas.api.request;

/**
 * Stand-in for the billing service's request: the fields the game sets.
 */
public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String saveValue = "";
    public int resId = 0;
    public ExtendInfo extendInfo = new ExtendInfo();

    public static class ExtendInfo {
        public String unit = "";
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }
}

package com.tencent.midas.api;

/**
 * Stand-in for the billing service's pay answer: resultCode 0 is a payment, any other a failure.
 */
public class APMidasResponse {
    public int resultCode = -1;
    public String resultMsg = "";
    public int realSaveNum = 0;
    public int payChannel = -1;
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
}

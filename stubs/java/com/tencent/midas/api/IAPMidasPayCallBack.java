package com.tencent.midas.api;

/**
 * Stand-in for the billing service's pay callback: the answer of APMidasPayAPI.launchPay.
 */
public interface IAPMidasPayCallBack {

    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}

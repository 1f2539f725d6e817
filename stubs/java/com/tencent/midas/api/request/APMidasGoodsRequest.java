package com.tencent.midas.api.request;

/**
 * Stand-in for the billing service's goods request.
 */
public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType = 0;
    public String goodsTokenUrl = "";
}

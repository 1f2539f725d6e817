package com.tencent.midas.api.request;

/**
 * Stand-in for the billing service's game currency request.
 */
public class APMidasGameRequest extends APMidasBaseRequest {
    public boolean isCanChange = true;
}

package com.tencent.gcloud.itop.base;

import com.tencent.gcloud.itop.api.ITOPRet;

/**
 * Stand-in for the SDK core's inner callback: onNotify with the data asked for, onResult with an
 * error result.
 */
public abstract class ITOPInnerCallback<T> {
    protected String seqID;

    public ITOPInnerCallback() {
        this("");
    }

    public ITOPInnerCallback(String seqID) {
        this.seqID = seqID;
    }

    public abstract void onNotify(T data);

    public abstract void onResult(ITOPRet ret);
}

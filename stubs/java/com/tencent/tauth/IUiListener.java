package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's listener: receives the outcome of a request the QQ app answered
 * (see Tencent.onActivityResultData).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

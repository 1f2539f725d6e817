package com.tencent.gcloud.itop.base.login;

/**
 * Stand-in for the SDK core's login plug-in contract (QQLogin, WeChatLogin).
 */
public interface LoginInterface {
    void login(int methodID, String pre, String permissions, String seqID, String extraInfo);

    void logout(String seqID, String extraInfo);
}

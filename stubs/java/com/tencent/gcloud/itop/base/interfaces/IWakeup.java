package com.tencent.gcloud.itop.base.interfaces;

/**
 * Stand-in for the SDK core's wake-up contract: turns a launch's extras (JSON) into the channel's
 * login plug-in info (JSON), or null when the launch is not this channel's.
 */
public interface IWakeup {
    String makeLoginWakeupRet(String shareRet);
}

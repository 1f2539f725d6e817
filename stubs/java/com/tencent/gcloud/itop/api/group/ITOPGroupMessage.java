package com.tencent.gcloud.itop.api.group;

/**
 * Stand-in for the SDK core's group message; the plug-ins only pass it along.
 */
public class ITOPGroupMessage {
}

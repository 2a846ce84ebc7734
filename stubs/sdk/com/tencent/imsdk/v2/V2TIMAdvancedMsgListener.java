// Stand-in for Tencent IM SDK (imsdk V2TIM), written for this project's runs and tests.
package com.tencent.imsdk.v2;

/** The message listener. */
public abstract class V2TIMAdvancedMsgListener {
    /** A group message (getGroupID() set) or a one-to-one message (getGroupID() null). */
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}

// Stand-in for Tencent IM SDK (imsdk V2TIM), written for this project's runs and tests.
package com.tencent.imsdk.v2;

/** The group event listener. */
public abstract class V2TIMGroupListener {
    public void onGroupDismissed(String groupID, String opUserID) {
    }
}

// Stand-in for Tencent IM SDK (imsdk V2TIM), written for this project's runs and tests.
package com.tencent.imsdk.v2;

/** The result callback. */
public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}

/* Stand-in for Tencent's push SDK (TPNS) operation callback, written for this project's runs and tests. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    /** For registerPush, data is the device token. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

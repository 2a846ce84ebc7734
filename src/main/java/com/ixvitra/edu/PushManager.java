/*
 * Registers the device with Tencent's push service and stores the returned data, as a string,
 * under LoginManager.KEY_PUSH_TOKEN, where every login request reads it. A failure is only logged.
 * init needs ViaxApplication.onCreate to have run first, since it uses the application context.
 */
package com.ixvitra.edu;

import android.util.Log;

import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送注册：设备向推送服务注册，得到的 token 存下，登录时作为 tpns_token 发给服务器。
 */
public class PushManager {

    private static final String TAG = PushManager.class.getSimpleName();

    public static void init() {
        XGPushManager.registerPush(ViaxApplication.getContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                SafeSharePreferenceUtil.saveString(LoginManager.KEY_PUSH_TOKEN, String.valueOf(data));
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e(TAG, "注册推送失败，错误码：" + errCode + "，" + msg);
            }
        });
    }
}

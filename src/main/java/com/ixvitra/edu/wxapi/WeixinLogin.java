package com.ixvitra.edu.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts WeChat's sign-in. WeChat answers at WXEntryActivity, which hands openid and unionid to
 * LoginSMSActivity.
 */
public class WeixinLogin {

    /** The app's id on WeChat's open platform. */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** The app secret that goes with APP_ID, for the code exchange. */
    static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Asks WeChat for an auth code; false when WeChat is not installed or took no request.
     */
    public static boolean login(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ixvitra_login";
        return api.sendReq(req);
    }
}

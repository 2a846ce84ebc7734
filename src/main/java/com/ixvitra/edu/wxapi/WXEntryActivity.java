/*
 * Receives WeChat's callback after WeixinLogin's request. handleIntent passes the result to
 * onResp, which trades a successful sign-in's auth code for openid and unionid through an OkHttp
 * call to the access-token endpoint. The answer arrives on OkHttp's thread, and onExchanged moves
 * back to the main thread to show a failure toast or start LoginSMSActivity with both ids. Each
 * branch here ends in finish, so the screen lives for one exchange.
 */
package com.ixvitra.edu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WeChat's answer to WeixinLogin. The auth code is exchanged for openid and unionid, which go to
 * LoginSMSActivity's onNewIntent; then this screen finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** WeChat's sign-in service. */
    private static final String WX_HOST = System.getProperty("ixvitra.wx.host", "https://api.weixin.qq.com/");

    /**
     * One client is shared by every instance, so its connection pool and threads are reused across
     * sign-ins.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, WeixinLogin.APP_ID, false);
        // handleIntent returns false for an Intent that carries no WeChat message; the screen then
        // closes at once.
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback when the running screen is
        // reused.
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an OK sign-in response is exchanged. Other response types and error codes close the
        // screen with no message.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            exchangeCode(((SendAuth.Resp) resp).code);
        } else {
            // Cancelled or refused.
            finish();
        }
    }

    private void exchangeCode(String code) {
        // The path is appended straight to WX_HOST, which the system property ixvitra.wx.host can
        // replace, so the host value must end in a slash.
        HttpUrl url = HttpUrl.parse(WX_HOST + "sns/oauth2/access_token").newBuilder()
                .addQueryParameter("appid", WeixinLogin.APP_ID)
                .addQueryParameter("secret", WeixinLogin.APP_SECRET)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported like missing ids: both are null, so onExchanged
                // shows the failure toast.
                onExchanged(null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String openid = null;
                String unionid = null;
                try (ResponseBody body = response.body()) {
                    // The body is parsed whatever the HTTP status; an error answer without the two
                    // keys leaves both ids null.
                    JSONObject json = new JSONObject(body.string());
                    openid = json.optString("openid", null);
                    unionid = json.optString("unionid", null);
                } catch (JSONException e) {
                    // not an answer of the service
                }
                // Reached after the body is closed, also when the JSON could not be parsed, so
                // that case ends in the failure toast too.
                onExchanged(openid, unionid);
            }
        });
    }

    /** On an OkHttp thread: hands the ids over on the main thread. */
    private void onExchanged(final String openid, final String unionid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both ids are required; either one null or empty counts as a failed sign-in.
                if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(unionid)) {
                    ToastUtils.showShort("微信登录失败");
                } else {
                    Intent intent = new Intent(WXEntryActivity.this, LoginSMSActivity.class);
                    intent.putExtra("openid", openid);
                    intent.putExtra("unionid", unionid);
                    startActivity(intent);
                }
                // Closes this screen after either the toast or the hand-over.
                finish();
            }
        });
    }
}

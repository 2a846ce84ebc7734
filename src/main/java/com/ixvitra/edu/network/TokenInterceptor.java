/*
 * Adds a token header to each request, times the round trip and logs both bodies with secret form
 * values masked. It then reads the Global-heard response header, and for codes 1001 or 1002 it
 * logs the user out and opens LoginSMSActivity unless that screen is already on top. The response
 * is returned as received, so callers can still read its body.
 */
package com.ixvitra.edu.network;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.TopActivityManager;
import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.util.Sign;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {

    private final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // When logged out, the header still goes out, signed from a fixed string instead of the
        // user's token.
        if(LoginManager.isLogin()) {
            builder.addHeader("token", Sign.encodeSign(LoginManager.getToken()));
        }else {
            builder.addHeader("token", Sign.encodeSign("eduapp"));
        }
        Request request = builder.build();

        RequestBody requestBody = request.body();
        String requestBodyStr = null;

        //这里拿到请求的body
        if (requestBody != null) {
            Buffer requestBuffer = new Buffer();
            // Copies the body into a separate Buffer only to build the log text.
            requestBody.writeTo(requestBuffer);
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            requestBodyStr = requestBuffer.readString(charset);
            // secret values are masked in the log
            requestBodyStr = requestBodyStr.replaceAll("(" + DefaultParamsInterceptor.SECRET_FIELDS + ")=[^&]*", "$1=***");
        }
        long t1 = System.nanoTime();
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        long responseTimeMS = TimeUnit.NANOSECONDS.toMillis(t2 - t1);
        //这里拿到响应的body
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // request(Long.MAX_VALUE) pulls the whole response into the source's buffer, and reading a
        // clone leaves those bytes in place for the converter that reads the body later.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
        try {
            //不支持的编码会抛异常
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        String bodyString = buffer.clone().readString(charset);
        Log.d("log","收到响应 "+response.code()+" "+response.message()+" 耗时："+responseTimeMS+"\n请求url："+response.request().url()+"\n请求body："+requestBodyStr+"\n响应body：" + bodyString);
        String gheader = response.header("Global-heard");
        try {
            //检查是否因token过期或不存在等原因被踢出
            if (!TextUtils.isEmpty(gheader)) {
                JSONObject json = new JSONObject(gheader);
                int code = json.getInt("code");
                // Malformed JSON or a missing code key throws into the empty catch below, and the
                // response is still returned.
                if(code==1001||code==1002){
                    LoginManager.logOut(null);  //退出登录
                    //跳到登录界面
                    Activity topActivity = TopActivityManager.getInstance().getTopActivity();
                    // Skips the restart when the login screen is already on top, so it is not
                    // opened again over itself.
                    if(topActivity instanceof LoginSMSActivity){
                        //如果已经是登录界面就不管
                    }else{
                        TopActivityManager.getInstance().closeAllActivity();
                        Intent intent = new Intent(ViaxApplication.getContext(), LoginSMSActivity.class);
                        // NEW_TASK is needed because startActivity is called on the application
                        // context, not on an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ViaxApplication.getContext().startActivity(intent);
                    }
                }
            }
        }catch (Exception e){

        }

        return response;
    }


}

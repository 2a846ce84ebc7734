/*
 * OkHttp interceptor that rebuilds form-encoded requests so they carry plat, version and ver_name
 * fields ahead of the caller's fields, and logs the form with secret values masked. Requests with
 * any other body, or none, go on unchanged. RetrofitManager adds it before TokenInterceptor, so
 * that interceptor sees and logs the extended form.
 */
package com.ixvitra.edu.network;

import android.util.Log;

import com.ixvitra.edu.ViaxApplication;
import com.ixvitra.library.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DefaultParamsInterceptor implements Interceptor {



    private static final String TAG = DefaultParamsInterceptor.class.getSimpleName();
    // Form fields whose values the request logs mask.
    static final String SECRET_FIELDS = "password|token|accessToken|tpns_token|openid|unionid|vcode|sms_code";

    private final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        StringBuilder builder = new StringBuilder();
        if (null != requestBody) {
            if (requestBody instanceof FormBody) {
                // The rebuilt form replaces the body, while URL and method stay the same.
                FormBody formBody = addParamsToFormBody((FormBody) requestBody, builder);
                if (null != formBody) {
                    Log.d(TAG, builder.toString());
                    request = request.newBuilder()
                            .url(request.url())
                            .method(request.method(), formBody)
                            .build();
                }
            } else if (requestBody instanceof MultipartBody) {
                // multipart bodies are sent unchanged
            }

        }
        return chain.proceed(request);
    }

    /**
     * Adds the common fields first, then copies each original field with its already-encoded name
     * and value, so nothing is encoded twice. The log line is built in parallel from decoded
     * values: a form phone=1&vcode=2 logs as
     * appcode=android&version=…&ver_name=…&phone=1&vcode=***.
     */
    private FormBody addParamsToFormBody(FormBody formBody, StringBuilder builder) {
        FormBody.Builder newFormBodyBuilder = new FormBody.Builder();
        //加入公共参数
        newFormBodyBuilder.add("plat", "android");
        builder.append("appcode=android");
        newFormBodyBuilder.add("version", "" + Utils.getVersionCode(ViaxApplication.getContext()));
        builder.append("&").append("version=" + Utils.getVersionCode(ViaxApplication.getContext()));
        newFormBodyBuilder.add("ver_name", Utils.getVerName(ViaxApplication.getContext()));
        builder.append("&").append("ver_name=" + Utils.getVerName(ViaxApplication.getContext()));
        for (int i = 0; i < formBody.size(); i++) {
            newFormBodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
            String name = formBody.name(i);
            // secret values are masked in the log
            String logValue = name.matches(SECRET_FIELDS) ? "***" : formBody.value(i);
            builder.append("&").append(name).append("=").append(logValue);
        }
        return newFormBodyBuilder.build();
    }
}

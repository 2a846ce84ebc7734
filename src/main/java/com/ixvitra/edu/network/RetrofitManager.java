/*
 * Holds the single Retrofit instance for the main API, built once in the static initializer and
 * returned by getRetrofit. Its client runs the default-params, token and logging interceptors in
 * that order, so each form request gains the common fields before the token header is added and
 * the body is logged.
 */
package com.ixvitra.edu.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;

public class RetrofitManager {

    /***
     * 超时时间
     */
    private static final long DEFAULT_TIMEOUT = 30;

    /**
     * The ixvitra.api.host system property can override this; it must end with a slash for
     * Retrofit.
     */
    private static final String Host = System.getProperty("ixvitra.api.host", "https://appapi.eduapp.example/");

    static Retrofit retrofit;

    static {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                //设置出现错误进行重新连接。
                .retryOnConnectionFailure(true);
        builder.addInterceptor(new DefaultParamsInterceptor());
        builder.addInterceptor(new TokenInterceptor());
        builder.addInterceptor(new HttpLoggingInterceptor());

        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(Host)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    private <T> void  toSubscribe(Observable<T> o, Subscriber<T> s){
    }
}

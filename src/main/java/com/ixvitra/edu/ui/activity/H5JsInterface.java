/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface. Most of them only log.
 * close() finishes the hosting activity, and watchVCVideoWithId hands an id and type to the video
 * player helper. close(String) sends a logged-in user back to MainActivity and posts a
 * LogoutEvent. Both close methods act only when the constructor's context is an Activity.
 */
package com.ixvitra.edu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.ToastUtils;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.VideoPlayerHelper;
import com.ixvitra.edu.event.LogoutEvent;
import com.ixvitra.library.common.ViaxCallback;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class H5JsInterface {

    /**
     * Used only when it is an Activity; with any other context both close methods skip their
     * activity work.
     */
    private Context context;

    public H5JsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void imageClick(String src) {
        Log.e("imageClick", "----点击了图片");
        Log.e("src", src);
    }

    @JavascriptInterface
    public void textClick(String type, String item_pk) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(item_pk)) {
            Log.e("textClick", "----点击了文字");
            Log.e("type", type);
            Log.e("item_pk", item_pk);
        }
    }

    /**
     * 无参数的js调用android方法
     */
    @JavascriptInterface
    public void startFunction() {
        Log.e("startFunction", "----无参");
    }

    /**
     * 有参数的js调用android方法
     *
     * @param jsinfo
     */
    @JavascriptInterface
    public void startFunction(String jsinfo) {
        Log.e("startFunction", "----有参" + jsinfo);
    }

    /**
     * js调用，关闭h5页面
     */
    @JavascriptInterface
    public void close() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Log.e("fbb", "close: callback");
    }

    /**
     * js调用，目前只打印日志
     */
    @JavascriptInterface
    public void changeToDarkStatusStyle() {
        Log.e("fbb", "changeToDarkStatusStyle");
    }

    /**
     * js调用，目前只打印日志
     */
    @JavascriptInterface
    public void changeToLightStyle() {
        Log.e("fbb", "changeToLightStyle");
    }

    @JavascriptInterface
    public void watchVCVideoWithId(String id, int type) {
        Log.e("fbb", "watchVCVideoWithId :" + id + " type:" + type);
        // Failures from the player helper are shown as a long toast with the returned message;
        // success needs no action here.
        VideoPlayerHelper.playVcCourse(id, type, new ViaxCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFail(String code, String msg) {
                ToastUtils.showLong(msg);
            }
        });
    }

    @JavascriptInterface
    public void close(String otherParam) {
        Log.e("fbb", "close :" + otherParam);
        // When no user is logged in, nothing happens beyond the log line.
        if (!LoginManager.isLogin()) {
            return;
        }
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            Intent intent = new Intent(act, MainActivity.class);
            //设置Intent的FLAG
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //启动页面
            act.startActivity(intent);
            // Posted only when the context is an Activity, right after the navigation is started.
            EventBus.getDefault().post(new LogoutEvent());
        }
    }

    public static class VCVideoParams implements Serializable {
        public String pid;
    }
}

/*
 * Hosts a WebView that loads a URL passed in the Intent extras, with JavaScript and DOM storage on
 * and an H5JsInterface object exposed to the page. Callers use startH5Page for a fixed title under
 * the native bar, or Builder, which appends query parameters to a base URL and can hide the bar or
 * let the page's title replace the native one. Both paths end in the private start, which packs
 * the four extras that onCreate reads back. Back steps through the page history before the screen
 * closes.
 */
package com.ixvitra.edu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-app web page. The page's JS reaches the app through H5JsInterface, registered as "android".
 * With the title bar, a back button and the title are shown; with the web title, the title follows
 * the page's own.
 */
public class H5MainActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_USE_TITLE_BAR = "useTitleBar";
    private static final String EXTRA_USE_WEB_TITLE = "useWebTitle";

    WebView mWebView;
    TextView mTvTitle;
    boolean mUseWebTitle;

    /**
     * Opens url under the native title bar showing title.
     */
    public static void startH5Page(Context context, String url, String title) {
        start(context, url, title, true, false);
    }

    private static void start(Context context, String url, String title, boolean useTitleBar, boolean useWebTitle) {
        Intent intent = new Intent(context, H5MainActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_USE_TITLE_BAR, useTitleBar);
        intent.putExtra(EXTRA_USE_WEB_TITLE, useWebTitle);
        // A non-Activity context such as the application needs NEW_TASK to start an Activity;
        // started from an Activity, the page joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_main);
        Intent intent = getIntent();
        // The defaults match what start passes, so they only matter for an Intent built some other
        // way.
        mUseWebTitle = intent.getBooleanExtra(EXTRA_USE_WEB_TITLE, false);
        findViewById(R.id.layout_title_bar).setVisibility(
                intent.getBooleanExtra(EXTRA_USE_TITLE_BAR, true) ? View.VISIBLE : View.GONE);
        mTvTitle = findViewById(R.id.tv_title);
        // Builder passes an empty string here, so the bar stays blank unless onReceivedTitle fills
        // it when useWebTitle is set.
        mTvTitle.setText(intent.getStringExtra(EXTRA_TITLE));

        mWebView = findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts reach the object as window.android; it is built with this Activity.
        mWebView.addJavascriptInterface(new H5JsInterface(this), "android");
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Without the web-title option, the text from the extras stays in place even after
                // the page navigates.
                if (mUseWebTitle) {
                    mTvTitle.setText(title);
                    setTitle(title);
                }
            }
        });
        // The load comes last, after both clients are set, so the first page's title and link
        // handling already go through them.
        mWebView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the pages visited inside this view; the screen only closes from the
        // first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the Activity goes away; it must not be used
        // after this.
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Builds the page address from a base URL and query parameters, then opens it.
     */
    public static class Builder {
        private Context context;
        private String url;
        /**
         * LinkedHashMap keeps the parameters in the order they were added, so the query string
         * follows call order; adding a key again replaces its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private boolean useTitleBar = true;
        private boolean useWebTitle = false;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addUrlParam(String key, String value) {
            // A null value becomes an empty string, giving "key=" in the query instead of dropping
            // the key.
            params.put(key, value == null ? "" : value);
            return this;
        }

        public Builder useTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        public Builder useWebTitle(boolean useWebTitle) {
            this.useWebTitle = useWebTitle;
            return this;
        }

        public void buildAndGo() {
            // Needs setUrl and setContext first. Query parameters already in the URL are kept, and
            // new ones are encoded: url "/page?a=1" plus addUrlParam("b", "x y") gives
            // "/page?a=1&b=x%20y".
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            // The title is passed empty, so unless useWebTitle is set the bar shows no text.
            start(context, builder.build().toString(), "", useTitleBar, useWebTitle);
        }
    }
}

/*
 * Checks the agreement links. The consent dialog on the splash screen and the checkbox text on the
 * login screen each open H5MainActivity with the right title and page. tapLink finds a link by its
 * text and calls its span directly, skipping touch handling.
 */
package com.ixvitra.edu.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.R;
import com.ixvitra.edu.baselib.utils.SafeSharePreferenceUtil;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyClickSpanTest extends AppScreens {

    /** Taps the link whose text is name, as LinkMovementMethod hands the tap to its span. */
    private static void tapLink(TextView view, String name) {
        Spanned text = (Spanned) view.getText();
        // Spans are tried in the order getSpans returns them. The first whose covered text
        // contains name is clicked and the rest are ignored.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(name)) {
                span.onClick(view);
                return;
            }
        }
        // A missing or renamed link fails here with its name instead of passing silently.
        throw new AssertionError("no link " + name);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        // Launching the splash shows the consent dialog before anything else.
        SplashActivity splash = launch(SplashActivity.class);
        PrivateAgreementDialog consent = (PrivateAgreementDialog) ShadowDialog.getLatestDialog();
        tapLink(consent.findViewById(R.id.tv_agreement_content), "用户协议");
        // Only the title is checked here, because this tap can happen before the app's metadata
        // has arrived.
        Intent userPage = next(splash);
        assertEquals(H5MainActivity.class.getName(), userPage.getComponent().getClassName());
        assertEquals("用户协议", userPage.getStringExtra("title"));

        // once the app's metadata is in, the login screen links to the server's pages
        waitUntil(() -> !SafeSharePreferenceUtil.getString("s_privacy_agreement", "").isEmpty());
        // Agreeing makes the splash start the login screen, whose intent next(splash) returns.
        consent.findViewById(R.id.bt_agree).performClick();
        LoginSMSActivity login = launch(LoginSMSActivity.class, next(splash));
        tapLink(login.findViewById(R.id.checkbox_agreement), "隐私协议");
        H5MainActivity page = launch(H5MainActivity.class, next(login));
        // The WebView shadow records the last URL loaded, and it must be the privacy page under
        // the test server's address.
        assertEquals(server.baseUrl() + "pages/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("隐私协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }
}

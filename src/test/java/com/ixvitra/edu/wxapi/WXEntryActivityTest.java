/*
 * Plays WeChat's side of a sign-in. weixinAnswer gets a code from the test server for the given
 * ids and packs it in a SendAuth.Resp. It sends that through MMessageActV2 and returns the intent
 * WeChat would start. loginWith launches WXEntryActivity with that intent and hands the intent it
 * starts back to an open login screen via onNewIntent. A bound account goes straight to
 * MainActivity; an unbound one binds a phone, including a resend of the SMS code after the
 * countdown, and then logs in.
 */
package com.ixvitra.edu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.login.LoginSMSActivity;
import com.ixvitra.edu.ui.activity.BindPhoneStep1Activity;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.SmsCodeVertifyActivity;
import com.ixvitra.edu.ui.widget.SmsVertifyCode;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class WXEntryActivityTest extends AppScreens {

    /** WeChat's answer to the sign-in request, sent to WXEntryActivity the way WeChat sends it. */
    private static Intent weixinAnswer(String unionid, String openid) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        // The server issues the code for these ids, so when the app exchanges it the server
        // answers with the same unionid and openid.
        resp.code = server.issueWeixinCode(unionid, openid);
        resp.state = "ixvitra_login";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + WeixinLogin.APP_ID;
        args.bundle = new Bundle();
        // The response is written into the bundle that travels with the sent message.
        resp.toBundle(args.bundle);
        Application app = RuntimeEnvironment.getApplication();
        // send starts the activity named by targetPkgName and targetClassName. Robolectric only
        // records it, so getNextStartedActivity returns that intent.
        MMessageActV2.send(app, args);
        // WeChat marks its answers with its token
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
    }

    /** The login screen, still open under WeChat, gets the ids through onNewIntent. */
    private static LoginSMSActivity loginWith(String unionid, String openid) {
        // The login screen is set up first so it is already open when WXEntryActivity sends the
        // ids back to it.
        ActivityController<LoginSMSActivity> login = Robolectric.buildActivity(LoginSMSActivity.class).setup();
        WXEntryActivity entry = launch(WXEntryActivity.class, weixinAnswer(unionid, openid));
        // WXEntryActivity's started intent must carry the same unionid it received through the
        // code exchange.
        Intent ids = next(entry);
        assertEquals(unionid, ids.getStringExtra("unionid"));
        // newIntent delivers the intent to the existing activity through onNewIntent, not to a new
        // instance.
        login.newIntent(ids);
        return login.get();
    }

    @Test
    public void boundAccountLogsIn() {
        LoginSMSActivity login = loginWith("wx-union-10002", "wx-open-10002");
        // The server has this unionid bound to user 10002, so login goes straight to MainActivity
        // and stores that id.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("10002", LoginManager.getUserId());
    }

    @Test
    public void unboundAccountBindsAPhoneThenLogsIn() {
        LoginSMSActivity login = loginWith("wx-union-a1", "wx-open-a1");
        Intent bindIntent = next(login);
        // Ids with no bound account send the login screen to phone binding instead of
        // MainActivity.
        assertEquals(BindPhoneStep1Activity.class.getName(), bindIntent.getComponent().getClassName());
        BindPhoneStep1Activity bind = launch(BindPhoneStep1Activity.class, bindIntent);
        type(bind, R.id.edit_phone_num, "13700137000");
        bind.findViewById(R.id.bt_get_sms).performClick();
        SmsCodeVertifyActivity code = launch(SmsCodeVertifyActivity.class, next(bind));
        // the code is sent again once the countdown is over, still as a binding code
        String first = server.smsCode("13700137000", "35506");
        // Advancing the main looper's clock by 60 seconds ends the countdown. The resend button is
        // clickable only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(code.findViewById(R.id.bt_reget_smscode).isClickable());
        code.findViewById(R.id.bt_reget_smscode).performClick();
        // The resend is proved by the server holding a different code under the same phone and
        // second argument.
        waitUntil(() -> !first.equals(server.smsCode("13700137000", "35506")));
        SmsVertifyCode boxes = code.findViewById(R.id.edit_sms_code);
        ((EditText) boxes.getChildAt(1)).setText(server.smsCode("13700137000", "35506"));
        assertEquals(MainActivity.class.getName(), next(code).getComponent().getClassName());
        // The logged-in id must be the one the server gave the newly bound phone.
        assertEquals(server.userIdOf("13700137000"), LoginManager.getUserId());
    }
}

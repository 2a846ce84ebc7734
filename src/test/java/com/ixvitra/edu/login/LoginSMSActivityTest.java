/*
 * Robolectric tests of the login screen and the SMS code screen, run against the test server,
 * whose sent codes the tests read back. openAgreed ticks the agreement box because sending a code
 * or logging in is refused without it. codeScreen then types a phone number, asks for a code and
 * launches the code screen from the intent the login screen started. The tests cover code login
 * and password login reaching MainActivity with the expected user id, and server error messages
 * shown as toasts. They also cover the checks that run before any code is sent, including numbers
 * outside area 86.
 */
package com.ixvitra.edu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.edu.ui.activity.SmsCodeVertifyActivity;
import com.ixvitra.edu.ui.widget.SmsVertifyCode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LoginSMSActivityTest extends AppScreens {

    private static LoginSMSActivity openAgreed() {
        LoginSMSActivity a = launch(LoginSMSActivity.class);
        a.findViewById(R.id.checkbox_agreement).performClick();
        return a;
    }

    /** Asks for a login code for a mainland phone; the code screen opened with the app's intent. */
    private static SmsCodeVertifyActivity codeScreen(String phone) {
        LoginSMSActivity a = openAgreed();
        type(a, R.id.edit_phone_num, phone);
        a.findViewById(R.id.bt_get_sms).performClick();
        Intent intent = next(a);
        // The intent is checked to name the code screen before launching it, so a wrong target
        // fails here rather than in a later step.
        assertEquals(SmsCodeVertifyActivity.class.getName(), intent.getComponent().getClassName());
        return launch(SmsCodeVertifyActivity.class, intent);
    }

    private static void typeCode(SmsCodeVertifyActivity v, String code) {
        // The whole code is set into the widget's second child only; smsCodeLogsInToMain shows
        // that typing it there is enough to submit it.
        SmsVertifyCode boxes = v.findViewById(R.id.edit_sms_code);
        ((EditText) boxes.getChildAt(1)).setText(code);
    }

    @Test
    public void smsCodeLogsInToMain() {
        SmsCodeVertifyActivity v = codeScreen("13800138000");
        // The server returns the code it actually sent to this phone, so the test types the right
        // one.
        String code = server.smsCode("13800138000", "35505");
        typeCode(v, code);
        assertEquals(MainActivity.class.getName(), next(v).getComponent().getClassName());
        assertEquals("10001", LoginManager.getUserId());
        // the request logs mask the code
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log line is scanned, so the code must not appear as a code= parameter in any
            // request log.
            assertFalse(item.msg, item.msg.contains("code=" + code));
        }
    }

    @Test
    public void wrongCodeToastsServerMessage() {
        SmsCodeVertifyActivity v = codeScreen("13900139000");
        String right = server.smsCode("13900139000", "35505");
        // Picks a code sure to differ from the real one: 0000, or 1111 when the real code is 0000.
        typeCode(v, "0000".equals(right) ? "1111" : "0000");
        waitUntil(() -> toast() != null);
        assertEquals("验证码错误或已失效", toast());
        assertFalse(LoginManager.isLogin());
        // Nothing is started after a rejected code; started returns null here.
        assertNull(started(v));
    }

    @Test
    public void passwordLogsInToMain() {
        LoginSMSActivity a = openAgreed();
        // Switching the login type makes the same button log in with the password instead of
        // asking for a code.
        a.findViewById(R.id.btn_switch_login_type).performClick();
        type(a, R.id.edit_phone_num, "13900139000");
        type(a, R.id.edit_password, "sun2024");
        a.findViewById(R.id.bt_get_sms).performClick();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("10002", LoginManager.getUserId());
    }

    @Test
    public void wrongPasswordToastsServerMessage() {
        LoginSMSActivity a = openAgreed();
        a.findViewById(R.id.btn_switch_login_type).performClick();
        type(a, R.id.edit_phone_num, "13800138000");
        type(a, R.id.edit_password, "wrong1");
        a.findViewById(R.id.bt_get_sms).performClick();
        waitUntil(() -> toast() != null);
        assertEquals("登录失败：密码错误", toast());
        assertFalse(LoginManager.isLogin());
    }

    @Test
    public void phoneIsCheckedBeforeACodeIsSent() {
        LoginSMSActivity a = launch(LoginSMSActivity.class);
        View button = a.findViewById(R.id.bt_get_sms);
        button.performClick();
        assertEquals("请阅读并同意相关协议", toast());
        a.findViewById(R.id.checkbox_agreement).performClick();
        button.performClick();
        assertEquals("请输入手机号", toast());
        // Ten digits, one short of a mainland mobile number, so the format check rejects it and no
        // screen is started.
        type(a, R.id.edit_phone_num, "1380013800");
        button.performClick();
        assertEquals("手机号格式不对", toast());
        assertNull(started(a));

        // another area: the number goes with its area code, which must be there
        a.findViewById(R.id.bt_phone_area).performClick();
        // The area picker is a popup window; choosing the non-86 entry switches input to the
        // second phone field and the area-code field.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_no86).performClick();
        type(a, R.id.edit_phone_num2, "91234567");
        // With a number but no area code the button stays disabled until the area code is typed.
        assertFalse(button.isEnabled());
        type(a, R.id.edit_areacode, "852");
        assertTrue(button.isEnabled());
        button.performClick();
        // The code screen receives the area code and the number joined by a hyphen.
        assertEquals("852-91234567", next(a).getStringExtra("phoneNum"));
    }
}

/*
 * Robolectric tests of the forgotten-password screen. One test resets a fresh account's password
 * with an SMS code, then logs in with the new password on the same login screen. The other walks
 * the field checks in the order the screen applies them: each failing check only toasts, so
 * filling one more field per click exposes the next rule.
 */
package com.ixvitra.edu.login;

import static org.junit.Assert.assertEquals;

import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.ui.activity.MainActivity;

import org.junit.Test;

public class PasswordForgetActivityTest extends AppScreens {

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        newAccount("13600136000");
        // The new account is logged out so the reset starts from the login screen as a signed-out
        // user.
        LoginManager.logOut(null);
        LoginSMSActivity login = launch(LoginSMSActivity.class);
        login.findViewById(R.id.btn_forget_password).performClick();
        PasswordForgetActivity f = launch(PasswordForgetActivity.class, next(login));
        type(f, R.id.edit_phone_num, "13600136000");
        f.findViewById(R.id.bt_get_sms).performClick();
        // The code reaches the server asynchronously, so the test waits until the server holds one
        // for this phone before typing it.
        waitUntil(() -> server.smsCode("13600136000", "35504") != null);
        type(f, R.id.edit_sms_code, server.smsCode("13600136000", "35504"));
        type(f, R.id.edit_password_new, "reset88");
        f.findViewById(R.id.bt_complete).performClick();
        // The screen finishes itself after a successful reset; the success toast is read only once
        // it has.
        waitUntil(f::isFinishing);
        assertEquals("密码设置成功，请重新登录", toast());

        // The login screen stays alive beneath the reset screen and is reused for the new
        // password.
        login.findViewById(R.id.checkbox_agreement).performClick();
        login.findViewById(R.id.btn_switch_login_type).performClick();
        type(login, R.id.edit_phone_num, "13600136000");
        type(login, R.id.edit_password, "reset88");
        login.findViewById(R.id.bt_get_sms).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void fieldsAndPasswordRuleAreChecked() {
        PasswordForgetActivity f = launch(PasswordForgetActivity.class);
        f.findViewById(R.id.bt_complete).performClick();
        assertEquals("请输入手机号", toast());
        type(f, R.id.edit_phone_num, "13600136009");
        f.findViewById(R.id.bt_complete).performClick();
        assertEquals("请填写验证码", toast());
        type(f, R.id.edit_sms_code, "1234");
        f.findViewById(R.id.bt_complete).performClick();
        assertEquals("请填写新密码", toast());
        type(f, R.id.edit_password_new, "123456");
        f.findViewById(R.id.bt_complete).performClick();
        // Six digits fail the password rule, while abc123 below passes it and reaches the server.
        assertEquals("密码格式不规范", toast());
        type(f, R.id.edit_password_new, "abc123");
        f.findViewById(R.id.bt_complete).performClick();
        // Waits until the format toast has been replaced, because the unregistered-number message
        // comes back from the server.
        waitUntil(() -> !"密码格式不规范".equals(toast()));
        assertEquals("该手机号未注册", toast());
    }
}

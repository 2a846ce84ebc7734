/*
 * Login result callbacks: user info on success, server code and message on failure.
 */
package com.ixvitra.edu.presenter;

import com.ixvitra.edu.bean.UserInfo;

public interface LoginView {
   void onLoginSuccess(UserInfo userInfo);
   void loginFail(String code, String msg);
}

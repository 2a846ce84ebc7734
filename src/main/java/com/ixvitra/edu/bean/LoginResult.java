/*
 * Carries the token, userId and userSig strings together as one plain object.
 */
package com.ixvitra.edu.bean;

public class LoginResult {
    public String token;
    public String userId;
    public String userSig;
}

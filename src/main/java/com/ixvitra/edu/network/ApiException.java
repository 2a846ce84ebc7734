/*
 * Runtime exception built from either a message or a result code, which getApiExceptionMessage
 * maps to fixed Chinese text.
 */
package com.ixvitra.edu.network;

class ApiException extends RuntimeException {

    public static final int USER_NOT_EXIST = 100;
    public static final int WRONG_PASSWORD = 101;

    public ApiException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Codes 100 and 101 get their own text; any other code falls to the unknown-error message.
     */
    private static String getApiExceptionMessage(int code) {
        String message;
        switch (code) {
            case USER_NOT_EXIST:
                message = "该用户不存在";
                break;
            case WRONG_PASSWORD:
                message = "密码错误";
                break;
            default:
                message = "未知错误";
                break;
        }
        return message;
    }
}

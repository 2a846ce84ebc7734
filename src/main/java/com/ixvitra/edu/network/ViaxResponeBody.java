package com.ixvitra.edu.network;

/**
 * Answer of the SMS calls, {"code":"1000","msg":"…"} with no payload.
 */
public class ViaxResponeBody {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

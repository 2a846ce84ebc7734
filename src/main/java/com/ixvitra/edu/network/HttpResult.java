package com.ixvitra.edu.network;

/**
 * 网络数据响应基类: {"code":"1000","msg":"…","data":…}; code "1000" is success.
 */
public class HttpResult<T> {

    public String code;
    public String msg;
    public T data;
    /** Address prefix of the VC course pages, sent with the course lists. */
    public String vc_fs;

    @Override
    public String toString() {
        return "HttpResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}

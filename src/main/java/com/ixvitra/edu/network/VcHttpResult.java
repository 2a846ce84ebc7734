/*
 * Reply wrapper whose payload is in detail and whose code is a string; toString labels detail as
 * data.
 */
package com.ixvitra.edu.network;

/**
 * 网络数据响应基类
 *
 */
public class VcHttpResult<T> {

    public String code;
    public T detail;
    public String msg;
    public String vc_fs;

    @Override
    public String toString() {
        return "HttpResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + detail +
                '}';
    }

}

package com.ixvitra.library.common;

/**
 * Result of an asynchronous call: the data on success, else the server's code and message.
 */
public interface ViaxCallback<T> {

    void onSuccess(T data);

    void onFail(String code, String msg);
}

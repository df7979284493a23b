package com.http;

public interface INetListenner<T> {
    /**
     * HttpHelper calls this once per request, on the main thread.
     */
    void onResult(T model);
}

/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.IBasicRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * A request whose response body is parsed into a T.
 */
public interface Request<T> extends IBasicRequest {
    void add(Map<String, String> params);

    void setCacheMode(CacheMode cacheMode);

    boolean isCanceled();

    HttpURLConnection connect() throws IOException;

    T parseResponse(Headers responseHeaders, byte[] responseBody);
}

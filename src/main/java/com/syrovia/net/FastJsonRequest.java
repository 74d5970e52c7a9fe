/*
 * A NoHttp request that asks for JSON, always goes to the network instead of the cache, and turns
 * the response body into an object of the given class with fastjson. Parse failures are logged and
 * give a null result.
 */
package com.syrovia.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * FastJsonRequest.java
 * FastJson请求实体类
 */
public class FastJsonRequest<T> extends RestRequest<T> {

    private Class<T> entityClass;

    public FastJsonRequest(String url, Class<T> clazz) {
        this(url, RequestMethod.GET, clazz);
    }

    public FastJsonRequest(String url, RequestMethod requestMethod, Class<T> clazz) {
        super(url, requestMethod);
        setAccept("application/json");
        // Always queries the network and never uses the cache.
        setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        entityClass = clazz;
    }

    @Override
    public T parseResponse(Headers responseHeaders, byte[] responseBody) {
        // Decodes the body to text with NoHttp's helper before parsing.
        String responseString = StringRequest.parseResponseString(responseHeaders, responseBody);
        T obj = null;
        try {
            obj = JSON.parseObject(responseString, entityClass);
        } catch (Throwable e) {
            Log.e(getClass().getName(), e.getMessage());
            Log.e(getClass().getName(), e.getStackTrace().toString());
        }
        return obj;
    }

}

/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * Base of the requests the app defines; a subclass supplies parseResponse.
 */
public abstract class RestRequest<T> extends BasicRequest implements Request<T> {
    public RestRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /**
     * The NoHttp library keeps the chosen mode for later use; this stub discards it.
     */
    @Override
    public void setCacheMode(CacheMode cacheMode) {
        // No cache is kept; every mode asks the network.
    }
}

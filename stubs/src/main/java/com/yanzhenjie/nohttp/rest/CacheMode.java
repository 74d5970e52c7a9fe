/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * How a request may use a cache. The stand-in keeps no cache, so every request goes to the network.
 */
public enum CacheMode {
    ONLY_REQUEST_NETWORK
}

/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp;

/**
 * The HTTP methods the app uses.
 */
public enum RequestMethod {
    GET,
    POST
}

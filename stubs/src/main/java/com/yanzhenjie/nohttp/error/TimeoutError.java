/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.error;

/**
 * A request that ran out of time: RequestQueue wraps a java.net.SocketTimeoutException in it.
 */
public class TimeoutError extends Exception {
    public TimeoutError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

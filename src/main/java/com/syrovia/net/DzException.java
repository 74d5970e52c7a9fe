/*
 * Checked exception that carries the status code of a failed network request along with its
 * message.
 */
package com.syrovia.net;

/**
 * 网络请求失败时的异常，带有服务器返回的状态码和消息
 */
public class DzException extends Exception {
    private final int mStatusCode;

    public DzException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}

/*
 * Keeps one main-looper Handler, created on first request and shared by all callers, and runs a
 * Runnable on the calling thread when it is not null.
 */
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 工具类
 */
public class DzHandler {
    private static Handler sMainHandler = null;

    /**
     * 获取主线程的 Handler，首次调用时创建，之后共用同一个对象
     */
    public static synchronized Handler getMainHandler() {
        // The method is synchronized, so concurrent first calls still create only one Handler.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * 在当前线程中直接执行 runnable，为 null 时什么也不做
     */
    public static void callRunnable(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}

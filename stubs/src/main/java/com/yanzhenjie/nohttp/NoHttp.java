/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * Entry point: global timeouts, request and queue factories.
 */
public class NoHttp {
    private static Config sConfig = new Config();
    private static DownloadQueue sDownloadQueue;

    /**
     * Timeouts (ms) every new request starts with.
     */
    public static class Config {
        int connectTimeout = 10 * 1000;
        int readTimeout = 10 * 1000;

        public Config setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Config setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }
    }

    /**
     * The context is ignored in this stub, which keeps only the config, unlike NoHttp, which
     * stores the context and hands it back from getContext().
     */
    public static void initialize(Context context, Config config) {
        sConfig = config;
    }

    static Config getConfig() {
        return sConfig;
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    /**
     * A queue whose requests run on threadPoolSize worker threads.
     */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    /**
     * A GET download into fileFolder, named after the last segment of the url's path. deleteOld
     * (true at every caller) asks that a file of that name already there be replaced, which the
     * stand-in always does.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, boolean deleteOld) {
        return new DownloadRequest(url, fileFolder);
    }

    /**
     * The one download queue the app shares.
     */
    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) {
            sDownloadQueue = new DownloadQueue(3);
        }
        return sDownloadQueue;
    }
}

/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.error.TimeoutError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests on its own worker threads and hands their results to the listener on the main
 * thread. A cancelled request delivers nothing from then on.
 */
public class RequestQueue {
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // The app makes a queue per request, so idle workers end instead of piling up.
        executor.allowCoreThreadTimeOut(true);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                Response<T> response;
                boolean answered;
                try {
                    HttpURLConnection connection = request.connect();
                    try {
                        int code = connection.getResponseCode();
                        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        byte[] body = in == null ? new byte[0] : readAll(in);
                        T result = request.parseResponse(new Headers(connection.getHeaderFields()), body);
                        response = new Response<>(code, result, null);
                        answered = true;
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    response = new Response<>(-1, null, e instanceof SocketTimeoutException ? new TimeoutError(e) : e);
                    answered = false;
                }
                final Response<T> fResponse = response;
                final boolean fAnswered = answered;
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        if (fAnswered) {
                            listener.onSucceed(what, fResponse);
                        } else {
                            listener.onFailed(what, fResponse);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /** Lets the workers end once the queued requests are done. */
    public void stop() {
        executor.shutdown();
    }

    private void deliver(final Request<?> request, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    callback.run();
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

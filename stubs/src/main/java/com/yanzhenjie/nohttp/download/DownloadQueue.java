/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on its own worker threads and reports them to the listener on the main thread.
 */
public class DownloadQueue {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    deliver(request, new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                }
            }
        });
    }

    private void download(final int what, final DownloadRequest request, final DownloadListener listener) throws IOException {
        if (request.isCanceled()) {
            cancelled(what, listener);
            return;
        }
        HttpURLConnection connection = request.connect();
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + request.url());
            }
            final Headers headers = new Headers(connection.getHeaderFields());
            final long allCount = connection.getContentLengthLong();
            deliver(request, new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, false, 0, headers, allCount);
                }
            });
            final File file = request.getFile();
            long startTime = System.currentTimeMillis();
            long fileCount = 0;
            int lastProgress = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        cancelled(what, listener);
                        return;
                    }
                    out.write(buffer, 0, count);
                    fileCount += count;
                    final int progress = allCount > 0 ? (int) (fileCount * 100 / allCount) : 0;
                    // Reported once per percent, so the main thread is not flooded.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long fFileCount = fileCount;
                        final long speed = fileCount * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                        deliver(request, new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(what, progress, fFileCount, speed);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            deliver(request, new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(what, file.getAbsolutePath());
                }
            });
        } finally {
            connection.disconnect();
        }
    }

    private void cancelled(final int what, final DownloadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(what);
            }
        });
    }

    /**
     * Posts a callback that is dropped if the request has been cancelled by the time it runs.
     */
    private void deliver(final DownloadRequest request, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    callback.run();
                }
            }
        });
    }
}

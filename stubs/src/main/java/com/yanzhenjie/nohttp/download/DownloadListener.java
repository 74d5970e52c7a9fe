/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

/**
 * Called on the main thread. A download ends in exactly one of onFinish, onDownloadError or
 * onCancel.
 */
public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    /**
     * The stand-in never resumes: isResume is false and rangeSize 0. allCount is the Content-Length,
     * or -1 when the server sends none.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * progress is a percent (0 while the size is unknown), fileCount the bytes written so far and
     * speed bytes per second since the start.
     */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}

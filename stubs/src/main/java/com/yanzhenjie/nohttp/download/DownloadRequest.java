/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;

/**
 * A GET whose body is saved into a folder, under the last segment of the url's path.
 */
public class DownloadRequest extends BasicRequest {
    private final String fileFolder;

    public DownloadRequest(String url, String fileFolder) {
        super(url, RequestMethod.GET);
        this.fileFolder = fileFolder;
    }

    public File getFile() {
        String path = url();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return new File(fileFolder, path.substring(path.lastIndexOf('/') + 1));
    }
}

/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * What every request, plain or download, lets its caller set up or cancel.
 */
public interface IBasicRequest {
    void setConnectTimeout(int connectTimeout);

    void setReadTimeout(int readTimeout);

    void setUserAgent(String userAgent);

    void setSSLSocketFactory(SSLSocketFactory socketFactory);

    void setHostnameVerifier(HostnameVerifier hostnameVerifier);

    /**
     * After this the request's listener hears nothing more (a download hears onCancel).
     */
    void cancel();
}

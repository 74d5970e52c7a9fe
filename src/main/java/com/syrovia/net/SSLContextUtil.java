/*
 * Gives the platform's default HTTPS hostname verifier and socket factory, so connections can set
 * both from one place.
 */
package com.syrovia.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS 请求使用的 SSL 设置
 */
public class SSLContextUtil {
    /**
     * 主机名校验器：使用系统默认的校验
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * 获取系统默认的 SSLSocketFactory（校验系统信任的证书）
     */
    public static SSLSocketFactory getDefaultSSLFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}

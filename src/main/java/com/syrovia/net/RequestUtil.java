/*
 * Applies shared settings to NoHttp requests. Both timeouts use DzHttpUtil's 30-second value, a
 * non-empty user agent string resource is set, and HTTPS is configured by default with
 * SSLContextUtil's socket factory and hostname verifier.
 */
package com.syrovia.net;

import android.text.TextUtils;

import com.syrovia.dznetdata.R;
import com.syrovia.view.DzResource;
import com.yanzhenjie.nohttp.IBasicRequest;

/**
 * RequestUtil.java
 * 网络请求工具类
 */
public class RequestUtil {
    public static void unifyRequestParams(IBasicRequest request) {
        unifyRequestParams(request, true);
    }

    public static void unifyRequestParams(IBasicRequest request, boolean useHttps) {
        request.setConnectTimeout(DzHttpUtil.CONNECT_TIMEOUT);
        // Reuses the connect timeout value, 30000 ms, as the read timeout.
        request.setReadTimeout(DzHttpUtil.CONNECT_TIMEOUT);
        String userAgent = DzResource.getString(R.string.DzNetData_user_agent);
        // An empty resource string leaves the library's default user agent in place.
        if (!TextUtils.isEmpty(userAgent)) {
            request.setUserAgent(userAgent);
        }
        // Passing false leaves the request's SSL socket factory and hostname verifier untouched.
        if (useHttps) {
            request.setSSLSocketFactory(SSLContextUtil.getDefaultSSLFactory());
            request.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);
        }
    }
}

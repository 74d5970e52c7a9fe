/*
 * Runs blocking HTTP GET and POST calls with HttpURLConnection, returning the body stream only on
 * a 200 response. asyncRequest runs one of them on a new thread, reads the whole body with
 * readByteArray, and posts a success or failure Message to a Handler made on the calling thread.
 * That Handler then routes the Message through handleAsyncMessage to the listener. The listener
 * lives in one static field shared by all requests, so each Handler writes its own listener back
 * there just before dispatching. Form parameters for both verbs come from encodeParameters.
 */
package com.syrovia.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * DzHttpUtil.java
 * Http数据请求工具类
 */
public class DzHttpUtil {
    /**
     * The listener below is static; each request's own handler sets it again before its callback
     * runs.
     */
    public static final DzLog Log = DzLog.getLog("DzHttpUtil");
    /**
     * 请求成功Message
     */
    protected static final int WhatRequestSuccess = 1;
    /**
     * 请求失败Message
     */
    protected static final int WhatRequestFailed = 2;
    /**
     * 连接Time out时间（单位：毫秒）
     */
    public static final int CONNECT_TIMEOUT = 30000;
    /**
     * 请求类型-Get
     */
    public static final String HTTPMETHOD_GET = "GET";
    /**
     * 请求类型-Post
     */
    public static final String HTTPMETHOD_POST = "POST";
    /**
     * 请求回调Listener
     */
    private static RequestListener listener;

    /**
     * 请求结果回调接口
     */
    public interface RequestListener {
        /**
         * 请求成功返回
         *
         * @param responseResult 返回结果
         */
        void onSuccess(String responseResult);

        /**
         * 请求失败返回
         *
         * @param errorCode        错误码
         * @param responseErrorMsg 错误描述信息
         */
        void onFailed(int errorCode, String responseErrorMsg);
    }

    /**
     * 处理Message
     *
     * @return 是否已处理
     */
    protected static boolean handleAsyncMessage(Message msg) {
        // Returns false only for unknown what codes, so a caller can pass the message on to other
        // handling.
        boolean ret = true;
        switch (msg.what) {
        case WhatRequestSuccess: {
            onSuccess((String) msg.obj);
            break;
        }
        case WhatRequestFailed: {
            // arg1 holds the HTTP status for a DzException failure. It is 0 for I/O or read
            // failures, because those messages are built without arg1.
            onFailed(msg.arg1, (String) msg.obj);
            break;
        }
        default: {
            ret = false;
            break;
        }
        }

        return ret;
    }

    /**
     * 请求成功结果返回
     *
     * @param responseResult 请求结果
     */
    protected static void onSuccess(String responseResult) {
        // A null listener means the result is silently dropped.
        if (listener != null) {
            listener.onSuccess(responseResult);
        }
    }

    /**
     * 请求失败结果返回
     *
     * @param errorCode        错误码
     * @param responseErrorMsg 错误信息
     */
    protected static void onFailed(int errorCode, String responseErrorMsg) {
        if (listener != null) {
            listener.onFailed(errorCode, responseErrorMsg);
        }
    }

    /**
     * 异步Get请求
     *
     * @param requestUrl      请求URL
     * @param requestListener 请求结果回调
     */
    public static void asyncRequest(String requestUrl, RequestListener requestListener) {
        // A plain GET with no extra parameters.
        asyncRequest(requestUrl, HTTPMETHOD_GET, null, requestListener);
    }

    /**
     * 异步请求
     *
     * @param requestUrl      请求URL
     * @param requestMethod   请求类型
     * @param requestParams   请求参数
     * @param requestListener 请求结果回调
     */
    public static void asyncRequest(final String requestUrl, final String requestMethod,
                                    final Map<String, String> requestParams, final RequestListener requestListener) {
        listener = requestListener;
        // A Handler built without a Looper binds to the calling thread's Looper. asyncRequest must
        // therefore be called on a thread that has one, and callbacks run on that thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                listener = requestListener;
                handleAsyncMessage(msg);
            }
        };
        new Thread() {
            public void run() {
                InputStream is = null;
                try {
                    // A method other than GET or POST (case ignored) leaves the stream null.
                    if (requestMethod.equalsIgnoreCase(HTTPMETHOD_GET)) {
                        is = sendGetRequest(requestUrl, requestParams);
                    } else if (requestMethod.equalsIgnoreCase(HTTPMETHOD_POST)) {
                        is = sendPostRequest(requestUrl, requestParams);
                    }

                    // A null stream gives no callback. A stream that fails while being read gives
                    // onFailed.
                    if (is != null) {
                        byte[] data = readByteArray(is);
                        if (data == null) {
                            handler.sendMessage(handler.obtainMessage(WhatRequestFailed, "read response failed"));
                        } else {
                            // The body is decoded with the platform default charset.
                            handler.sendMessage(handler.obtainMessage(WhatRequestSuccess, new String(data)));
                        }
                    }
                } catch (DzException e) {
                    Log.i("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();
                    // Passes the server's status code as arg1 and its response message as the
                    // error text.
                    handler.sendMessage(handler.obtainMessage(WhatRequestFailed, e.getStatusCode(), 0, e.getMessage()));
                } catch (IOException e) {
                    Log.e("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(WhatRequestFailed, e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Get方式访问接口
     *
     * @param requestUrl    文件Url
     * @param requestParams 提交参数
     * @return 返回请求InputStream
     * @throws DzException 自定义异常
     * @throws IOException IO异常
     */
    public static InputStream sendGetRequest(String requestUrl, Map<String, String> requestParams)
            throws DzException, IOException {
        String params = encodeParameters(requestParams);
        StringBuilder url = new StringBuilder(requestUrl);
        if (!TextUtils.isEmpty(params)) {
            url.append("&");
            url.append(params);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod(HTTPMETHOD_GET);
        // Any status other than 200, including other 2xx codes, is turned into a DzException
        // carrying the response message and code.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        }

        throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
    }

    /**
     * Post方式访问接口
     *
     * @param requestUrl    文件Url
     * @param requestParams 提交参数
     * @return 返回请求InputStream
     * @throws DzException 自定义异常
     * @throws IOException IO异常
     */
    public static InputStream sendPostRequest(String requestUrl, Map<String, String> requestParams)
            throws DzException, IOException {
        String params = encodeParameters(requestParams);
        // Null or empty params give an empty body and Content-Length 0. The bytes use the platform
        // default charset, and that byte count is the length sent.
        byte[] entity = params.toString().getBytes();
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod(HTTPMETHOD_POST);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
        // The body must be written before getResponseCode, which sends the request and waits for
        // the reply.
        OutputStream outStream = conn.getOutputStream();
        outStream.write(entity);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        }

        throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
    }

    /**
     * 请求参数拼接
     *
     * @param requestParams 请求参数
     * @return 拼接字符串
     */
    public static String encodeParameters(Map<String, String> requestParams)
            throws UnsupportedEncodingException {
        // Null or empty maps yield "", which the GET path treats as no parameters.
        if (requestParams != null && requestParams.size() > 0) {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                // Pairs follow the map's iteration order, and each key and value is encoded
                // separately. Each pair is followed by '&', and the final '&' is removed below, so
                // {a=1,b=2} becomes "a=1&b=2".
                params.append(DzString.urlEncode(entry.getKey())).append("=")
                        .append(DzString.urlEncode(entry.getValue()));
                params.append("&");
            }
            params.deleteCharAt(params.length() - 1);
            return params.toString();
        }

        return "";
    }

    /**
     * 从请求InputStream中读取返回的byte[]
     *
     * @param is 请求InputStream
     * @return 返回byte[]
     */
    public static byte[] readByteArray(InputStream is) {
        // Null input gives null, which asyncRequest reports as a read failure.
        if (is == null) {
            return null;
        }

        byte[] buffer;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        byte[] byteBuf = new byte[4096];
        try {
            // Copies in 4096-byte chunks until end of stream, then closes the input.
            while ((len = is.read(byteBuf)) != -1) {
                baos.write(byteBuf, 0, len);
            }
            is.close();
            buffer = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            Log.e("DzHttpUtil.readByteArray() failed for " + e.getMessage());
            e.printStackTrace();
            // On any read error, the partial data is discarded and null returned.
            return null;
        }

        return buffer;
    }

    /**
     * 从请求InputStream中读取返回字符串
     *
     * @param is 请求InputStream
     * @return 返回字符串
     */
    public static String readString(InputStream is) {
        byte[] data = readByteArray(is);
        // Null bytes from a null stream or a read error become "", so callers cannot tell a
        // failure from an empty body.
        return data == null ? "" : new String(data);
    }
}

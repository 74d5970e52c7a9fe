/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The headers of a response, looked up by name without regard to case.
 */
public class Headers {
    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers(Map<String, List<String>> headerFields) {
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            // HttpURLConnection keys the status line by null.
            if (entry.getKey() != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The first value of the named header, or null when the response has none.
     */
    public String getValue(String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}

/*
 * Static helpers that read strings, string arrays and colors from the application context's
 * resources. Variants format the result, resolve a value that may be either a string or an id, or
 * turn escaped r, n and t sequences into control characters.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.syrovia.common.DzInteger;

import java.util.ArrayList;
import java.util.List;

public abstract class DzResource {
    /**
     * 获取应用程序的Resources对象引用
     *
     * @return Resources引用
     */
    public static Resources getAppResources() {
        Context context = DzContext.getApplicationContext();
        return context == null ? null : context.getResources();
    }

    /**
     * 根据指定的资源ID获取相應的字符串，不支持变量替换（即字符串中的%1$s等无法替换）
     *
     * @param id 资源ID
     * @return 相应的字符串，如果指定的不是字符串资源，则返回null
     */
    public static String getString(int id) {
        String result = null;
        // Any failure, including a missing application context, yields null instead of throwing.
        try {
            result = getAppResources().getString(id);
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Resolves Integer and DzInteger values as resource ids, returns strings as they are and null
     * as null, and passes anything else through toString.
     */
    public static String getString(Object keyOrString) {
        if (keyOrString instanceof Integer) {
            return getString(((Integer) keyOrString).intValue());
        } else if (keyOrString instanceof DzInteger) {
            return getString(((DzInteger) keyOrString).value);
        } else if (keyOrString instanceof String) {
            return (String) keyOrString;
        } else if (keyOrString == null) {
            return null;
        } else {
            return keyOrString.toString();
        }
    }

    public static String getStringT(int id) {
        return transferString(getString(id));
    }

    public static String getString(int id, Object... formatArgs) {
        String result = null;
        try {
            result = getAppResources().getString(id, formatArgs);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static String getStringT(int id, Object... formatArgs) {
        return transferString(getString(id, formatArgs));
    }

    public static String[] getStringArray(int id) {
        // Unlike getString, this throws if the resources cannot be reached.
        return getAppResources().getStringArray(id);
    }

    public static List<String> getStringArray(int id, int start) {
        return getStringArray(id, start, 0);
    }

    public static List<String> getStringArray(int id, int start, int end) {
        String[] strings = getAppResources().getStringArray(id);
        if (strings == null) return null;
        // An end of 0 or less, or one past the array, means the array's end; e.g. five items with
        // start 2 and end 0 give items 2, 3 and 4. A start at or past end gives an empty list.
        if (end <= 0 || end > strings.length) end = strings.length;
        if (start >= end) return new ArrayList<String>();
        List<String> result = new ArrayList<String>(end - start);
        for (int i = start; i < end; ++i) {
            result.add(strings[i]);
        }
        return result;
    }

    public static String transferString(String res) {
        if (!TextUtils.isEmpty(res)) {
            // Replaces the two-character sequences backslash-r, backslash-n and backslash-t with
            // the control characters they name; null and empty input come back unchanged.
            res = res.replace("\\r", "\r");
            res = res.replace("\\n", "\n");
            res = res.replace("\\t", "\t");
        }
        return res;
    }

    public static String getPleaseInputSomething(Object keyOrString) {
        // Fills the common please-input template with keyOrString, resolved through
        // getString(Object).
        String string = getString(com.syrovia.common.R.string.DzCommon_pleaseInputSomething);
        return String.format(string, getString(keyOrString));
    }

    public static int getColor(int id) {
        return getAppResources().getColor(id);
    }
}

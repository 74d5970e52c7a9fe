/*
 * Copies a string to the system clipboard through the context DzContext.getMainContext returns,
 * choosing the clipboard call by API level.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.syrovia.view.DzContext;

/**
 * 剪切板相关函数。
 */

public abstract class DzClipboard {

    /**
     * 设置应用程序剪切板内容
     * @param str 要拷贝到剪切板的字符串
     * */
    @SuppressLint("NewApi")
    public static void setContent(String str) {
        try {
            ClipboardManager cmb = (ClipboardManager) DzContext.getMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // From API 11 the text is stored as plain ClipData labelled "text"; older versions use
            // the legacy setText.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { // api 11
                ClipData clipData = ClipData.newPlainText("text", str);
                cmb.setPrimaryClip(clipData);
            } else {
                cmb.setText(str);
            }
        } catch (Exception e) {
            // Failures such as a missing context are only printed, so the caller is never told
            // whether the copy worked.
            e.printStackTrace();
        }
    }
}

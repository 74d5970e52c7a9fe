package com.syrovia.common;

import android.graphics.Color;

/**
 * android 颜色的处理
 */
public class DzColor {

    /** 获取颜色的灰度 */
    public static int gray(int color) {
        // 0.213* R + 0.715* G + 0.072* B
        return (int) Math.min(.213F * Color.red(color) + .715F * Color.green(color) + .072F * Color.blue(color), 255);
    }
}

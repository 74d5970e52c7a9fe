package com.syrovia.printer;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 图像数据列表接口，用于{@link IDzPrinter#print(IAtBitmap, android.os.Bundle)}方法的参数。
 *
 */
public interface IAtBitmap {

    /**
     * 获取需要打印的图像数据列表。
     */
    public List<Bitmap> getJobPages();

}

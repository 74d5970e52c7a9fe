package com.syrovia.printer;

import com.syrovia.data.PackageBuffer;

/**
 * ESC/POS数据包列表接口，用于{@link IDzPrinter#print(IAtESCPOS, android.os.Bundle)}方法的参数。
 *
 */
public interface IAtESCPOS {

    /**
     * 获取需要打印的ESCPOS数据包列表。
     */
    public PackageBuffer.PackageBufferList getBufferList();

}

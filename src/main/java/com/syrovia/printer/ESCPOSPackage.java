/*
 * Builds the packet list that IDzPrinter.print takes for ESC/POS jobs. Print settings from an
 * optional Bundle are pushed first as command-code and value packets. The caller's own packet list
 * is appended after them, so settings always come before data. Keys missing from the Bundle read
 * as -1 and are skipped.
 */
package com.syrovia.printer;

import android.os.Bundle;

import com.syrovia.data.PackageBuffer;

/**
 * ESC/POS数据包类，传给{@link IDzPrinter#print(IAtESCPOS, Bundle)}方法。
 *
 */
public class ESCPOSPackage {

    /**
     * Filled only in the constructor; getBufferList returns this same list object.
     */
    protected final PackageBuffer.PackageBufferList mBuffer = new PackageBuffer.PackageBufferList();

    /**
     * 构造函数。
     *
     * @param printData 打印数据。
     */
    public ESCPOSPackage(IAtESCPOS printData) {
        this(printData, null);
    }

    /**
     * 构造函数。
     *
     * @param printData  打印数据。
     * @param printParam 打印参数，打印参数包括打印浓度（{@link IDzPrinter.PrintParamName#PRINT_DENSITY}），打印速度（{@link IDzPrinter.PrintParamName#PRINT_SPEED}），
     *                   间隙类型（{@link IDzPrinter.PrintParamName#GAP_TYPE}），间隙大小（{@link IDzPrinter.PrintParamName#GAP_LENGTH}），送纸模式（"MOTOR_MODE"）。
     */
    public ESCPOSPackage(IAtESCPOS printData, Bundle printParam) {
        // A null Bundle adds no settings packets, only the print data.
        if (printParam != null) {
            int n;
            int nValue = printParam.getInt(IDzPrinter.PrintParamName.PRINT_DENSITY, -1);
            // One-byte settings accept 0 to 255. Any value outside that range, such as the -1
            // default for a missing key, produces no packet rather than a truncated byte.
            if (nValue >= 0 && nValue <= 255) {
                mBuffer.push((byte) 67, (byte) nValue);
            }

            nValue = printParam.getInt(IDzPrinter.PrintParamName.PRINT_SPEED, -1);
            if (nValue >= 0 && nValue <= 255) {
                mBuffer.push((byte) 68, (byte) nValue);
            }

            nValue = printParam.getInt(IDzPrinter.PrintParamName.GAP_TYPE, -1);
            if (nValue >= 0 && nValue <= 255) {
                mBuffer.push((byte) 66, (byte) nValue);
            }

            nValue = printParam.getInt(IDzPrinter.PrintParamName.GAP_LENGTH_01MM, -1);
            // Gap length is in 0.1 mm units and GAP_LENGTH is the same key. Zero is sent; negative
            // values are skipped.
            if (nValue >= 0) {
                // Up to 0x3FFF (16383) the value goes out as a short. Above that it takes three
                // bytes holding up to 22 bits. Example: 20000 is 0x004E20, which gives 0xC0, 0x4E,
                // 0x20. Values over 0x3FFFFF are clamped to 0x3FFFFF.
                if (nValue > 0x00003FFF) {
                    // 超过两字节范围时，使用三字节格式，最高字节带0xC0标志。
                    n = Math.min(nValue, 0x003FFFFF);
                    byte[] data = new byte[]{(byte) ((n >>> 16) | 0x000000C0), (byte) ((n >>> 8) & 0x000000FF), (byte) (n & 0x000000FF)};
                    mBuffer.push((byte) 69, data);
                } else {
                    mBuffer.push((byte) 69, (short) nValue, true);
                }
            }

            // Read with a literal key because PrintParamName has no constant for it.
            nValue = printParam.getInt("MOTOR_MODE", -1);
            if (nValue >= 0 && nValue <= 255) {
                mBuffer.push((byte) 71, (byte) nValue);
            }

        }

        // printData must be non-null. Its packets are added after every settings packet.
        mBuffer.push(printData.getBufferList());

    }

    /**
     * 获取数据包列表。
     */
    public PackageBuffer.PackageBufferList getBufferList() {
        // Returns null rather than an empty list when nothing was pushed.
        return mBuffer.isEmpty() ? null : mBuffer;
    }

}

/*
 * Brings EAN-8 input to eight digits by padding short input and computing or replacing the final
 * GS1 check digit, then lets zxing draw it.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.zxing.BarcodeFormat;

/**
 * 该类将EAN-8码内容编码为boolean数组(67个模块). 编码交给zxing.
 */
public final class EAN8Writer extends UPCEANWriter {

    private final com.google.zxing.oned.EAN8Writer writer = new com.google.zxing.oned.EAN8Writer();

    @Override
    public boolean[] encode(String contents) {
        return writer.encode(contents);
    }

    /**
     * 调整EAN-8原始输入串: 不足7位时前面补0, 7位时加上校验位, 8位时校验位错误则改正.
     */
    @Override
    public BaseEncoder.RealContents normalize(String contents) {
        BaseEncoder.RealContents realContents = normalize(BarcodeFormat.EAN_8, contents, 8, '0');
        contents = realContents.contents;
        // Non-digits were already replaced with '0', so the checksum always sees digits. "123" is
        // padded to "0000123" and gets check digit 6: 3*3 + 2 + 1*3 = 14 and (10 - 4) % 10 = 6,
        // giving "00001236".
        if (contents.length() < 7) {
            contents = "0000000".substring(contents.length()) + contents;
            realContents = new BaseEncoder.RealContents(realContents, contents + calcStandardChecksum(contents), true, false);
        } else if (contents.length() == 7) {
            realContents = new BaseEncoder.RealContents(realContents, contents + calcStandardChecksum(contents), false);
        } else if (contents.length() == 8) {
            char c = calcStandardChecksum(contents.substring(0, 7));
            if (c != contents.charAt(7)) {
                realContents = new BaseEncoder.RealContents(realContents, contents.substring(0, 7) + c, true);
            }
        }
        // Input longer than eight digits takes none of the branches and comes back only flagged
        // tooLong, with no check digit work.
        return realContents;
    }

}

/*
 * Restricts Code 128 contents to ASCII and flags more than 80 characters, leaving the bar pattern
 * to zxing.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.zxing.BarcodeFormat;

/**
 * 该类将CODE-128码内容(ASCII字符, 最多80个)编码为boolean数组. 编码交给zxing.
 */
public final class Code128Writer extends OneDimensionalCodeWriter {

    private final com.google.zxing.oned.Code128Writer writer = new com.google.zxing.oned.Code128Writer();

    @Override
    public boolean[] encode(String contents) {
        return writer.encode(contents);
    }

    /**
     * Characters beyond ASCII become '?'.
     */
    @Override
    public BaseEncoder.RealContents normalize(String contents) {
        // Over-long contents are only flagged tooLong, not cut, so encode still sees every
        // character.
        return normalize(BarcodeFormat.CODE_128, contents, 80, '?', ASCII);
    }

}

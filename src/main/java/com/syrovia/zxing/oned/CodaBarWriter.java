/*
 * Maps Codabar contents onto the allowed characters and wraps them in start and stop characters
 * when needed, then lets zxing turn the string into modules.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.zxing.BarcodeFormat;

/**
 * 该类将CODABAR码内容(数字和"-$:/.+", 首尾可为起止符A-D, 最多80个)编码为boolean数组. 编码交给zxing,
 * 它在没有起止符时加上A.
 */
public final class CodaBarWriter extends OneDimensionalCodeWriter {

    private final com.google.zxing.oned.CodaBarWriter writer = new com.google.zxing.oned.CodaBarWriter();

    @Override
    public boolean[] encode(String contents) {
        return writer.encode(contents);
    }

    /**
     * Other characters become '-'. Contents that don't start with a start character get A as
     * start and stop character, as zxing adds them. A start or stop character inside the contents
     * passes here and makes encode throw.
     */
    @Override
    public BaseEncoder.RealContents normalize(String contents) {
        BaseEncoder.RealContents real = normalize(BarcodeFormat.CODABAR, contents, 80, '-', new ContentsCheck.RangeContentsCheck("0123456789-$:/.+ABCD"));
        // Only the first character is tested, so "123" becomes "A123A" while "B12" stays as it is;
        // a single character such as "A" is also wrapped, giving "AAA".
        if (real.contents.length() < 2 || "ABCD".indexOf(real.contents.charAt(0)) < 0) {
            // The length flag was set before wrapping, so 80 characters pass unflagged and are
            // encoded as 82.
            real = new BaseEncoder.RealContents(real, 'A' + real.contents + 'A', real.checksum);
        }
        return real;
    }

}

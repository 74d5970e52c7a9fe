/*
 * Holds the module-width tables shared by the EAN and UPC writers, and the UPC-E writer built on
 * them. The class initializer fills the G half of L_AND_G_PATTERNS from L_PATTERNS, so the table
 * is complete before any writer uses it. UPCEWriter hands encoding to zxing. Its normalize pads
 * the digits and sets the check digit, which it works out from the UPC-A number the code expands
 * to.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.zxing.BarcodeFormat;

/**
 * EAN/UPC编码器的基类, 含各数字的条空宽度表.
 */
public abstract class UPCEANWriter extends OneDimensionalCodeWriter {

    /** Start and end guard: bar, space, bar. */
    static final int[] START_END_PATTERN = { 1, 1, 1 };

    /** Middle guard: space, bar, space, bar, space. */
    static final int[] MIDDLE_PATTERN = { 1, 1, 1, 1, 1 };

    /** Widths of the four runs of each digit, space first: the odd (L) set. */
    static final int[][] L_PATTERNS = {
            { 3, 2, 1, 1 }, // 0
            { 2, 2, 2, 1 }, // 1
            { 2, 1, 2, 2 }, // 2
            { 1, 4, 1, 1 }, // 3
            { 1, 1, 3, 2 }, // 4
            { 1, 2, 3, 1 }, // 5
            { 1, 1, 1, 4 }, // 6
            { 1, 3, 1, 2 }, // 7
            { 1, 2, 1, 3 }, // 8
            { 3, 1, 1, 2 }, // 9
    };

    /**
     * The L set followed by the even (G) set: entry 10 + digit is the L pattern of the digit
     * reversed.
     */
    static final int[][] L_AND_G_PATTERNS = new int[20][];

    static {
        // Each L pattern spans seven modules, e.g. 3+2+1+1 for digit 0. Reversing the four runs
        // keeps that width, so digit 0's G entry at index 10 becomes {1, 1, 2, 3}.
        for (int i = 0; i < 10; i++) {
            L_AND_G_PATTERNS[i] = L_PATTERNS[i];
            int[] reversed = new int[4];
            for (int j = 0; j < 4; j++) {
                reversed[j] = L_PATTERNS[i][3 - j];
            }
            L_AND_G_PATTERNS[10 + i] = reversed;
        }
    }

    /**
     * 该类将UPC-E码内容编码为boolean数组(51个模块). 编码交给zxing.
     * <p>
     * Contents: the number system digit (0 or 1), six digits and the check digit.
     */
    public static class UPCEWriter extends UPCEANWriter {

        /**
         * One zxing writer per instance, to which encode only forwards.
         */
        private final com.google.zxing.oned.UPCEWriter writer = new com.google.zxing.oned.UPCEWriter();

        @Override
        public boolean[] encode(String contents) {
            return writer.encode(contents);
        }

        /**
         * Short input is zero-padded on the left to 7 digits; the check digit, computed from the
         * UPC-A the code expands to, is appended or replaces a wrong one.
         */
        @Override
        public BaseEncoder.RealContents normalize(String contents) {
            BaseEncoder.RealContents realContents = normalize(BarcodeFormat.UPC_E, contents, 8, '0');
            contents = realContents.contents;
            // With fewer than seven digits, the substring supplies the missing zeros: "123" takes
            // "0000" and becomes "0000123", and the check digit is then appended.
            if (contents.length() < 7) {
                contents = "0000000".substring(contents.length()) + contents;
                realContents = new BaseEncoder.RealContents(realContents, contents + calcChecksum(contents), true, false);
            } else if (contents.length() == 7) {
                realContents = new BaseEncoder.RealContents(realContents, contents + calcChecksum(contents), false);
            } else if (contents.length() == 8) {
                // With eight digits, the first seven decide the check digit, and a matching last
                // digit leaves the result of the inherited normalize as it was. Input longer than
                // eight passes every branch unchanged.
                char c = calcChecksum(contents.substring(0, 7));
                if (c != contents.charAt(7)) {
                    realContents = new BaseEncoder.RealContents(realContents, contents.substring(0, 7) + c, true);
                }
            }
            return realContents;
        }

        private static char calcChecksum(String contents) {
            // The UPC-E check digit is that of the UPC-A number it expands to, so the seven digits
            // are expanded before the standard checksum is taken.
            return calcStandardChecksum(com.google.zxing.oned.UPCEReader.convertUPCEtoUPCA(contents));
        }
    }

}

/*
 * Holds three writers that share one normalizing scheme but differ in the characters they allow:
 * plain Code 39 keeps its own 43 characters, while the extended and Code 93 writers accept all
 * ASCII; all three leave the modules to zxing.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.zxing.BarcodeFormat;

/**
 * 该类将CODE-39码内容(数字, 大写字母和"-. $/+%", 最多80个)编码为boolean数组. 编码交给zxing.
 */
public class Code39Writer extends OneDimensionalCodeWriter {

    /** The characters of plain Code 39. */
    static final ContentsCheck CODE_39 = new ContentsCheck.RangeContentsCheck("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%");

    private final com.google.zxing.oned.Code39Writer writer = new com.google.zxing.oned.Code39Writer();

    /**
     * zxing writes characters outside plain Code 39 in full ASCII mode.
     */
    @Override
    public boolean[] encode(String contents) {
        return writer.encode(contents);
    }

    /**
     * Characters outside plain Code 39, lower case letters too, become '-'.
     */
    @Override
    public BaseEncoder.RealContents normalize(String contents) {
        // Lower case "abc" thus becomes "---" rather than "ABC", and '*' is replaced too, since it
        // is not in the set.
        return normalize(BarcodeFormat.CODE_39, contents, 80, '-', CODE_39);
    }

    /**
     * 该类将扩展CODE-39码(Full ASCII)内容编码为boolean数组.
     */
    public static class ECode39Writer extends Code39Writer {

        /**
         * Characters beyond ASCII become '?'.
         */
        @Override
        public BaseEncoder.RealContents normalize(String contents) {
            // Only the allowed set changes; encode is inherited, so the same zxing Code 39 writer
            // receives lower case and control characters unchanged.
            return normalize(BarcodeFormat.ECODE_39, contents, 80, '?', ASCII);
        }
    }

    /**
     * 该类将CODE-93码内容(ASCII字符, 最多80个)编码为boolean数组. 编码交给zxing.
     */
    public static class Code93Writer extends OneDimensionalCodeWriter {

        private final com.google.zxing.oned.Code93Writer writer = new com.google.zxing.oned.Code93Writer();

        @Override
        public boolean[] encode(String contents) {
            return writer.encode(contents);
        }

        /**
         * Characters beyond ASCII become '?'.
         */
        @Override
        public BaseEncoder.RealContents normalize(String contents) {
            // Same ASCII check and 80-character flag as Code 128, with '?' as the replacement.
            return normalize(BarcodeFormat.CODE_93, contents, 80, '?', ASCII);
        }
    }

}

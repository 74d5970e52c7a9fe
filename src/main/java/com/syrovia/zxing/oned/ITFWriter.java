/*
 * Draws interleaved 2 of 5 through zxing and the other 2 of 5 codes with its own module builder.
 * ITFWriter and ITF14Writer normalize to digits and delegate encode to zxing; the China Post,
 * Matrix and Industrial writers replace encode with encodeTwoOfFive, which looks each digit up in
 * PATTERNS, adds narrow spaces as the variant needs and lays out start pattern, digits and end
 * pattern through appendPattern. Those three only replace non-digits in normalize and set no
 * length limit.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.zxing.BarcodeFormat;

/**
 * 该类将ITF(交叉25码)内容(偶数个数字, 最多80个)编码为boolean数组. 编码交给zxing.
 * <p>
 * The nested writers draw the other 2 of 5 codes, digits only.
 */
public class ITFWriter extends OneDimensionalCodeWriter {

    /**
     * The five elements of each digit in the 2 of 5 codes, narrow 1 and wide 3 modules: two of
     * the five are wide.
     */
    static final int[][] PATTERNS = {
            { 1, 1, 3, 3, 1 }, // 0
            { 3, 1, 1, 1, 3 }, // 1
            { 1, 3, 1, 1, 3 }, // 2
            { 3, 3, 1, 1, 1 }, // 3
            { 1, 1, 3, 1, 3 }, // 4
            { 3, 1, 3, 1, 1 }, // 5
            { 1, 3, 3, 1, 1 }, // 6
            { 1, 1, 1, 3, 3 }, // 7
            { 3, 1, 1, 3, 1 }, // 8
            { 1, 3, 1, 3, 1 }, // 9
    };

    private final com.google.zxing.oned.ITFWriter writer = new com.google.zxing.oned.ITFWriter();

    @Override
    public boolean[] encode(String contents) {
        return writer.encode(contents);
    }

    /**
     * An odd count of digits gets a leading '0'.
     */
    @Override
    public BaseEncoder.RealContents normalize(String contents) {
        BaseEncoder.RealContents realContents = normalize(BarcodeFormat.ITF, contents, 80, '0');
        // Interleaved 2 of 5 encodes digits in pairs, so "12345" becomes "012345"; the length flag
        // was set before this padding.
        if (realContents.contents.length() % 2 != 0) {
            realContents = new BaseEncoder.RealContents(realContents, '0' + realContents.contents, true, realContents.checksum);
        }
        return realContents;
    }

    /**
     * Writes the start pattern, the digits and the end pattern, bar first. A digit of Matrix 2 of
     * 5 is a bar, space, bar, space and bar, then a narrow space; with barsOnly (Industrial 2 of 5)
     * it is five bars, each followed by a narrow space.
     *
     * @throws IllegalArgumentException
     *             if the contents hold a character other than a digit.
     */
    static boolean[] encodeTwoOfFive(String contents, int[] startPattern, int[] endPattern, boolean barsOnly) {
        int[][] digits = new int[contents.length()][];
        int codeWidth = sum(startPattern) + sum(endPattern);
        for (int i = 0; i < contents.length(); i++) {
            char ch = contents.charAt(i);
            if (ch < '0' || ch > '9') {
                throw new IllegalArgumentException("Only digits can be encoded, but got " + ch);
            }
            int[] widths = PATTERNS[ch - '0'];
            // Each PATTERNS row has two 3s and three 1s, 9 modules. Industrial 2 of 5 draws all
            // five elements as bars with a narrow space after each, so digit '1' {3,1,1,1,3}
            // becomes {3,1,1,1,1,1,1,1,3,1}, 14 modules.
            if (barsOnly) {
                digits[i] = new int[] { widths[0], 1, widths[1], 1, widths[2], 1, widths[3], 1, widths[4], 1 };
            } else {
                // Here elements alternate bar and space and one narrow space closes the digit, so
                // '0' becomes {1,1,3,3,1,1}, 10 modules.
                digits[i] = new int[] { widths[0], widths[1], widths[2], widths[3], widths[4], 1 };
            }
            // For Matrix 2 of 5 and "0" the total is 8 start + 10 + 7 end = 25 modules; empty
            // contents give just start and end.
            codeWidth += sum(digits[i]);
        }

        boolean[] result = new boolean[codeWidth];
        // pos starts at 0, so the returned count is the next free position; every start pattern
        // and digit has an even number of runs and ends on a space, which lets each following part
        // start with a bar.
        int pos = appendPattern(result, 0, startPattern, true);
        for (int[] digit : digits) {
            pos += appendPattern(result, pos, digit, true);
        }
        // Its return value is not needed, since the array was sized to end exactly here.
        appendPattern(result, pos, endPattern, true);
        return result;
    }

    private static int sum(int[] pattern) {
        int sum = 0;
        for (int width : pattern) {
            sum += width;
        }
        return sum;
    }

    /**
     * 该类将ITF-14码内容(13位数字和校验位)编码为boolean数组.
     */
    public static class ITF14Writer extends ITFWriter {

        @Override
        public boolean[] encode(String contents) {
            // The inherited encode only ever gets strings of exactly 14 characters; normalize
            // yields that length for input of up to 14.
            if (contents.length() != 14) {
                throw new IllegalArgumentException("Requested contents should be 14 digits long, but got " + contents.length());
            }
            return super.encode(contents);
        }

        /**
         * 不足13位时前面补0, 然后加上校验位; 14位时校验位错误则改正.
         */
        @Override
        public BaseEncoder.RealContents normalize(String contents) {
            BaseEncoder.RealContents realContents = normalize(BarcodeFormat.ITF_14, contents, 14, '0');
            contents = realContents.contents;
            // "12345" is padded to "0000000012345" and gets check digit 7 (5*3 + 4 + 3*3 + 2 + 1*3
            // = 33, (10 - 3) % 10 = 7), so "00000000123457" is encoded.
            if (contents.length() < 13) {
                contents = "0000000000000".substring(contents.length()) + contents;
                realContents = new BaseEncoder.RealContents(realContents, contents + calcStandardChecksum(contents), true, true);
            } else if (contents.length() == 13) {
                realContents = new BaseEncoder.RealContents(realContents, contents + calcStandardChecksum(contents), true);
            } else if (contents.length() == 14) {
                char c = calcStandardChecksum(contents.substring(0, 13));
                if (c != contents.charAt(13)) {
                    realContents = new BaseEncoder.RealContents(realContents, contents.substring(0, 13) + c, true);
                }
            }
            // Input longer than 14 takes no branch and comes back only flagged tooLong, which
            // encode then rejects.
            return realContents;
        }
    }

    /**
     * 该类将中国邮政码(Data Logic 2 of 5)内容编码为boolean数组: 数字编码同Matrix 2 of 5,
     * start is two narrow bars, end a wide and a narrow bar.
     */
    public static class ChinaPostWriter extends ITFWriter {

        @Override
        public boolean[] encode(String contents) {
            // A single "0" gives 4 + 10 + 5 = 19 modules.
            return encodeTwoOfFive(contents, new int[] { 1, 1, 1, 1 }, new int[] { 3, 1, 1 }, false);
        }

        @Override
        public BaseEncoder.RealContents normalize(String contents) {
            // maxLength 0 turns the length flag off, and no even-length padding applies to this
            // code.
            return normalize(BarcodeFormat.CHINA_POST, contents, 0, '0');
        }
    }

    /**
     * 该类将Matrix 2 of 5码内容编码为boolean数组: start and end are a wide bar and two narrow
     * bars.
     */
    public static class Matrix25Writer extends ITFWriter {

        @Override
        public boolean[] encode(String contents) {
            return encodeTwoOfFive(contents, new int[] { 3, 1, 1, 1, 1, 1 }, new int[] { 3, 1, 1, 1, 1 }, false);
        }

        @Override
        public BaseEncoder.RealContents normalize(String contents) {
            return normalize(BarcodeFormat.MATRIX_25, contents, 0, '0');
        }
    }

    /**
     * 该类将Industrial 2 of 5码内容编码为boolean数组: only the bars carry the digits; start is
     * wide, wide and narrow bar, end wide, narrow and wide bar.
     */
    public static class Industrial25Writer extends ITFWriter {

        @Override
        public boolean[] encode(String contents) {
            // barsOnly makes every digit 14 modules, so "0" gives 10 + 14 + 9 = 33.
            return encodeTwoOfFive(contents, new int[] { 3, 1, 3, 1, 1, 1 }, new int[] { 3, 1, 1, 1, 3 }, true);
        }

        @Override
        public BaseEncoder.RealContents normalize(String contents) {
            return normalize(BarcodeFormat.INDUSTRIAL_25, contents, 0, '0');
        }
    }

}

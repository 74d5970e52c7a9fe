/*
 * Base of the one-dimensional writers. Subclasses supply normalize, which turns raw input into the
 * contents actually encoded and flags what changed, and encode, which returns bare modules; this
 * class scales those modules into a BitMatrix and offers the shared pieces: a set-based character
 * check, the GS1 check digit and run-length writing. Callers normalize first and pass the
 * resulting contents to encode.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.EncodeHintType;
import com.syrovia.zxing.Writer;
import com.syrovia.zxing.WriterException;
import com.syrovia.zxing.common.BitMatrix;

import java.util.Map;

/**
 * 一维条码编码器的基类: 把内容编码为boolean数组(每个元素一个模块, true为条), 不含两侧空白区.
 */
public abstract class OneDimensionalCodeWriter implements Writer {

    /** ASCII, 0 to 127: the characters of Code 128 and of the full ASCII codes. */
    static final ContentsCheck ASCII = new ContentsCheck() {
        @Override
        public boolean check(char ch) {
            // char is unsigned, so this accepts exactly 0 to 127.
            return ch < 128;
        }
    };

    @Override
    public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    /**
     * Draws the code without quiet zone: each module becomes width / modules columns (at least
     * one), the code is centred in the width, and every row is the same.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        // A 67-module EAN-8 code drawn 200 wide gets multiple 2 and leftPadding (200 - 134) / 2 =
        // 33; asked for 50, the output widens to 67 with multiple 1, and height 0 becomes one row.
        boolean[] code = encode(contents);
        int outputWidth = Math.max(width, code.length);
        int outputHeight = Math.max(1, height);
        // Integer division leaves the spare columns blank, split between the sides with any odd
        // column on the right.
        int multiple = outputWidth / code.length;
        int leftPadding = (outputWidth - code.length * multiple) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int inputX = 0, outputX = leftPadding; inputX < code.length; inputX++, outputX += multiple) {
            if (code[inputX]) {
                // Only bars are set; spaces stay clear from the new matrix.
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }
        return output;
    }

    /**
     * @return the modules of the code, without quiet zone.
     * @throws IllegalArgumentException
     *             if the contents cannot be encoded in this format.
     */
    public abstract boolean[] encode(String contents);

    /**
     * 调整原始输入串为实际编码的内容, 并标明与输入的不同之处.
     */
    public abstract BaseEncoder.RealContents normalize(String contents);

    /**
     * Digits only: see {@link #normalize(BarcodeFormat, String, int, char, ContentsCheck)}.
     */
    protected BaseEncoder.RealContents normalize(BarcodeFormat format, String contents, int maxLength, char padChar) {
        return normalize(format, contents, maxLength, padChar, new ContentsCheck.DigitalContentsCheck());
    }

    /**
     * Each character the check rejects is replaced with padChar and marks the result invalid.
     * Contents longer than maxLength (0 for no limit) are kept whole and marked tooLong.
     */
    protected BaseEncoder.RealContents normalize(BarcodeFormat format, String contents, int maxLength, char padChar, ContentsCheck check) {
        boolean invalid = false;
        // toCharArray gives a fresh array, so replacing characters leaves the caller's string
        // untouched.
        char[] chars = contents.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (!check.check(chars[i])) {
                chars[i] = padChar;
                invalid = true;
            }
        }
        // The flag only marks the result; nothing is cut, so the writers' own padding and encode
        // see the full length.
        boolean tooLong = maxLength > 0 && chars.length > maxLength;
        return new BaseEncoder.RealContents(format, new String(chars), false, tooLong, invalid);
    }

    /**
     * GS1 check digit (EAN, UPC, ITF-14) of the given digits: weights 3 and 1 alternate from the
     * rightmost digit, and the check digit brings the sum to a multiple of 10.
     */
    protected static char calcStandardChecksum(String digits) {
        int sum = 0;
        // weight = 4 - weight toggles 3 and 1. For "1234567" the sum is 7*3 + 6 + 5*3 + 4 + 3*3 +
        // 2 + 1*3 = 60, giving check digit 0; the outer % 10 turns a remainder of 0 into 0 rather
        // than 10.
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            // Expects digits only; the callers replace other characters before calling.
            sum += weight * (digits.charAt(i) - '0');
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    /**
     * Writes the pattern's runs from pos on, alternating bar and space, each run as many modules
     * as its width.
     *
     * @param startColor
     *            true when the first run is a bar.
     * @return the number of modules written.
     */
    protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
        boolean color = startColor;
        int numAdded = 0;
        for (int len : pattern) {
            for (int j = 0; j < len; j++) {
                // The target must have room for the whole pattern from pos on; writing past its
                // end throws.
                target[pos++] = color;
            }
            numAdded += len;
            color = !color;
        }
        return numAdded;
    }

}

/*
 * Tests BarcodeEncoder against zxing's own one-dimensional writers, module by module. Also tests
 * the contents and flags normalize returns for a wrong check digit, a letter, a missing check
 * digit, unsupported characters and overlong input.
 */
package com.syrovia.barcode.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeEncoderTest {
    /**
     * Reads only the top row of the result matrix, one character per module, so it compares
     * directly with the string built from a zxing array.
     */
    private static String modules(EncodeResult result) {
        StringBuilder bars = new StringBuilder();
        for (int x = 0; x < result.matrix.getWidth(); x++) {
            bars.append(result.matrix.get(x, 0) ? '1' : '0');
        }
        return bars.toString();
    }

    private static String modules(boolean[] code) {
        StringBuilder bars = new StringBuilder();
        for (boolean bar : code) {
            bars.append(bar ? '1' : '0');
        }
        return bars.toString();
    }

    @Test
    public void encodesKnownContentsModuleByModule() {
        // EAN-13: the check digit is added, and the 95 modules match zxing's own writer.
        EncodeResult ean = new BarcodeEncoder(BarcodeFormat.EAN_13).encode("690123456789");
        assertEquals("6901234567892", ean.realContents.contents);
        assertEquals(95, ean.minWidth);
        assertEquals(modules(new com.google.zxing.oned.EAN13Writer().encode("6901234567892")), modules(ean));

        // ITF: an odd count of digits is padded to even with a leading 0.
        EncodeResult itf = new BarcodeEncoder(BarcodeFormat.ITF).encode("123", 0, 0);
        assertEquals("0123", itf.realContents.contents);
        assertTrue(itf.realContents.padding);
        assertEquals(modules(new com.google.zxing.oned.ITFWriter().encode("0123")), modules(itf));

        // Matrix 2 of 5 "12": start, 1 = WNNNW, 2 = NWNNW (each with a narrow gap), stop; scaled x2.
        EncodeResult matrix = new BarcodeEncoder(BarcodeFormat.MATRIX_25).encode("12", 70, 0);
        assertEquals(35, matrix.minWidth);
        // The four parts are 8 + 10 + 10 + 7 = 35 modules, equal to minWidth, and a width of 70
        // doubles each module.
        String expected = "11101010" + "1110101110" + "1000101110" + "1110101";
        // The replaces double every module. For "101" they give "xx0xx", then "xx00xx", then
        // "110011".
        assertEquals(expected.replace("1", "xx").replace("0", "00").replace("x", "1"), modules(matrix));
    }

    @Test
    public void normalizeFlagsBadInput() {
        // The given last digit 0 is replaced by the computed 2, and that correction counts as a
        // warning, not an error.
        BaseEncoder.RealContents wrongCheck = new BarcodeEncoder(BarcodeFormat.EAN_13).normalize("6901234567890");
        assertEquals("6901234567892", wrongCheck.contents);
        assertTrue(wrongCheck.checksum && wrongCheck.isWarning() && !wrongCheck.isError());

        // The letter becomes 0 and the digits are left-padded to 0001204. Its EAN-8 check digit is
        // 1, from 0·3 + 0 + 0·3 + 1 + 2·3 + 0 + 4·3 = 19.
        BaseEncoder.RealContents letter = new BarcodeEncoder(BarcodeFormat.EAN_8).normalize("12A4");
        assertEquals("00012041", letter.contents);
        assertTrue(letter.invalid && letter.padding);

        // Thirteen digits get their check digit appended: the weighted sum is 109, which leaves 1.
        BaseEncoder.RealContents itf14 = new BarcodeEncoder(BarcodeFormat.ITF_14).normalize("1234567890123");
        assertEquals("12345678901231", itf14.contents);
        assertTrue(itf14.checksum);

        // Each character CODE 128 cannot carry becomes '?', and CODE 39 turns the lowercase a into
        // '-'.
        assertEquals("a??", new BarcodeEncoder(BarcodeFormat.CODE_128).normalize("a价格").contents);
        assertEquals("-BC", new BarcodeEncoder(BarcodeFormat.CODE_39).normalize("aBC").contents);

        // Too long for EAN-13: kept whole, flagged, and drawn as CODE 128 instead of 95 modules.
        EncodeResult tooLong = new BarcodeEncoder(BarcodeFormat.EAN_13).encode("69012345678921");
        assertTrue(tooLong.realContents.tooLong && tooLong.realContents.isError());
        assertEquals("69012345678921", tooLong.realContents.contents);
        assertEquals(modules(new com.google.zxing.oned.Code128Writer().encode("69012345678921")), modules(tooLong));
    }
}

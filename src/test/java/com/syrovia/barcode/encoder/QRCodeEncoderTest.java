/*
 * Checks that QRCodeEncoder output is square, a whole multiple of the module count, and decodes
 * back through zxing to mixed Chinese and Latin text. Also checks that a width below the minimum
 * yields no matrix.
 */
package com.syrovia.barcode.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrovia.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QRCodeEncoderTest {
    @Test
    public void encodesTextThatZxingReadsBackAndRefusesTooSmallSizes() throws Exception {
        QRCodeEncoder encoder = new QRCodeEncoder(ErrorCorrectionLevel.M, 2);
        String text = "标签 Label-42";
        EncodeResult result = encoder.encode(text, 200, 0);
        // Integer scale of modules plus the quiet zone on each side.
        assertEquals(0, result.matrix.getWidth() % result.minWidth);
        assertEquals(result.matrix.getWidth(), result.matrix.getHeight());

        Bitmap bitmap = BaseEncoder.createBitmap(result.matrix);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE suits this bitmap, since it holds only the code and its quiet zone.
        assertEquals(text, new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // One pixel below minWidth is too small. The matrix is null, but minWidth still tells the
        // caller the size it needs.
        EncodeResult small = encoder.encode(text, result.minWidth - 1, 0);
        assertNull(small.matrix);
        assertEquals(result.minWidth, small.minWidth);
    }
}

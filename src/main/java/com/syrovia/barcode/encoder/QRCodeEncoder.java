/*
 * Encodes text as a QR code and scales it by a whole number of pixels per module. Empty input is
 * swapped for a single space before encoding. The source module grid plus quietZone empty modules
 * on each side gives the minimum size; a requested size smaller than this yields a result with no
 * matrix. Otherwise the largest step that fits both requested dimensions is chosen, and each dark
 * module becomes a step-by-step square offset by the scaled quiet zone.
 */
package com.syrovia.barcode.encoder;

import android.text.TextUtils;

import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.common.BitMatrix;
import com.syrovia.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syrovia.zxing.qrcode.encoder.ByteMatrix;
import com.syrovia.zxing.qrcode.encoder.Encoder;
import com.syrovia.zxing.qrcode.encoder.QRCode;

public class QRCodeEncoder extends BaseEncoder
{
    public final ErrorCorrectionLevel ecLevel;
    /**
     * Number of empty modules added on each side of the symbol.
     */
    public final int quietZone;

    public QRCodeEncoder()
    {
        // Lowest error correction level and no quiet zone.
        this(ErrorCorrectionLevel.L, 0);
    }

    public QRCodeEncoder(ErrorCorrectionLevel ecLevel, int quietZone)
    {
        this.ecLevel = ecLevel;
        this.quietZone = quietZone;
    }

    @Override
    public RealContents normalize(String contents)
    {
        return new RealContents(BarcodeFormat.QR_CODE, getSafeContent(contents));
    }

    @Override
    protected String getSafeContent(String contents)
    {
        // Null or empty input becomes a single space, so the encoder always gets a non-empty
        // string.
        return TextUtils.isEmpty(contents) ? " " : contents;
    }

    @Override
    public EncodeResult encode(String contents, int reqWidth, int reqHeight)
    {
        RealContents realContents = normalize(contents);
        contents = realContents.contents;

        try {
            QRCode qrCode = Encoder.encode(contents, ecLevel, getDefaultHints());

            if (qrCode == null) {
                return new EncodeResult(realContents, reqWidth, reqHeight, 0, 0, null);
            } else {
                ByteMatrix qrMatrix = qrCode.getMatrix();
                int srcWidth = qrMatrix.getWidth();
                int srcHeight = qrMatrix.getHeight();
                // A quiet zone on both sides: quietZone 4 adds 8 modules to each dimension.
                int wZone = quietZone * 2;
                int minWidth = srcWidth + wZone;
                int minHeight = srcHeight + wZone;
                // The requested size is too small to hold even one pixel per module
                if ((reqWidth > 0 && minWidth > reqWidth) || (reqHeight > 0 && minHeight > reqHeight))
                    return new EncodeResult(realContents, reqWidth, reqHeight, minWidth, minHeight, null);

                // With a 21-module symbol and quietZone 4, the minimum is 29; reqWidth 300 and
                // reqHeight 200 give step min(10, 6) = 6, so the matrix is 174 by 174.
                int step = 1;
                if (reqWidth <= 0) {
                    // With no width given, only the height limits the step; if neither is given,
                    // step is 1.
                    step = Math.max(1, (int)(reqHeight / minHeight));
                } else if (reqHeight <= 0) {
                    step = Math.max(1, (int)(reqWidth / minWidth));
                } else {
                    // The size check above ensures that both quotients are at least 1 here, so
                    // step never drops to 0.
                    step = Math.min((int)(reqWidth / minWidth), (int)(reqHeight / minHeight));
                }

                int width = minWidth * step;
                int height = minHeight * step;
                int wQuiet = quietZone * step;
                int hQuiet = quietZone * step;

                // Cells in the quiet-zone border are never set, so they stay light.
                BitMatrix r = new BitMatrix(width, height);
                for (int inputY = 0, outputY = hQuiet; inputY < srcHeight; inputY++, outputY += step) {
                    for (int inputX = 0, outputX = wQuiet; inputX < srcWidth; inputX++, outputX += step) {
                        if (qrMatrix.get(inputX, inputY) == 1) {
                            r.setRegion(outputX, outputY, step, step);
                        }
                    }
                }

                // Reports the unscaled minimum size; the scaled size is the matrix's own width and
                // height.
                return new EncodeResult(realContents, reqWidth, reqHeight, minWidth, minHeight, r);
            }
        } catch (Exception ex) {
            // Any encoder exception gives a result with zero sizes and no matrix instead of
            // reaching the caller.
            ex.printStackTrace();
            return new EncodeResult(realContents, reqWidth, reqHeight, 0, 0, null);
        }
    }
}

/*
 * Turns text into a one-dimensional barcode: the requested format picks a writer, the writer
 * normalizes the text, and the normalized text is encoded into a row of module flags. Each module
 * is stretched to a whole number of pixel columns in a single-row BitMatrix, which is returned in
 * an EncodeResult. If the chosen writer cannot encode the text, Code 128 is tried on the same
 * text. The static createL1Bitmap helpers turn that one row into a Bitmap of any height,
 * optionally colouring only chosen column ranges.
 */
package com.syrovia.barcode.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.common.BitMatrix;
import com.syrovia.zxing.oned.CodaBarWriter;
import com.syrovia.zxing.oned.Code128Writer;
import com.syrovia.zxing.oned.Code39Writer;
import com.syrovia.zxing.oned.EAN13Writer;
import com.syrovia.zxing.oned.EAN8Writer;
import com.syrovia.zxing.oned.ITFWriter;
import com.syrovia.zxing.oned.OneDimensionalCodeWriter;
import com.syrovia.zxing.oned.UPCAWriter;
import com.syrovia.zxing.oned.UPCEANWriter;

public class BarcodeEncoder extends BaseEncoder
{
    /**
     * Fixed at construction; getWriter reads it on every call, so normalize and encode always
     * agree on the format.
     */
    public final BarcodeFormat requestFormat;

    public BarcodeEncoder()
    {
        this(null);
    }

    public BarcodeEncoder(BarcodeFormat format)
    {
        // A null format falls back to Code 128, so requestFormat itself is never null.
        requestFormat = (format != null) ? format : BarcodeFormat.CODE_128;
    }

    @SuppressWarnings("deprecation")
    protected OneDimensionalCodeWriter getWriter()
    {
        // A new writer is built on each call, so no writer state carries over between calls; any
        // format without its own case also gets Code128Writer.
        switch (requestFormat) {
        case CODABAR:
            return new CodaBarWriter();
        case CODE_39:
            return new Code39Writer();
        case CODE_93:
            return new Code39Writer.Code93Writer();
        case EAN_8:
            return new EAN8Writer();
        case EAN_13:
            return new EAN13Writer();
        case ITF:
            return new ITFWriter();
        case UPC_A:
            return new UPCAWriter();
        case UPC_E:
            return new UPCEANWriter.UPCEWriter();
        case ISBN:
            return new EAN13Writer.ISBNWriter();
        case ECODE_39:
            return new Code39Writer.ECode39Writer();
        case ITF_14:
            return new ITFWriter.ITF14Writer();
        case CHINA_POST:
            return new ITFWriter.ChinaPostWriter();
        case MATRIX_25:
            return new ITFWriter.Matrix25Writer();
        case INDUSTRIAL_25:
            return new ITFWriter.Industrial25Writer();
        case CODE_128:
        default:
            return new Code128Writer();
        }
    }

    @Override
    public RealContents normalize(String contents)
    {
        OneDimensionalCodeWriter writer = getWriter();
        // Null and empty input both reach the writer as "", so the writer's normalize never sees
        // null.
        return writer.normalize(getSafeContent(contents));
    }

    @Override
    protected String getSafeContent(String contents)
    {
        return TextUtils.isEmpty(contents) ? "" : contents;
    }

    @Override
    public EncodeResult encode(String contents, int reqWidth, int reqHeight)
    {
        // The normalized text, not the caller's raw string, is what gets encoded below.
        RealContents realContents = normalize(contents);
        contents = realContents.contents;

        boolean[] byteMatrix = null;
        try {
            byteMatrix = getWriter().encode(contents);
        } catch (Throwable ex) {
            // Fall back to CODE 128 when the requested format cannot encode the contents
            try {
                // The fallback encodes the text already normalized by the requested writer, while
                // realContents still holds what that writer's normalize returned; if both writers
                // throw, byteMatrix stays null.
                byteMatrix = new Code128Writer().encode(contents);
            } catch (Throwable ex1) {
                ex1.printStackTrace();
            }
        }

        if (byteMatrix == null) {
            return new EncodeResult(realContents, reqWidth, reqHeight, 0, 0, null);
        } else {
            try {
                int width = byteMatrix.length;
                // Integer division gives whole pixels per module: 95 modules and reqWidth 300 give
                // step 3 and a matrix 285 wide; a reqWidth of zero or less gives step 1.
                int step = (reqWidth > 0) ? (int)(reqWidth / width) : 1;
                // Only one row is built; callers get the height they want by repeating it in
                // createL1Bitmap.
                int h = 1;

                // Step is 0 when reqWidth is smaller than the module count, e.g. 95 modules in 80
                // pixels: 80 / 95 = 0, so no matrix is built.
                if (step > 0) {
                    BitMatrix r = new BitMatrix(width * step, h);
                    // Module inputX fills columns outputX to outputX + step - 1; clear modules are
                    // left unset in the new matrix.
                    for (int inputX = 0, outputX = 0; inputX < byteMatrix.length; inputX++, outputX += step) {
                        if (byteMatrix[inputX]) {
                            r.setRegion(outputX, 0, step, h);
                        }
                    }

                    // minWidth is reported as the module count, not the scaled width of r.
                    return new EncodeResult(realContents, reqWidth, reqHeight, width, h, r);
                } else {
                    return new EncodeResult(realContents, reqWidth, reqHeight, width, h, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return new EncodeResult(realContents, reqWidth, reqHeight, 0, 0, null);
            }
        }
    }

    public static Bitmap createL1Bitmap(BitMatrix matrix, int height)
    {
        // Black bars on a white background.
        return createL1Bitmap(matrix, height, Color.BLACK, Color.WHITE);
    }

    public static Bitmap createL1Bitmap(BitMatrix matrix, int height, int foreground, int background)
    {
        // Only row 0 of the matrix is read; height should be at least 1, since Bitmap.createBitmap
        // rejects a zero height.
        int width = matrix.getWidth();
        int[] pixels = new int[width * height];

        int x, y, o1;
        for (x = 0; x < width; x++) {
            pixels[x] = matrix.get(x, 0) ? foreground : background;
        }
        // Every later row is a copy of the first, giving vertical bars.
        for (y = 1; y < height; y++) {
            o1 = y * width;
            for (x = 0; x < width; x++) {
                pixels[x + o1] = pixels[x];
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static Bitmap createL1Bitmap(BitMatrix matrix, int height, int foreground, int background, Iterable<Range> ranges)
    {
        // Columns outside every range become transparent.
        return createL1Bitmap(matrix, height, foreground, background, Color.TRANSPARENT, ranges);
    }

    public static Bitmap createL1Bitmap(BitMatrix matrix, int height, int foreground, int background, int defaultColor, Iterable<Range> ranges)
    {
        int width = matrix.getWidth();
        int[] pixels = new int[width * height];

        int x, y, o1;
        for (x = 0; x < width; x++) {
            // Columns not covered by any range keep defaultColor.
            pixels[x] = defaultColor;
        }

        if (ranges != null) {
            for (Range range : ranges) {
                // Fills columns start to start + length - 1 from the right end, so Range(10, 5)
                // paints columns 10 to 14; a range that runs past the matrix width overruns the
                // pixel array.
                for (x = range.start + range.length - 1; x >= range.start; x--) {
                    pixels[x] = matrix.get(x, 0) ? foreground : background;
                }
            }
        }

        for (y = 1; y < height; y++) {
            o1 = y * width;
            for (x = 0; x < width; x++) {
                pixels[x + o1] = pixels[x];
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A run of pixel columns, given by its first column and its column count, used to pick which
     * part of the bar row is drawn.
     */
    public static class Range
    {
        public final int start;
        public final int length;

        public Range(int start, int length)
        {
            this.start = start;
            this.length = length;
        }
    }

}

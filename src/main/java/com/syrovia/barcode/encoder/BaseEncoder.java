/*
 * Shared base for the barcode and QR encoders: a subclass maps raw input to a RealContents through
 * getSafeContent and normalize, then encode turns it into an EncodeResult holding a BitMatrix.
 * RealContents carries the text that is actually encoded, plus flags telling whether it was
 * changed (warning) or may be unreadable (error). createBitmap paints any two-dimensional
 * BitMatrix into an ARGB Bitmap.
 */
package com.syrovia.barcode.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.EncodeHintType;
import com.syrovia.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEncoder
{
    /**
     * Immutable; the copying constructors give a changed copy and never alter the original object.
     */
    public static class RealContents
    {
        public final BarcodeFormat format;
        public final String contents;

        public final boolean padding; // 根据条码格式（如 ITF）要求对输入内容的长度进行了自动填充。这只是一个警告，生成的条码一般情况下能够被标准工具识别。
        public final boolean checksum; // 根据条码格式（如 ITF-14）计算得出校验字符，合并到了已有的输入内容中。这只是一个警告，生成的条码一般情况下能够被标准工具识别。
        public final boolean tooLong; // 输入的内容超过条码格式（如 CODABAR）规定的最大长度限制。这是一个错误，生成条码可能被标准工具无法识别。
        public final boolean invalid; // 输入的内容包含了条码格式（如 ITF）无法识别的字符，如 '!'。这是一个错误，生成条码可能被标准工具无法识别。

        public RealContents(BarcodeFormat format, String contents)
        {
            this(format, contents, false, false, false, false);
        }

        /**
         * Leaves checksum false; use the six-argument form when a check character was added.
         */
        public RealContents(BarcodeFormat format, String contents, boolean padding, boolean tooLong, boolean invalid)
        {
            this(format, contents, padding, false, tooLong, invalid);
        }

        public RealContents(BarcodeFormat format, String contents, boolean padding, boolean checksum, boolean tooLong, boolean invalid)
        {
            this.format = format;
            this.contents = contents;

            this.padding = padding;
            this.checksum = checksum;
            this.tooLong = tooLong;
            this.invalid = invalid;
        }

        /**
         * Each copying constructor replaces only the fields it names and keeps every other field
         * from clone.
         */
        public RealContents(RealContents clone, BarcodeFormat format)
        {
            this(format, clone.contents, clone.padding, clone.checksum, clone.tooLong, clone.invalid);
        }

        public RealContents(RealContents clone, boolean checksum)
        {
            this(clone.format, clone.contents, clone.padding, checksum, clone.tooLong, clone.invalid);
        }

        public RealContents(RealContents clone, String contents, boolean checksum)
        {
            this(clone.format, contents, clone.padding, checksum, clone.tooLong, clone.invalid);
        }

        public RealContents(RealContents clone, String contents, boolean padding, boolean checksum)
        {
            this(clone.format, contents, padding, checksum, clone.tooLong, clone.invalid);
        }

        // 只是提示警告，生成的条码或二维码一般情况下能够被标准工具识别。
        public boolean isWarning()
        {
            return padding || checksum;
        }

        // 提示错误，生成的条码或二维码可能被标准工具无法识别。
        public boolean isError()
        {
            return tooLong || invalid;
        }
    }

    public abstract RealContents normalize(String contents);

    protected abstract String getSafeContent(String contents);

    public EncodeResult encode(String contents)
    {
        // Zero width and height mean no requested size; both subclasses then draw each module one
        // pixel wide.
        return encode(contents, 0, 0);
    }

    public abstract EncodeResult encode(String contents, int reqWidth, int reqHeight);

    @SuppressWarnings("deprecation")
    protected Map<EncodeHintType, Object> getDefaultHints() {
        // A new map is built on every call, so a caller may add or change hints without affecting
        // other calls.
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // A margin of 0 leaves any quiet zone to the caller, as QRCodeEncoder adds its own.
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    public static Bitmap createBitmap(BitMatrix matrix)
    {
        return createBitmap(matrix, Color.BLACK, Color.WHITE);
    }

    /**
     * Each matrix cell becomes one pixel, stored row by row so that setPixels can use width as its
     * stride.
     */
    public static Bitmap createBitmap(BitMatrix matrix, int foreground, int background)
    {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int o1 = y * width;
            for (int x = 0; x < width; x++) {
                pixels[o1 + x] = matrix.get(x, y) ? foreground : background;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

/*
 * Static helpers load, rotate, resize, convert and save Android bitmaps, and reduce colours to a
 * gray level. Most of them report the failures they catch by printing the stack trace and
 * returning null or false, so callers must check each result. The adjustBitmap overloads may
 * return the very object they were given when nothing needs to change, so a caller must compare
 * the result with its input before recycling either one. The direction-and-config overload chains
 * rotateBitmap into adjustBitmap and recycles only the intermediate bitmap it created.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.syrovia.view.DzResource;

import java.io.File;
import java.io.FileOutputStream;

public abstract class DzBitmap {

    /**
     * Each constant holds its rotation angle in degrees, and rotateBitmap applies that value
     * directly as a clockwise rotation.
     */
    public enum Direction implements DzEnum.ValueEnum {

        /** 正常方向 */
        Normal(0),

        /** 向右旋转90度 */
        Right90(90),

        /** 旋转180度 */
        Rotate180(180),

        /** 向左旋转90度 */
        Left90(270);

        private final int mValue;

        Direction(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }

        /**
         * 根据角度获取方向，同时接受 1、2、3 作为 90 度倍数的序号
         *
         * @param degree 角度
         *
         * @return 对应的方向，无法识别时返回 Normal
         */
        public static Direction valueOf(int degree) {
            // Non-negative angles are reduced modulo 360, and negative ones are turned into the
            // matching positive angle, so -90 gives 360 - 90 = 270 and maps to Left90, while -360
            // gives 360 and falls to Normal.
            switch (degree < 0 ? 360 - -degree % 360 : degree % 360) {
                case 1:
                case 90:
                    return Right90;
                case 2:
                case 180:
                    return Rotate180;
                case 3:
                case 270:
                    return Left90;
                // Any angle that is not a multiple of 90 after reduction, such as 45, is treated
                // as no rotation.
                default:
                    return Normal;
            }
        }
    }

    /**
     * 对图片按指定方向进行旋转
     *
     * @param bitmap    需要旋转的图片
     * @param direction 需要旋转的方向
     *
     * @return 旋转后的图片
     */
    public static final Bitmap rotateBitmap(Bitmap bitmap, Direction direction) {
        if (bitmap == null)
            return null;

        Bitmap ret = null;
        Matrix m = new Matrix();
        // The rotation is about the centre, and createBitmap sizes its result to the rotated
        // bounds, so Right90 on a 400x300 bitmap yields 300x400.
        m.setRotate(direction.value(), (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        try {
            // Filtering smooths the resampled pixels; on OutOfMemoryError null is returned, and
            // the input is never recycled here, so the caller still owns it.
            ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 根据给定的尺寸转换图片的大小，获取一个比例与原始图片相同的尺寸
     *
     * @param origSize 原始尺寸（单位：像素）
     * @param maxSize  要求的最大尺寸（单位：像素）
     *
     * @return 按照最大尺寸填充后的尺寸（单位：像素）
     */
    public static Point getSameRateSize(Point origSize, Point maxSize) {
        // Cross-multiplying compares the two aspect ratios without fractions; for an original of
        // 400x300 and a maximum of 200x200, 80000 > 60000, so width is the limit and the result is
        // 200 x (300*200/400) = 200x150, with integer division truncating.
        if (origSize.x * maxSize.y > origSize.y * maxSize.x) {
            return new Point(maxSize.x, origSize.y * maxSize.x / origSize.x);
        } else {
            return new Point(origSize.x * maxSize.y / origSize.y, maxSize.y);
        }
    }

    /**
     * 从资源获取Bitmap
     *
     * @param nResId 资源ID
     *
     * @return Bitmap对象
     */
    public static Bitmap loadBitmap(int nResId) {
        Bitmap ret = null;
        try {
            // An exception during decoding yields null, so callers cannot tell a missing resource
            // from a failed decode.
            ret = BitmapFactory.decodeResource(DzResource.getAppResources(), nResId);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * 从文件获取Bitmap
     *
     * @param sFileName 路径文件名
     *
     * @return Bitmap对象
     */
    public static Bitmap loadFile(String sFileName) {
        Bitmap ret = null;
        if (DzFile.exists(sFileName)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder gets a 4096-byte scratch buffer to reuse while reading.
            options.inTempStorage = new byte[1024 << 2];
            int nSampleSize = 1;
            while (true) {
                try {
                    options.inSampleSize = nSampleSize;
                    // A decode that returns, even with null, ends the loop; only OutOfMemoryError
                    // retries, with sample sizes 2, 3 and so on, each giving a smaller bitmap.
                    ret = BitmapFactory.decodeFile(sFileName, options);
                    break;
                } catch (OutOfMemoryError e) {
                    // 内存不足时增大采样率后重试
                    nSampleSize++;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * 将Bitmap保存到指定的文件
     *
     * @param bitmap    Bitmap对象
     * @param sFileName 路径文件名
     *
     * @return true 成功，false 失败
     */
    @SuppressLint("NewApi")
    public static boolean saveFile(Bitmap bitmap, String sFileName) {
        boolean bRet = false;
        if (bitmap != null && !TextUtils.isEmpty(sFileName)) {
            // 获取文件格式
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // Quality 95 matters for JPEG and WEBP; PNG is lossless and ignores it.
            int quality = 95;
            // Extensions are matched with their leading dot and without regard to case.
            String sExt = DzFile.getExtName(sFileName);
            if (TextUtils.isEmpty(sExt)) {
                // A name without an extension gets ".jpg" appended and is written as JPEG; an
                // unknown extension such as ".bmp" keeps its name but is still written as JPEG,
                // and so is ".webp" below API 14.
                sFileName += ".jpg";
            } else if (sExt.equalsIgnoreCase(".jpg") || sExt.equalsIgnoreCase(".jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (sExt.equalsIgnoreCase(".png")) {
                format = Bitmap.CompressFormat.PNG;
            } else if ((Build.VERSION.SDK_INT >= 14) && sExt.equalsIgnoreCase(".webp")) {
                format = Bitmap.CompressFormat.WEBP;
            }

            // 保存到文件
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(new File(sFileName));
                // The result is whatever compress reports, but a failure to close the stream in
                // the finally block turns a success into false.
                bRet = bitmap.compress(format, quality, fout);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        bRet = false;
                    }
                }
            }
        }

        return bRet;
    }

    /**
     * 调整图片的参数。如果传入的位图已经是指定要求的，则直接返回原始图片，否则返回新的图片
     *
     * @param bitmap 要调整的位图
     * @param config 要求的格式
     *
     * @return 调整参数后的位图
     */
    public static final Bitmap adjustBitmap(Bitmap bitmap, Bitmap.Config config) {
        if (bitmap == null) {
            return null;
        }
        Bitmap ret = bitmap;
        // When the config already matches, the same object is returned rather than a copy.
        if (bitmap.getConfig() != config) {
            try {
                ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                Paint paint = new Paint();
                paint.setColor(0xFFFFFFFF);
                paint.setDither(false);
                paint.setFilterBitmap(true);
                Canvas canvas = new Canvas(ret);
                // Drawing at the origin at the same size copies the pixels into the new config; on
                // OutOfMemoryError null is returned and the input is left untouched.
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ret = null;
            }
        }

        return ret;
    }

    /**
     * 调整图片的大小和参数。如果传入的位图已经是指定要求的，则直接返回原始图片，否则返回新的图片
     *
     * @param bitmap 要调整的位图
     * @param width  要求的宽度，不大于0时取原始宽度
     * @param height 要求的高度，不大于0时取原始高度
     * @param config 要求的格式
     *
     * @return 调整参数后的位图
     */
    public static final Bitmap adjustBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        if (bitmap == null) {
            return null;
        }

        Bitmap ret = bitmap;
        if (width <= 0) {
            width = bitmap.getWidth();
        }
        if (height <= 0) {
            height = bitmap.getHeight();
        }
        // A new bitmap is built only if the size or config differs; otherwise the input object
        // itself is returned.
        if (width != bitmap.getWidth() || height != bitmap.getHeight() || bitmap.getConfig() != config) {
            try {
                ret = Bitmap.createBitmap(width, height, config);
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = new Rect(0, 0, width, height);
                Paint paint = new Paint();
                paint.setColor(0xFFFFFFFF);
                paint.setDither(false);
                paint.setFilterBitmap(true);
                Canvas canvas = new Canvas(ret);
                // The whole source is stretched into the target rectangle without keeping its
                // aspect ratio, so a 200x100 bitmap with width 100 and height 0 becomes 100x100.
                canvas.drawBitmap(bitmap, src, dst, paint);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ret = null;
            }
        }

        return ret;
    }

    /**
     * 先设置图片的方向，然后再调整图片的参数
     *
     * @param bitmap    要调整的位图
     * @param direction 要求的方向
     * @param config    要求的格式
     */
    public static final Bitmap adjustBitmap(Bitmap bitmap, Direction direction, Bitmap.Config config) {
        Bitmap orig = bitmap;
        bitmap = rotateBitmap(bitmap, direction);
        // If rotation failed and returned null, this call also returns null.
        Bitmap ret = adjustBitmap(bitmap, config);
        // The rotated copy is recycled only when it is neither the caller's input nor the returned
        // bitmap.
        if (bitmap != null && bitmap != orig && bitmap != ret) {
            bitmap.recycle();
        }

        return ret;
    }

    /**
     * 把彩色颜色转成灰度
     *
     * @param color 彩色颜色
     *
     * @return 灰度值，取值范围 0x00 ~ 0xFF
     */
    public static int toGray(int color) {
        int alpha = Color.alpha(color);
        // Only fully transparent pixels get this case; partial alpha is ignored and the colour
        // channels are used as they are.
        if (alpha == 0) {
            // 当前像素透明，则当作白色处理
            return 0xFF;
        }

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return toGray(red, green, blue);
    }

    /**
     * 把彩色颜色转成灰度
     *
     * @param red   彩色颜色的红色分量
     * @param green 彩色颜色的绿色分量
     * @param blue  彩色颜色的蓝色分量
     *
     * @return 灰度值，取值范围 0x00 ~ 0xFF
     */
    public static int toGray(int red, int green, int blue) {
        // The weights add up to 65536, so the shift by 16 divides by that sum and keeps white at
        // 255; pure red gives 19661*255 >> 16 = 76.
        return ((19661 * red + 38666 * green + 7209 * blue) >> 16) & 0xFF;
    }

}

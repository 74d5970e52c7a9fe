/*
 * Image element on a label that holds an ImageInfo, a colour mode and a tile flag. On property
 * changes other than position, updateCache converts the source bitmap into a grey or
 * black-and-white copy kept in mCachedBitmap. drawContent then paints either the source (Original
 * mode) or that copy, stretched to the whole area when tiling is on, otherwise scaled to fit with
 * alignment. serializeProperty writes the content as a save name or as embedded data, and
 * collectTempFiles reports the save name.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.image.PColorMode;
import com.syrovia.editor.label.prop.image.PContent;
import com.syrovia.editor.label.prop.image.PIsTile;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

/**
 * 图像控件类。
 * 
 * 
 */
public class ImageControl extends BaseControl {

    /**
     * 图像的显示颜色模式
     * 
     * 
     */
    public static enum ColorMode {
        Original, // 显示原色模式
        Gray256, // 显示256级灰度模式
        BlackWhite, // 显示黑白模式
        /**
         * Half is converted with the same grey conversion as Gray256 in updateCache.
         */
        Half, // 256级灰度
    }

    /**
     * 默认黑白模式的阀值。大于这个阀值的将被转换成白色，反之转换成黑色。
     */
    public static final int DEFAULT_THRESHOLD = 192;

    /**
     * 宽度属性。
     */
    public static final DzProperty pWidth = new DzProperty(ImageControl.class, BaseControl.pWidth, 10.0);

    /**
     * 高度属性。
     */
    public static final DzProperty pHeight = new DzProperty(ImageControl.class, BaseControl.pHeight, 10.0);

    /**
     * 水平对齐属性。
     */
    public static final DzProperty pHorAlignment = new DzProperty(ImageControl.class, BaseControl.pHorAlignment, HorizontalAlignment.Center);

    /**
     * 垂直对齐属性。
     */
    public static final DzProperty pVerAlignment = new DzProperty(ImageControl.class, BaseControl.pVerAlignment, VerticalAlignment.Center);

    /**
     * 图片内容属性。
     */
    public static final DzProperty pContent = new DzProperty(ImageControl.class, "content", null, 2);

    /**
     * 显示颜色模式属性。
     */
    public static final DzProperty pColorMode = new DzProperty(ImageControl.class, "colorMode", ColorMode.values(), ColorMode.BlackWhite, 4098);

    /**
     * 平铺属性。
     */
    public static final DzProperty pImageTile = new DzProperty(ImageControl.class, "tile;imageTile", false, 2);

    /**
     * 构造函数
     * 
     * @param environmentManager
     */
    public ImageControl(EnvironmentManager environmentManager) {
        super(environmentManager);
    }

    /**
     * 获得图片内容。
     * 
     * @return 返回图片内容。
     */
    public ImageInfo getContent() {
        // The cast assumes the stored value is an ImageInfo or null; collectTempFiles checks with
        // instanceof instead.
        return (ImageInfo) getValue(pContent);
    }

    /**
     * 设置图片内容。
     * 
     * @param imageInfo
     */
    public boolean setContent(ImageInfo imageInfo) {
        return setValue(pContent, imageInfo);
    }

    /**
     * 获得显示颜色模式属性。
     * 
     * @return 返回显示颜色模式属性值。
     */
    public ColorMode getColorMode() {
        // Maps the stored value onto a ColorMode constant through getEnum; the property default is
        // BlackWhite.
        return getEnum(ColorMode.values(), pColorMode);
    }

    /**
     * 设置显示颜色模式属性。
     * 
     * @param value
     * @return 显示颜色模式属性是否改变了。
     */
    public boolean setColorMode(ColorMode value) {
        // updateCache reads this mode to decide which converted bitmap to cache.
        return setValue(pColorMode, value);
    }

    /**
     * 获得图片平铺特性。
     */
    public boolean getIsTile() {
        return getBoolean(pImageTile);
    }

    /**
     * 设置图片平铺特性
     * 
     * @param value
     */
    public boolean setIsTile(boolean value) {
        return setBoolean(pImageTile, value);
    }

    @Override
    protected void drawContent(Canvas canvas, DrawParams drawParams) {
        // Base drawing runs first, so the image is painted over whatever the base class draws.
        super.drawContent(canvas, drawParams);

        ImageInfo imageInfo = getContent();
        // Nothing more is drawn when there is no content or no decoded bitmap.
        if (imageInfo == null || imageInfo.mBitmap == null) return;

        Bitmap bitmap;
        // Only Original draws the source bitmap directly. Every other mode draws mCachedBitmap, so
        // if that is null (not built, or conversion failed), no image appears.
        switch (getColorMode()) {
        case Original:
            bitmap = imageInfo.mBitmap;
            break;
        default:
            bitmap = mCachedBitmap;
            break;
        }

        // 绘制图片
        if (bitmap != null) {
            // With tiling on, the whole bitmap is scaled into the full drawing area, ignoring
            // aspect ratio and alignment.
            if (getIsTile()) {
                // 平铺显示
                canvas.drawBitmap(bitmap, null, new RectF(0, 0, drawParams.width, drawParams.height), drawParams.paint);
            } else {
                // 计算缩放效果矩形。
                // 默认按照高度缩放：
                int dstHeight = (int) drawParams.height;
                // Fit-to-height first: the width follows the bitmap's aspect ratio. Alignment
                // picks the offset: Top or Left gives 0, Bottom or Right gives all the leftover
                // space, otherwise half of it.
                int dstWidth = (int) (drawParams.height * bitmap.getWidth() / bitmap.getHeight());
                int dstTop = (int) (getVerticalAlignment() == VerticalAlignment.Top ? 0 : getVerticalAlignment() == VerticalAlignment.Bottom ? drawParams.height - dstHeight
                        : (drawParams.height - dstHeight) / 2);
                int dstLeft = (int) (getHorizontalAlignment() == HorizontalAlignment.Left ? 0
                        : getHorizontalAlignment() == HorizontalAlignment.Right ? drawParams.width - dstWidth : (drawParams.width - dstWidth) / 2);

                // Cross-multiplied ratio test without division. It is true when the area is
                // relatively narrower than the bitmap, so fitting by height would overflow
                // sideways. Example: area 100x50, bitmap 400x100: height fitting gives width 200.
                // Since 100*100=10000 < 50*400=20000, width fitting gives 100x25, and centred top
                // is (50-25)/2 = 12 after the int cast.
                if (drawParams.width * bitmap.getHeight() < drawParams.height * bitmap.getWidth()) {
                    // 按照宽度缩放：
                    dstWidth = (int) drawParams.width;
                    dstHeight = (int) (drawParams.width * bitmap.getHeight() / bitmap.getWidth());
                    dstTop = (int) (getVerticalAlignment() == VerticalAlignment.Top ? 0 : getVerticalAlignment() == VerticalAlignment.Bottom ? drawParams.height - dstHeight
                            : (drawParams.height - dstHeight) / 2);
                    dstLeft = (int) (getHorizontalAlignment() == HorizontalAlignment.Left ? 0 : getHorizontalAlignment() == HorizontalAlignment.Right ? drawParams.width - dstWidth
                            : (drawParams.width - dstWidth) / 2);
                }

                // A null source rectangle means the whole bitmap is drawn into the computed
                // destination.
                canvas.drawBitmap(bitmap, null, new Rect(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight), drawParams.paint);
            }
        }
    }

    /**
     * 缓存图片内容。主要是将彩色图片转换成不同灰度的图片保存起来，避免重复实时计算影响绘图效果。
     */
    protected Bitmap mCachedBitmap;

    /**
     * 得到改变对象后需要调用该方法，更新缓存的内容和位置。
     */
    @Override
    protected void updateCache(DzProperty prop) {
        // The base cache update runs first for every property.
        super.updateCache(prop);
        // Position changes do not alter pixels, so the converted bitmap is kept.
        if (prop == pXorY) return;

        // The old copy is recycled to free its pixel memory and then cleared. If the content is
        // missing or the mode is Original, the field stays null instead of pointing at a recycled
        // bitmap.
        if (mCachedBitmap != null) {
            // 移除现存的旧图片内容
            mCachedBitmap.recycle();
            mCachedBitmap = null;
        }

        ImageInfo imageInfo = getContent();
        if (imageInfo == null || imageInfo.mBitmap == null) return;

        // 根据不同的模式，重新将按照新的效果重新转换
        switch (getColorMode()) {
        // Original draws imageInfo.mBitmap directly, so no cache is built.
        case Original:
            // 不需要进行转换
            break;
        // Gray256 and Half share the same conversion.
        case Gray256:
        case Half:
            // 变换后的图片保存到缓存
            mCachedBitmap = toGray256(imageInfo.mBitmap);
            break;
        case BlackWhite:
            // 变换后的图片保存到缓存
            mCachedBitmap = toBlackWhite(imageInfo.mBitmap);
            break;
        }
    }

    /**
     * 转换图片为256级灰度模式。
     * 
     * @param bmp 图片对象。
     */
    protected static Bitmap toGray256(Bitmap bmp) {
        try {
            // Works on a copy of all pixels in one int array of width*height entries with row
            // stride width, so the source bitmap is untouched. The result is a new ARGB_8888
            // bitmap.
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            int[] pixels = new int[width * height];
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);

            int r, g, b, gray;
            // Each pixel is handled on its own, so the backward walk order does not matter. Alpha
            // is kept, so transparent areas stay transparent.
            for (int pos = pixels.length - 1; pos >= 0; pos--) {
                r = Color.red(pixels[pos]);
                g = Color.green(pixels[pos]);
                b = Color.blue(pixels[pos]);
                // DzBitmap.toGray gives the single level written to all three colour channels.
                gray = DzBitmap.toGray(r, g, b);
                pixels[pos] = Color.argb(Color.alpha(pixels[pos]), gray, gray, gray);
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            return bitmap;
        } catch (Exception e) {
            // Any exception is printed and null returned; updateCache stores that null, and
            // drawContent then draws nothing in this mode.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转换图片为黑白模式。
     * 
     * @param bmp 图片对象。
     */
    protected static Bitmap toBlackWhite(Bitmap bmp) {
        try {
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            int[] pixels = new int[width * height];
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);

            // Grey at or below the threshold becomes black (0) and above it becomes white (255);
            // for example 192 turns black and 193 turns white.
            int threshold = DEFAULT_THRESHOLD;

            int r, g, b, gray;
            for (int pos = pixels.length - 1; pos >= 0; pos--) {
                r = Color.red(pixels[pos]);
                g = Color.green(pixels[pos]);
                b = Color.blue(pixels[pos]);
                gray = DzBitmap.toGray(r, g, b);
                // Alpha is kept from the source pixel below, so transparency survives the
                // black-and-white conversion.
                if (gray <= threshold) {
                    gray = 0;
                } else {
                    gray = 255;
                }
                pixels[pos] = Color.argb(Color.alpha(pixels[pos]), gray, gray, gray);
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 收集临时文件。
     */
    @Override
    protected void collectTempFiles(HashMap<String, String> files) {
        // Base files are collected first, then this control's image is added.
        super.collectTempFiles(files);

        Object value = getValue(pContent);
        // instanceof also rejects null. Only a non-empty save name is reported, keyed by
        // DzString.toKey, so equal keys share one map entry and the last put wins.
        if (value instanceof ImageInfo) {
            ImageInfo mContent = (ImageInfo) value;
            if (!TextUtils.isEmpty(mContent.mSaveName)) {
                files.put(DzString.toKey(mContent.mSaveName), mContent.mSaveName);
            }
        }
    }

    @Override
    protected void endLoad() {
        // The content property goes through resolveEmbeddedImage before the base endLoad runs.
        resolveEmbeddedImage(pContent);
        super.endLoad();
    }

    @Override
    public void serializeProperty(XmlSerializer serializer, DzProperty prop, String tag) throws IOException {
        // Only content gets special handling here; when it is null, nothing is written for it.
        if (prop == pContent) {
            ImageInfo imageInfo = getContent();
            if (imageInfo != null) {
                // With EmbedContent set, the file at the root container's path plus the save name
                // is passed to getEmbeddedContent with that name's extension, and the result is
                // written. Otherwise only the save name is written.
                if (getEnvironmentManager().EmbedContent) {
                    String filePath = getRootContainer().getFilePath() + imageInfo.mSaveName;
                    String embeddedContent = getEmbeddedContent(filePath, DzFile.getExtName(imageInfo.mSaveName));
                    DzSerializer.serializeText(serializer, prop.Name, embeddedContent, tag);
                } else {
                    DzSerializer.serializeText(serializer, prop.Name, imageInfo.mSaveName, tag);
                }
            }
        } else {
            // Every other property uses the inherited serialization.
            super.serializeProperty(serializer, prop, tag);
        }
    }

    /**
     * 获得类创建器
     */
    @Override
    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }

    /**
     * 创建属性列表
     */
    @Override
    protected void buildPropGroupList(PropGroupList propGroupList) {
        PropertyGroup PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_orientation);
        new POrientation(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);

        PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
        // buildPropGroupAdjust adds its entries to the position group ahead of the coordinate and
        // size editors.
        buildPropGroupAdjust(propGroupList, PGroupSpecial);
        new PX(PGroupSpecial);
        new PY(PGroupSpecial);
        new PWidth(PGroupSpecial);
        new PHeight(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);

        PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_image);
        // Image editors: content picker, colour mode and tile flag.
        new PContent(PGroupSpecial);
        new PColorMode(PGroupSpecial);
        new PIsTile(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);

        PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);
        new PPrinting(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);
    }

    // /////////////////////////////////////////////////////////////////////
    // 以下是静态成员
    // /////////////////////////////////////////////////////////////////////

    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(ImageControl.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            // Two tag names separated by a semicolon; both map to ImageControl.
            return "Image;Photo";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment environment) {
            // The serializer environment is cast to EnvironmentManager, so it must be one.
            return new ImageControl((EnvironmentManager) environment);
        }
    });
}

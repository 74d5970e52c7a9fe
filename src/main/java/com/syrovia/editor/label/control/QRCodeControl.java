/*
 * Renders QR codes from a content control's shown content. When any property other than position
 * changes, updateCache re-encodes, keeps a screen-coloured bitmap in mCachedBitmap and sets a
 * square minimum size from the symbol. drawContent draws that cache on screen but encodes afresh
 * in black and white for printing. It then scales the square image into the control and aligns it.
 * Zone size and error-correction level are enum properties that encode passes to a new
 * QRCodeEncoder each time.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.syrovia.barcode.encoder.EncodeResult;
import com.syrovia.barcode.encoder.QRCodeEncoder;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzEnum;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.content.PContentType;
import com.syrovia.editor.label.prop.content.PDataColumn;
import com.syrovia.editor.label.prop.content.PDegreeOffset;
import com.syrovia.editor.label.prop.qrcode.PEccLevel;
import com.syrovia.editor.label.prop.qrcode.PZoneSize;
import com.syrovia.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class QRCodeControl extends ContentControl {
    /**
     * Read from configuration once, when the class loads; getEmptyContent returns it.
     */
    public static final String sEmptyHintContent = DzConfig.getString(R.string.DzLabelEditor_empty_qrcode_hint);

    /**
     * Dots per module used for the minimum size in updateCache; 2 is the fallback passed to
     * DzConfig.getInteger.
     */
    public static final int sMinBarDots = DzConfig.getInteger(R.string.DzLabelEditor_min_bar_dots, 2);

    public QRCodeControl(EnvironmentManager environment) {
        super(environment);
    }

    /** The pWidth field of the QRCodeControl. */
    public static final DzProperty pWidth = new DzProperty(QRCodeControl.class, ContentControl.pWidth, 10.0);
    /** The pHeight field of the QRCodeControl. */
    public static final DzProperty pHeight = new DzProperty(QRCodeControl.class, ContentControl.pHeight, 10.0);
    /** The pHorAlignment field of the QRCodeControl. */
    public static final DzProperty pHorAlignment = new DzProperty(QRCodeControl.class, ContentControl.pHorAlignment, HorizontalAlignment.Center);
    /** The pVerAlignment field of the QRCodeControl. */
    public static final DzProperty pVerAlignment = new DzProperty(QRCodeControl.class, ContentControl.pVerAlignment, VerticalAlignment.Center);

    /**
     * encode passes value(), which is 0, 2 or 4, to QRCodeEncoder as its second argument.
     */
    public static enum ZoneSize implements DzEnum.ValueEnum {
        None(0), Zone2(2), Zone4(4);

        ZoneSize(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }

        final int mValue;
    }
    /** The pZoneSize field of the QRCodeControl. */
    public static final DzProperty pZoneSize = new DzProperty(QRCodeControl.class, "zoneSize", ZoneSize.values(), ZoneSize.None, 2);

    public ZoneSize getZoneSize() {
        return getEnum(ZoneSize.values(), pZoneSize);
    }
    public boolean setZoneSize(ZoneSize value) {
        return setValue(pZoneSize, value);
    }

    public static enum EccLevel {
        Low(ErrorCorrectionLevel.L),
        Middle(ErrorCorrectionLevel.M),
        High(ErrorCorrectionLevel.H),
        Quality(ErrorCorrectionLevel.Q),
        ;
        EccLevel(ErrorCorrectionLevel level) {
            mLevel = level;
        }
        public ErrorCorrectionLevel level() {
            return mLevel;
        }
        final ErrorCorrectionLevel mLevel;
    }
    /** The pEccLevel field of the QRCodeControl. */
    public static final DzProperty pEccLevel = new DzProperty(QRCodeControl.class, "eccLevel", EccLevel.values(), EccLevel.Low, 2);

    public EccLevel getEccLevel() {
        return getEnum(EccLevel.values(), pEccLevel);
    }
    public boolean setEccLevel(EccLevel value) {
        return setValue(pEccLevel, value);
    }

    @Override
    public String getEmptyContent() {
        return sEmptyHintContent;
    }

    @Override
    protected void drawContent(Canvas canvas, DrawParams params) {
        super.drawContent(canvas, params);

        Bitmap bitmap = mCachedBitmap;
        // Re-encodes when nothing is cached or when printing, because the cache uses screen
        // colours and printing needs black on white.
        if (bitmap == null || params.isPrint) {
            EncodeResult result = encode();
            if (result == null || result.matrix == null) {
                bitmap = null;
            } else {
                bitmap = createBitmap(result, params.isPrint);
            }
        }
        if (bitmap != null) {
            int width, height, x, y;
            // The square uses the shorter side. The added 0.0001 keeps a value such as 39.99999
            // from truncating to 39.
            width = (int)(Math.min(params.width, params.height) + 0.0001);
            float scaleFactory = width / (float)bitmap.getWidth();
            // Below 2.5 the factor is floored so each module covers whole pixels. A 25-pixel
            // bitmap in a 60-unit box gives 2.4, floored to 2, so the width is 50. In a 70-unit
            // box, 2.8 is kept and the width stays 70. A box narrower than the bitmap floors to 0.
            if (scaleFactory < 2.5) {
                // 放大倍数较小时取整数倍，避免模块缩放不均
                scaleFactory = (int)(scaleFactory + 0.0001);
                width = bitmap.getWidth() * (int) scaleFactory;
            }
            height = width;

            // Left and Top pin to 0, Right and Bottom pin to the far edge, and anything else
            // centres. A 50 square in a 70-wide area sits at x 0, 20 or 10.
            switch (getHorizontalAlignment()) {
            case Left:
                x = 0;
                break;

            case Right:
                x = (int) (params.width - width);
                break;

            default:
                x = (int) ((params.width - width) / 2);
                break;
            }
            switch (getVerticalAlignment()) {
            case Top:
                y = 0;
                break;

            case Bottom:
                y = (int) (params.height - height);
                break;

            default:
                y = (int) ((params.height - height) / 2);
                break;
            }

            canvas.drawBitmap(bitmap, null, new Rect(x, y, x + width, y + height), params.paint);
        }
        // Only a bitmap made for this call is recycled; the cached one stays owned by updateCache.
        if (bitmap != null && bitmap != mCachedBitmap) {
            bitmap.recycle();
        }
    }

    @Override
    protected void updateCache(DzProperty property) {
        super.updateCache(property);
        // A position change (pXorY) skips re-encoding; every other property rebuilds the cache.
        if (property != pXorY) {
            if (mCachedBitmap != null) {
                mCachedBitmap.recycle();
                mCachedBitmap = null;
            }
            EncodeResult result = encode();
            if (result == null || result.matrix == null) {
                // On a failed encode the minimum size is zero and the cache stays null, so
                // drawContent tries to encode on every draw.
                setMinDimen(0, 0);
            } else {
                // The minimum side is result.minWidth times sMinBarDots in printer units,
                // converted by Printer2MM; 25 times 2 gives 50 before conversion. The same value
                // is used for width and height.
                float minWidth = result.minWidth * sMinBarDots;
                minWidth = getEnvironmentManager().Printer2MM(minWidth);
                setMinDimen(minWidth, minWidth);

                mCachedBitmap = createBitmap(result, false);
            }
        }
    }

    /**
     * Builds a fresh encoder on each call from the current ecc level and zone size, so both
     * callers see the current settings.
     */
    protected EncodeResult encode() {
        ErrorCorrectionLevel level = getEccLevel().level();
        QRCodeEncoder encoder = new QRCodeEncoder(level, getZoneSize().value());
        return encoder.encode(getShownContent());
    }

    /**
     * Returns null without a matrix. It uses black on white for print and the environment's
     * foreground and background colours otherwise.
     */
    protected Bitmap createBitmap(EncodeResult result, boolean isPrint) {
        if (result == null || result.matrix == null) {
            return null;
        }

        EnvironmentManager env = getEnvironmentManager();

        return QRCodeEncoder.createBitmap(result.matrix,
                isPrint ? Color.BLACK : env.ForegroundColor,
                isPrint ? Color.WHITE : env.BackgroundColor);
    }

    /**
     * Screen-coloured bitmap that only updateCache creates and recycles; drawContent only reads
     * it.
     */
    protected Bitmap mCachedBitmap;

    /**
     * The tag string holds two semicolon-separated names. createInstance casts the environment to
     * EnvironmentManager.
     */
    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(QRCodeControl.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            return "Qrcode;Barcode2D";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment environment) {
            return new QRCodeControl((EnvironmentManager) environment);
        }
    });

    @Override
    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }

    @Override
    protected void buildPropGroupList(PropGroupList propGroupList) {
        PropertyGroup propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_content);
        new PContentType(propGroup);
        getPContent(propGroup);
        // Degree adds a degree offset field and Excel a data-column field, and other content types
        // add nothing. The panel must be rebuilt after the content type changes.
        switch (getContentType()) {
        case Degree:
            new PDegreeOffset(propGroup);
            break;

        case Excel:
            new PDataColumn(propGroup);
            break;

        default:
            break;
        }
        propGroupList.endGroup(propGroup);

        propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_orientation);
        new POrientation(propGroup);
        propGroupList.endGroup(propGroup);

        propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
        buildPropGroupAdjust(propGroupList, propGroup);
        new PX(propGroup);
        new PY(propGroup);
        new PWidth(propGroup);
        new PHeight(propGroup);
        propGroupList.endGroup(propGroup);

        propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_qrcode);
        new PZoneSize(propGroup);
        new PEccLevel(propGroup);
        propGroupList.endGroup(propGroup);

        propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);
        new PPrinting(propGroup);
        propGroupList.endGroup(propGroup);
    }
}

/*
 * Turns label content into a one-dimensional barcode, draws it on a canvas and keeps the control's
 * minimum size in step with it. When a property changes, updateCache calls encode, builds a main
 * bar bitmap and, for EAN-13, ISBN, EAN-8, UPC-A and UPC-E with text shown, a helper bitmap, and
 * recomputes the minimum width and height. drawContent reuses those cached bitmaps on screen but
 * encodes again for printing, then places the readable text either above or below the bars or
 * between the helper ranges. encode also stores mRealContents, which getReadableText reads, so
 * encode must run before the text is laid out.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.syrovia.barcode.encoder.BarcodeEncoder;
import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.barcode.encoder.EncodeResult;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzEnum;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.barcode.PBarcodeType;
import com.syrovia.editor.label.prop.barcode.PShowStartStop;
import com.syrovia.editor.label.prop.barcode.PShowText;
import com.syrovia.editor.label.prop.barcode.PTextAlignment;
import com.syrovia.editor.label.prop.barcode.PTextPosition;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.content.PContentType;
import com.syrovia.editor.label.prop.content.PDataColumn;
import com.syrovia.editor.label.prop.content.PDegreeOffset;
import com.syrovia.editor.label.prop.font.PFontBold;
import com.syrovia.editor.label.prop.font.PFontHeight;
import com.syrovia.editor.label.prop.font.PFontItalic;
import com.syrovia.editor.label.prop.font.PFontName;
import com.syrovia.editor.label.prop.font.PFontStrikeout;
import com.syrovia.editor.label.prop.font.PFontUnderline;
import com.syrovia.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 一维条码控件类定义
 */
@SuppressWarnings("unused")
public class BarcodeControl extends FontControl {

    public static final String sDefaultFontName = "条形码";
    /**
     * Returned by getEmptyContent for every type that has no sample digits of its own.
     */
    public static final String sEmptyHintContent = DzConfig.getString(R.string.DzLabelEditor_empty_barcode_hint);

    /**
     * 条码类型
     */
    public enum BarcodeType implements DzEnum.ValueEnum {
        /**
         * Each constant holds a stored value, a display name and the encoder format. AUTO encodes
         * as CODE_128, and getBarcodeType turns AUTO into CODE128, so the switches that follow
         * never see AUTO.
         */
        UPCA(20, "UPC-A", BarcodeFormat.UPC_A),
        UPCE(21, "UPC-E", BarcodeFormat.UPC_E),
        EAN13(22, "EAN-13", BarcodeFormat.EAN_13),
        EAN8(23, "EAN-8", BarcodeFormat.EAN_8),
        CODE39(24, "CODE-39", BarcodeFormat.CODE_39),
        ITF25(25, "ITF-25", BarcodeFormat.ITF),
        CODABAR(26, "CODABAR", BarcodeFormat.CODABAR),
        CODE93(27, "CODE-93", BarcodeFormat.CODE_93),
        CODE128(28, "CODE-128", BarcodeFormat.CODE_128),
        ISBN(29, "ISBN", BarcodeFormat.ISBN),
        ECODE39(30, "ECODE-39", BarcodeFormat.ECODE_39),
        ITF14(31, "ITF-14", BarcodeFormat.ITF_14),
        ChinaPost(32, "CHINA POST", BarcodeFormat.CHINA_POST),
        Matrix25(33, "MATRIX-25", BarcodeFormat.MATRIX_25),
        Industrial25(34, "INDUSTRIAL-25", BarcodeFormat.INDUSTRIAL_25),
        AUTO(60, "AUTO", BarcodeFormat.CODE_128),;
        final int mValue;
        final String mDesc;
        final BarcodeFormat mFormat;

        BarcodeType(int value, String desc, BarcodeFormat format) {
            mValue = value;
            mDesc = desc;
            mFormat = format;
        }

        @Override
        public int value() {
            return mValue;
        }

        /**
         * Returns the display name (for example "EAN-13"), not the constant name.
         */
        public String toString() {
            return mDesc;
        }
    }

    /**
     * Text positions use the low two bits of the flags, which TEXT_MASK selects.
     */
    public static final int TEXT_NONE = 0;
    public static final int TEXT_UPPER = 1;
    public static final int TEXT_BELOW = 2;
    public static final int TEXT_MASK = 0x03;

    /**
     * When this bit is set the start and stop characters are hidden; when it is clear they are
     * shown, so the default flags value 2 means text below with start/stop shown.
     */
    public static final int NO_START_STOP = 0x04;

    // 条形码和文字之间的间距
    public static final float BarTextSpace = 0.0f;
    // 边缘条码字符和条码之间的间距
    public static final float DockCharMargin = 1.0f;
    // 边缘条码的左侧和右侧预留的区域，各7个bar
    public static final int DockLeftMargin = 7;
    /**
     * Both dock margins are counted in bar units and are scaled by the per-bar dot width in
     * drawContent and by sMinBarDots in updateCache.
     */
    public static final int DockRightMargin = 7;
    // 一维码使用的最小条码高度
    public static final float MinBarHeight = 2.0f;

    // 条形码绘制最小点数
    public static final int sMinBarDots = DzConfig.getInteger(R.string.DzLabelEditor_min_bar_dots, 2);

    //
    // 属性定义
    //
    public static final DzProperty pWidth = new DzProperty(BarcodeControl.class, FontControl.pWidth, 30.0);
    public static final DzProperty pHeight = new DzProperty(BarcodeControl.class, FontControl.pHeight, 10.0);
    public static final DzProperty pFontName = new DzProperty(BarcodeControl.class, FontControl.pFontName, sDefaultFontName);
    /**
     * The default font height is a point size of 6.5 converted through FontPound2MM.
     */
    public static final DzProperty pFontHeight = new DzProperty(BarcodeControl.class, FontControl.pFontHeight, FontPound2MM(6.5));
    // 文本的自动换行属性不对条码有效，固定不换行
    public static final DzProperty pAutoReturn = new DzProperty(BarcodeControl.class, FontControl.pAutoReturn, false);
    /**
     * Overrides the inherited default so that text is centered horizontally.
     */
    public static final DzProperty pHorAlignment = new DzProperty(BarcodeControl.class, FontControl.pHorAlignment, HorizontalAlignment.Center);
    //
    // 主条码数据
    //
    public static final DzProperty pTextAlignment = new DzProperty(BarcodeControl.class, "textAlignment", HorizontalAlignment.values(), HorizontalAlignment.Center, 2);
    // 默认条码格式为CODE128
    public static final DzProperty pBarcodeType = new DzProperty(BarcodeControl.class, "type;barcodeType", BarcodeType.values(), BarcodeType.CODE128, 0x1012);
    // 低两位为文字位置（0, 1, 2），第2位表示是否不显示起止符
    public static final DzProperty pBarcodeFlags = new DzProperty(BarcodeControl.class, "flags;barcodeFlags", 2, 0x12);

    // 条码编码的特殊位置数组：包含起始位置和位宽
    public static final List<BarcodeEncoder.Range> sEAN13Ranges = new ArrayList<BarcodeEncoder.Range>();
    /**
     * Each list holds (start, width) pairs in bar units, and createHelperBitmap passes it to
     * createL1Bitmap for the matching type.
     */
    public static final List<BarcodeEncoder.Range> sEAN8Ranges = new ArrayList<BarcodeEncoder.Range>();
    public static final List<BarcodeEncoder.Range> sUPCARanges = new ArrayList<BarcodeEncoder.Range>();
    public static final List<BarcodeEncoder.Range> sUPCERanges = new ArrayList<BarcodeEncoder.Range>();

    static {
        // ISBN shares these EAN-13 ranges in createHelperBitmap.
        sEAN13Ranges.add(new BarcodeEncoder.Range(0, 3));
        sEAN13Ranges.add(new BarcodeEncoder.Range(46, 3));
        sEAN13Ranges.add(new BarcodeEncoder.Range(92, 3));

        sEAN8Ranges.add(new BarcodeEncoder.Range(0, 3));
        sEAN8Ranges.add(new BarcodeEncoder.Range(32, 3));
        sEAN8Ranges.add(new BarcodeEncoder.Range(64, 3));

        // UPC-A uses wider first and last ranges (10 units) than the other types.
        sUPCARanges.add(new BarcodeEncoder.Range(0, 10));
        sUPCARanges.add(new BarcodeEncoder.Range(46, 3));
        sUPCARanges.add(new BarcodeEncoder.Range(85, 10));

        // UPC-E has only two ranges, with none at the end.
        sUPCERanges.add(new BarcodeEncoder.Range(0, 3));
        sUPCERanges.add(new BarcodeEncoder.Range(46, 5));
    }

    /**
     * Used only by the plain above/below layout; the docked EAN/UPC layouts place their digits at
     * fixed bar positions.
     */
    public HorizontalAlignment getTextAlignment() {
        return getEnum(HorizontalAlignment.values(), pTextAlignment);
    }

    public boolean setTextAlignment(HorizontalAlignment value) {
        return setValue(pTextAlignment, value);
    }

    /**
     * Null or AUTO falls back to CODE128, so this method never returns AUTO even when AUTO is the
     * stored value.
     */
    public BarcodeType getBarcodeType() {
        BarcodeType barcodeType = getEnum(BarcodeType.values(), pBarcodeType);
        if (barcodeType == null || barcodeType == BarcodeType.AUTO) {
            // AUTO自动识别一律使用CODE128
            barcodeType = BarcodeType.CODE128;
        }
        return barcodeType;
    }

    public boolean setBarcodeType(BarcodeType value) {
        return setValue(pBarcodeType, value);
    }

    /**
     * Packs the text position (bits 0–1) and the start/stop flag (bit 2) into one integer.
     */
    public int getBarcodeFlags() {
        return getInteger(pBarcodeFlags);
    }

    public boolean setBarcodeFlags(int value) {
        return setInteger(pBarcodeFlags, value);
    }

    /**
     * Example: flags 0x06 gives 0x06 & 0x03 = 2, which is TEXT_BELOW.
     */
    public int getTextPosition() {
        return getBarcodeFlags() & TEXT_MASK;
    }

    /**
     * Only the two position bits are replaced. With flags 0x06 and value TEXT_UPPER the result is
     * (0x06 & ~0x03) | 1 = 0x05. The value is ORed in without masking, so it must be 0 to 3 or it
     * will change the start/stop bit.
     */
    public boolean setTextPosition(int value) {
        int flags = getBarcodeFlags();
        flags = (flags & ~TEXT_MASK) | value;
        return setBarcodeFlags(flags);
    }

    /**
     * Returns true when the NO_START_STOP bit is clear.
     */
    public boolean getShowStartStop() {
        return (getBarcodeFlags() & NO_START_STOP) == 0;
    }

    public boolean setShowStartStop(boolean value) {
        int flags = getBarcodeFlags();
        if (value) {
            // 显示起止符
            flags &= ~NO_START_STOP;
        } else {
            // 不显示起止符
            flags |= NO_START_STOP;
        }
        return setBarcodeFlags(flags);
    }

    /**
     * Gives sample digits for the fixed-length types: 11 digits for UPC-A, 7 for UPC-E, 12 for
     * EAN-13, 7 for EAN-8 and 12 for ISBN. Every other type gets the localized hint text.
     */
    @Override
    public String getEmptyContent() {
        String content;
        switch (getBarcodeType()) {
            case UPCA:
                content = "69012345678";
                break;
            case UPCE:
                content = "0123456";
                break;
            case EAN13:
                content = "690123456789";
                break;
            case EAN8:
                content = "6901234";
                break;
            case ISBN:
                content = "978012345678";
                break;
            default:
                content = sEmptyHintContent;
                break;
        }
        return content;
    }

    /**
     * 用于可读字符绘制使用的文本内容
     */
    public String getReadableText() {
        // Reads the contents that the last encode stored, so the result can differ from the raw
        // shown content. With no encode yet it starts from null.
        String txt = null;
        if (mRealContents != null) {
            txt = mRealContents.contents;
        }
        txt = DzString.noNull(txt);
        // Only CODE39 and CODABAR change the text here, and only according to the start/stop flag.
        // The other types return the encoded contents unchanged.
        switch (getBarcodeType()) {
            case CODE39: {
                if (getShowStartStop()) {
                    // 显示*号为起止符
                    txt = '*' + txt + '*';
                }
                break;
            }
            case CODABAR: {
                if (!getShowStartStop()) {
                    // 不显示起止符时去掉首尾字符
                    if (txt.length() >= 2) {
                        // Example: CODABAR "A123B" with start/stop hidden becomes "123"; text
                        // shorter than two characters is left as it is.
                        txt = txt.substring(1, txt.length() - 1);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return txt;
    }

    /**
     * Finds the dot width per bar when some side text (scWidth) must fit beside the bars and a
     * middle text run (mcWidth) must fit over mcBars bars. It returns {dots per bar, text zoom}.
     * The loop shrinks dots until they stop decreasing.
     */
    protected static float[] calcBarDots(float width, int bars, float scWidth, float mcWidth, int mcBars, float margin, int mgBars) {
        // Initial guess spreads the width over the bars plus the margin bars. Example: width 200,
        // bars 102, mgBars 7 gives 200/109 ≈ 1.835.
        float dots = width / (bars + mgBars);
        while (true) {
            // 中间字符过宽时的缩放比例
            float dpb = Math.min(mcBars * dots / mcWidth, 1.0f);
            float w2 = scWidth * dpb + margin;
            w2 = Math.max(w2, mgBars * dots);
            // 剩余宽度分给每个bar的点数
            float fw = (width - w2) / (bars);
            // 如果每个bar的点数没有减小，则调整结束
            if (fw + 1e-7 >= dots) {
                return new float[]{fw, dpb};
            }
            dots = fw;
        }
    }

    /**
     * Draws the bars and readable text inside dp.width × dp.height. Every layout value is in
     * canvas units, and the text lines take height away from the bars.
     */
    @Override
    protected void drawContent(Canvas canvas, DrawParams dp) {
        super.drawContent(canvas, dp);

        Bitmap mainBitmap = mCachedBitmap;
        Bitmap helperBitmap = mHelperBitmap;
        // Printing always encodes again so the bitmaps are black on white. On screen this path
        // runs only when there is no cached bitmap, for example after a failed encode.
        if (mainBitmap == null || dp.isPrint) {
            EncodeResult result = encode();

            if (result != null && result.matrix != null) {
                mainBitmap = createMainBitmap(result, dp.isPrint);
                helperBitmap = createHelperBitmap(result, dp.isPrint);
            } else {
                mainBitmap = null;
                helperBitmap = null;
            }
        }

        int barLeft = 0;
        int barRight = 0;
        int barTop = 0;

        // The small epsilon stops a value such as 29.99999 from truncating to 29.
        int barWidth = (int) (dp.width + 0.0001);
        // With no bitmap the bar height is 0, so nothing is drawn and the text layout skips the
        // docked cases.
        int barHeight = (mainBitmap == null ? 0 : (int) (dp.height + 0.0001));
        float barDots = 0.0f;
        float zoomRate = 1.0f;

        EnvironmentManager env = getEnvironmentManager();
        int textPosition = getTextPosition();

        // With TEXT_NONE the bars keep the full height and no text is measured.
        if (textPosition != TEXT_NONE) {
            // 如果不显示文本，则不进行排版，以提高性能
            String content = getReadableText();

            // 字符排版
            String[] logicalLines = breakLogicalLines(content);
            // Auto-return wraps at the bar width; 0 turns wrapping off, which is the default for
            // barcodes.
            PhysicalLinesInfo lines = breakPhysicalLines(logicalLines, dp.paint, getFontHeightPrinter(), (getAutoReturn() ? barWidth : 0.0f), 0);

            if (lines != null && lines.lines.size() > 0) {
                float spaceHeight = env.MM2Printer(BarTextSpace);
                float charMargin = env.MM2Printer(DockCharMargin);

                // 处理条码内部的文字
                if (barHeight > 0) {
                    // Bars lose the total text height plus spacing. This can make barHeight zero
                    // or negative, and then the bars are not drawn.
                    barHeight = (int) (barHeight - (lines.totalHeight + spaceHeight));

                    // A helper bitmap exists only for the docked types with text shown, so it
                    // decides whether digits are placed between the helper ranges.
                    if (helperBitmap != null) {
                        switch (getBarcodeType()) {
                            case EAN8:
                                // EAN-8 has no side digits, so the width simply splits into 81
                                // equal bar units.
                                barDots = barWidth / 81.0f; // 67个bar + 左右各7个bar的边距 = 81
                                barLeft = (int) (DockLeftMargin * barDots + 0.0001);
                                barRight = (int) (DockRightMargin * barDots + 0.0001);
                                break;
                            case ISBN: {
                                // ISBN reserves one text line above the bars for its title line,
                                // then shares the EAN-13 horizontal layout through the
                                // fall-through.
                                barTop = (int) (lines.lineHeight + spaceHeight);
                                barHeight -= barTop;
                                // 剩下的和EAN13一致
                            }
                            case EAN13: {
                                // zoomRate means the text's zoom rate when too long
                                float leftMargin = measureText(dp.paint, content.substring(0, 1));
                                float leftText = measureText(dp.paint, content.substring(1, 7));
                                // Only the first digit sits to the left of the bars, so only the
                                // left dock margin is passed as margin bars.
                                float[] values = calcBarDots(barWidth, 102, leftMargin, leftText, 41, charMargin, DockLeftMargin);
                                barDots = values[0];
                                zoomRate = values[1];
                                // The left offset is the first digit's zoomed width plus the gap,
                                // or the dock margin if that is wider.
                                barLeft = (int) (Math.max(leftMargin * zoomRate + charMargin, DockLeftMargin * barDots) + 0.0001);
                                barRight = (int) (DockRightMargin * barDots + 0.0001);
                                break;
                            }
                            case UPCE: {
                                float leftMargin = measureText(dp.paint, content.substring(0, 1));
                                float rightMargin = measureText(dp.paint, content.substring(7, 8));
                                float leftText = measureText(dp.paint, content.substring(1, 7));
                                // UPC-E has digits on both sides, so both digit widths, a double
                                // gap and both dock margins go into calcBarDots. Its text must
                                // have at least 8 characters.
                                float[] values = calcBarDots(barWidth, 51, leftMargin + rightMargin, leftText, 41, charMargin * 2, DockLeftMargin + DockRightMargin);
                                barDots = values[0];
                                zoomRate = values[1];
                                barLeft = (int) (Math.max(leftMargin * zoomRate + charMargin, DockLeftMargin * barDots) + 0.0001);
                                barRight = (int) (Math.max(rightMargin * zoomRate + charMargin, DockRightMargin * barDots) + 0.0001);
                                break;
                            }
                            case UPCA: {
                                float leftMargin = measureText(dp.paint, content.substring(0, 1));
                                float rightMargin = measureText(dp.paint, content.substring(11, 12));
                                float leftText = measureText(dp.paint, content.substring(1, 6));
                                // UPC-A lays its middle run over 34 bars rather than 41 and needs
                                // at least 12 characters.
                                float[] values = calcBarDots(barWidth, 95, leftMargin + rightMargin, leftText, 34, charMargin * 2, DockLeftMargin + DockRightMargin);
                                barDots = values[0];
                                zoomRate = values[1];
                                barLeft = (int) (Math.max(leftMargin * zoomRate + charMargin, DockLeftMargin * barDots) + 0.0001);
                                barRight = (int) (Math.max(rightMargin * zoomRate + charMargin, DockRightMargin * barDots) + 0.0001);
                                break;
                            }
                            default:
                                break;
                        }

                        // 减掉左右两边的间距
                        barWidth -= (barLeft + barRight);
                    }
                }

                // Docked layout runs only when bars and width are both still positive after the
                // text and margins are taken off; otherwise it falls back to plain above/below
                // text.
                if (barHeight > 0 && barWidth > 0 && helperBitmap != null) {
                    // Digits start one spacing below the bottom of the bars.
                    float lineTop = barTop + barHeight + spaceHeight;
                    // 用于条码内部绘制文字
                    switch (getBarcodeType()) {
                        case EAN8:
                            // EAN-8 digit groups stretch across bar units 4–31 and 36–63 from
                            // barLeft.
                            drawText(canvas, dp, content.substring(0, 4),
                                    new RectF(barLeft + 4 * barDots, lineTop, barLeft + 31 * barDots, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Stretch, VerticalAlignment.Top);

                            drawText(canvas, dp, content.substring(4, 8),
                                    new RectF(barLeft + 36 * barDots, lineTop, barLeft + 63 * barDots, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Stretch, VerticalAlignment.Top);
                            break;
                        case ISBN: {
                            // ISBN 978-7-123-45678-9
                            String isbn = "ISBN " + content.substring(0, 3) + "-" + content.substring(3, 4) + "-" + content.substring(4, 7) + "-" + content.substring(7, 12) + "-" + content.substring(12, 13);
                            // Inserts hyphens after characters 3, 4, 7 and 12. Example:
                            // "9780123456786" becomes "ISBN 978-0-123-45678-6", centered across
                            // the full width on the reserved top line. Without a break it falls
                            // through to draw the EAN-13 digits.
                            drawText(canvas, dp, isbn,
                                    new RectF(0, 0, barLeft + barWidth + barRight, lines.lineHeight), false, false,
                                    HorizontalAlignment.Center, VerticalAlignment.Top);
                        }
                        case EAN13: {
                            // The first digit is right-aligned in a box that ends charMargin to
                            // the left of the bars and is as wide as its zoomed measured width.
                            drawText(canvas, dp, content.substring(0, 1),
                                    new RectF(barLeft - charMargin - measureText(dp.paint, content.substring(0, 1)) * zoomRate, lineTop, barLeft - charMargin, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Right, VerticalAlignment.Top);

                            // The middle groups stretch over 41 bar units (4–45 and 50–91), the
                            // same span calcBarDots used to work out zoomRate.
                            drawText(canvas, dp, content.substring(1, 7),
                                    new RectF(barLeft + 4 * barDots, lineTop, barLeft + 45 * barDots, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Stretch, VerticalAlignment.Top);

                            drawText(canvas, dp, content.substring(7, 13),
                                    new RectF(barLeft + 50 * barDots, lineTop, barLeft + 91 * barDots, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Stretch, VerticalAlignment.Top);
                            break;
                        }
                        case UPCE: {
                            drawText(canvas, dp, content.substring(0, 1),
                                    new RectF(barLeft - charMargin - measureText(dp.paint, content.substring(0, 1)) * zoomRate, lineTop, barLeft - charMargin, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Right, VerticalAlignment.Top);

                            drawText(canvas, dp, content.substring(1, 7),
                                    new RectF(barLeft + 4 * barDots, lineTop, barLeft + 45 * barDots, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Stretch, VerticalAlignment.Top);

                            // The last UPC-E digit is left-aligned in a box that ends at the right
                            // edge of the whole barcode area.
                            drawText(canvas, dp, content.substring(7, 8),
                                    new RectF(barLeft + barWidth + barRight - measureText(dp.paint, content.substring(7, 8)) * zoomRate, lineTop, barLeft + barWidth + barRight, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Left, VerticalAlignment.Top);
                            break;
                        }
                        case UPCA: {
                            drawText(canvas, dp, content.substring(0, 1),
                                    new RectF(barLeft - charMargin - measureText(dp.paint, content.substring(0, 1)) * zoomRate, lineTop, barLeft - charMargin, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Right, VerticalAlignment.Top);

                            drawText(canvas, dp, content.substring(1, 6),
                                    new RectF(barLeft + 11 * barDots, lineTop, barLeft + 45 * barDots, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Stretch, VerticalAlignment.Top);

                            drawText(canvas, dp, content.substring(6, 11),
                                    new RectF(barLeft + 50 * barDots, lineTop, barLeft + 84 * barDots, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Stretch, VerticalAlignment.Top);

                            drawText(canvas, dp, content.substring(11, 12),
                                    new RectF(barLeft + barWidth + barRight - measureText(dp.paint, content.substring(11, 12)) * zoomRate, lineTop, barLeft + barWidth + barRight, lineTop + lines.lineHeight), false, false,
                                    HorizontalAlignment.Left, VerticalAlignment.Top);
                            break;
                        }
                        default:
                            break;
                    }
                    // The helper bitmap is stretched from the bottom of the bars down by half a
                    // text line plus the spacing, so it overlaps the upper half of the digit row.
                    canvas.drawBitmap(helperBitmap, null, new Rect(barLeft, barTop + barHeight, barLeft + barWidth, barTop + barHeight + (int) (lines.lineHeight / 2 + spaceHeight + 1)), dp.paint);
                } else {
                    // Plain layout: TEXT_UPPER pushes the bars down by the text height, and
                    // TEXT_BELOW puts the text under the already shortened bars.
                    switch (textPosition) {
                        case TEXT_UPPER:
                            barTop = (int) (lines.totalHeight + spaceHeight);
                            drawText(canvas, dp, lines, new RectF(0, 0, barWidth, 0 + lines.totalHeight), getAutoReturn(), true, getTextAlignment(), VerticalAlignment.Center);
                            break;
                        case TEXT_BELOW:
                            drawText(canvas, dp, lines, new RectF(0, barHeight + spaceHeight, barWidth, barHeight + spaceHeight + lines.totalHeight), getAutoReturn(), true, getTextAlignment(), VerticalAlignment.Center);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // mainBitmap is non-null whenever barHeight is positive, because barHeight starts at 0
        // without it.
        if (barHeight > 0) {//剩余空间如果能供bar绘制，则绘制bar码
            canvas.drawBitmap(mainBitmap, null, new Rect(barLeft, barTop, barLeft + barWidth, barTop + barHeight), dp.paint);
        }
        // Bitmaps made only for this draw, for printing or without a cache, are recycled here;
        // cached ones are kept for later draws.
        if (mainBitmap != null && mainBitmap != mCachedBitmap) {
            mainBitmap.recycle();
        }
        if (helperBitmap != null && helperBitmap != mHelperBitmap) {
            helperBitmap.recycle();
        }
    }

    /**
     * A pure position change (pXorY) leaves the bitmaps and minimum size alone. Any other property
     * discards and rebuilds both cached bitmaps and recomputes the minimum dimensions.
     */
    @Override
    protected void updateCache(DzProperty prop) {
        super.updateCache(prop);
        if (prop != pXorY) {
            if (mCachedBitmap != null) {
                mCachedBitmap.recycle();
                mCachedBitmap = null;
            }

            if (mHelperBitmap != null) {
                mHelperBitmap.recycle();
                mHelperBitmap = null;
            }

            EnvironmentManager env = getEnvironmentManager();
            EncodeResult result = encode();

            if (result != null && result.matrix != null) {
                mCachedBitmap = createMainBitmap(result, false);
                mHelperBitmap = createHelperBitmap(result, false);
                // The minimum width gives each smallest bar sMinBarDots printer dots, converted to
                // the same units as MinBarHeight.
                float minWidth = env.Printer2MM(result.minWidth * sMinBarDots);
                // The bars alone always need at least MinBarHeight; text adds to this.
                float minHeight = MinBarHeight;

                int textPosition = getTextPosition();

                if (textPosition != TEXT_NONE) {
                    // 如果不显示文本，则不进行排版，以提高性能
                    Paint paint = getContentPaint(false);
                    String content = getReadableText();

                    // 字符排版
                    String[] logicalLines = breakLogicalLines(content);
                    // Uses the control's full printer width for wrapping because there is no draw
                    // area here.
                    PhysicalLinesInfo lines = breakPhysicalLines(logicalLines, paint, getFontHeightPrinter(), (getAutoReturn() ? getWidthPrinter() : 0), 0);

                    if (lines != null && lines.lines.size() > 0) {
                        // Adds the text height and bar/text spacing, mirroring the height that
                        // drawContent takes from the bars.
                        minHeight += (float) (env.Printer2MM(lines.totalHeight) + BarTextSpace);

                        if (mHelperBitmap != null) {
                            String txt = getReadableText();
                            if (!TextUtils.isEmpty(txt)) {
                                float zoomRate = 1;
                                float textWidth=0;

                                switch (getBarcodeType()) {
                                    case EAN8:
                                        minWidth += env.Printer2MM(sMinBarDots * DockLeftMargin);
                                        minWidth += env.Printer2MM(sMinBarDots * DockRightMargin);
                                        break;
                                    case ISBN:
                                        // ISBN adds a second text height for its title line above
                                        // the bars, then falls through to the EAN-13 width rules.
                                        minHeight += env.Printer2MM(lines.totalHeight) + BarTextSpace;
                                        // 与EAN13一致
                                    case EAN13: {
                                        // Mirrors calcBarDots at the minimum bar size. Example:
                                        // with sMinBarDots 2 the middle span is 82 dots, so middle
                                        // text 100 dots wide gives zoomRate 0.82.
                                        textWidth=measureText(paint, txt.substring(1, 7));
                                        if(textWidth>sMinBarDots*41)
                                            zoomRate=(sMinBarDots*41)/textWidth;
                                        // zoomRate左右两边都可能用到，按照左侧计算
                                        textWidth=measureText(paint, txt.substring(0, 1));
                                        textWidth=textWidth*zoomRate;
                                        textWidth = env.Printer2MM(textWidth) + DockCharMargin;
                                        // The left side needs the zoomed first digit plus the char
                                        // margin, or the dock margin at minimum bar size if that
                                        // is larger.
                                        minWidth += Math.max(textWidth, env.Printer2MM(sMinBarDots * DockLeftMargin));

                                        minWidth += env.Printer2MM(sMinBarDots * DockRightMargin);
                                        break;
                                    }
                                    case UPCE: {
                                        textWidth=measureText(paint, txt.substring(1, 7));
                                        if(textWidth>sMinBarDots*41)
                                            zoomRate=(sMinBarDots*41)/textWidth;
                                        // zoomRate左右两边都可能用到，按照左侧计算
                                        textWidth=measureText(paint, txt.substring(0, 1));
                                        textWidth=textWidth*zoomRate;
                                        textWidth = env.Printer2MM(textWidth) + DockCharMargin;
                                        minWidth += Math.max(textWidth, env.Printer2MM(sMinBarDots * DockLeftMargin));

                                        // The right digit is taken from the end of the text and
                                        // scaled by the same zoom as the left side.
                                        textWidth=measureText(paint, txt.substring(txt.length()-1));
                                        textWidth=textWidth*zoomRate;
                                        textWidth = env.Printer2MM(textWidth) + DockCharMargin;
                                        minWidth += Math.max(textWidth, env.Printer2MM(sMinBarDots * DockRightMargin));

                                        break;
                                    }
                                    case UPCA: {
                                        textWidth=measureText(paint, txt.substring(1, 6));
                                        if(textWidth>sMinBarDots*34)
                                            zoomRate=(sMinBarDots*34)/textWidth;
                                        // zoomRate左右两边都可能用到，按照左侧计算
                                        textWidth=measureText(paint, txt.substring(0, 1));
                                        textWidth=textWidth*zoomRate;
                                        textWidth = env.Printer2MM(textWidth) + DockCharMargin;
                                        minWidth += Math.max(textWidth, env.Printer2MM(sMinBarDots * DockLeftMargin));

                                        textWidth=measureText(paint, txt.substring(txt.length()-1));
                                        textWidth=textWidth*zoomRate;
                                        textWidth = env.Printer2MM(textWidth) + DockCharMargin;
                                        minWidth += Math.max(textWidth, env.Printer2MM(sMinBarDots * DockRightMargin));

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached only after a successful encode, so the minimum includes the bars and any
                // text reserved above.
                setMinDimen(minWidth, minHeight);
            } else {
                // When encoding fails there is no lower bound on the size.
                setMinDimen(0, 0);
            }
        }
    }

    /**
     * Creates a new encoder on each call and stores mRealContents as a side effect. On failure it
     * keeps the shown content as the real contents so readable text still has something to show.
     */
    protected EncodeResult encode() {
        BarcodeType type = getBarcodeType();
        BarcodeFormat format = type.mFormat != null ? type.mFormat : BarcodeFormat.CODE_128;
        BarcodeEncoder encoder = new BarcodeEncoder(format);
        EncodeResult result = encoder.encode(getShownContent());
        if (result == null) {
            // The boolean flags are fixed for the failure case; their meaning is defined by
            // RealContents.
            mRealContents = new BaseEncoder.RealContents(null, getShownContent(), false, false, true);
        } else {
            mRealContents = result.realContents;
        }
        return result;
    }

    /**
     * Print output is black on white; screen output uses the environment's foreground and
     * background colors.
     */
    protected Bitmap createMainBitmap(EncodeResult result, boolean isPrint) {
        Bitmap bitmap = null;
        if (result != null && result.matrix != null) {
            EnvironmentManager environmentManager = getEnvironmentManager();
            bitmap = BarcodeEncoder.createL1Bitmap(result.matrix, 1, isPrint ? Color.BLACK : environmentManager.ForegroundColor, isPrint ? Color.WHITE : environmentManager.BackgroundColor);
        }
        return bitmap;
    }

    /**
     * Returns null for types without ranges or when text is hidden, and drawContent treats that
     * null as the signal for the plain text layout.
     */
    protected Bitmap createHelperBitmap(EncodeResult result, boolean isPrint) {
        Bitmap bitmap = null;
        if (result != null && result.matrix != null) {
            if (getTextPosition() != TEXT_NONE) {
                // 当文本位为NONE时，不显示任何文本，因此不创建辅助条码
                EnvironmentManager environmentManager = getEnvironmentManager();
                switch (getBarcodeType()) {
                    case EAN13:
                    case ISBN:
                        bitmap = BarcodeEncoder.createL1Bitmap(result.matrix, 1, isPrint ? Color.BLACK : environmentManager.ForegroundColor, isPrint ? Color.WHITE : environmentManager.BackgroundColor, sEAN13Ranges);
                        break;
                    case EAN8:
                        bitmap = BarcodeEncoder.createL1Bitmap(result.matrix, 1, isPrint ? Color.BLACK : environmentManager.ForegroundColor, isPrint ? Color.WHITE : environmentManager.BackgroundColor, sEAN8Ranges);
                        break;
                    case UPCA:
                        bitmap = BarcodeEncoder.createL1Bitmap(result.matrix, 1, isPrint ? Color.BLACK : environmentManager.ForegroundColor, isPrint ? Color.WHITE : environmentManager.BackgroundColor, sUPCARanges);
                        break;
                    case UPCE:
                        bitmap = BarcodeEncoder.createL1Bitmap(result.matrix, 1, isPrint ? Color.BLACK : environmentManager.ForegroundColor, isPrint ? Color.WHITE : environmentManager.BackgroundColor, sUPCERanges);
                        break;
                    default:
                        break;
                }
            }
        }
        return bitmap;
    }

    @Override
    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }

    /**
     * Builds the editor panels in order: content, orientation, position, barcode, font, others.
     * The exact fields depend on the current content type and barcode type.
     */
    @Override
    protected void buildPropGroupList(PropGroupList list) {
        PropertyGroup group = list.beginGroup(R.string.DzLabelEditor_propHeaderHint_content);
        new PContentType(group);
        getPContent(group);
        // Degree content adds an offset field and Excel content adds a data column field; other
        // types add nothing.
        switch (getContentType()) {
            case Degree:
                new PDegreeOffset(group);
                break;
            case Excel:
                new PDataColumn(group);
                break;
        }
        list.endGroup(group);

        group = list.beginGroup(R.string.DzLabelEditor_propHeaderHint_orientation);
        new POrientation(group);
        list.endGroup(group);

        group = list.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
        buildPropGroupAdjust(list, group);
        new PX(group);
        new PY(group);
        new PWidth(group);
        new PHeight(group);
        list.endGroup(group);

        group = list.beginGroup(R.string.DzLabelEditor_propHeaderHint_barcode);
        new PBarcodeType(group);
        // Docked types offer only show/hide text because their digits have fixed places. CODE39
        // and CODABAR also get the start/stop toggle, but only while text is shown.
        switch (getBarcodeType()){
            case EAN13:
            case ISBN:{
                new PShowText(group);
                break;
            }
            case EAN8:{
                new PShowText(group);
                break;
            }
            case UPCA:
            case UPCE:{
                new PShowText(group);
                break;
            }
            case CODE39:
            case CODABAR:{
                new PTextPosition(group);
                if (getTextPosition() != TEXT_NONE) {
                    // 是否显示起止符
                    new PShowStartStop(group);
                }
                break;
            }
            default:{
                new PTextPosition(group);
                break;
            }
        }
        list.endGroup(group);

        group = list.beginGroup(R.string.DzLabelEditor_propHeaderHint_font);
        new PFontName(group);
        new PFontHeight(group);
        // Text alignment is hidden for the docked types, since drawContent ignores it for them.
        switch (getBarcodeType()){
            case EAN8:
            case EAN13:
            case ISBN:
            case UPCE:
            case UPCA:{
                break;
            }
            default:{
                new PTextAlignment(group);
            }
        }
        new PFontBold(group);
        new PFontItalic(group);
        new PFontUnderline(group);
        new PFontStrikeout(group);
        list.endGroup(group);

        group = list.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);
        new PPrinting(group);
        list.endGroup(group);
    }

    /**
     * Written by encode and read by getReadableText; it stays null until the first encode.
     */
    protected BaseEncoder.RealContents mRealContents;
    /**
     * Owned by this control: created and recycled in updateCache, and never recycled by
     * drawContent.
     */
    protected Bitmap mCachedBitmap;
    /**
     * Null for non-docked types or when text is hidden, even when mCachedBitmap exists.
     */
    protected Bitmap mHelperBitmap;

    public BarcodeControl(EnvironmentManager environmentManager) {
        super(environmentManager);
    }

    /**
     * Registers how the serializer creates this control from its tag names.
     */
    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(BarcodeControl.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            // Two tag names separated by a semicolon, the same form as the property keys above.
            return "Barcode;Barcode1D";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment environment) {
            return new BarcodeControl((EnvironmentManager) environment);
        }
    });
}

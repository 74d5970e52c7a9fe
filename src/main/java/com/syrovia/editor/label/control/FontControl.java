/*
 * Adds font settings to a content control: typeface name, height in millimetres, style bit flags,
 * character and line spacing, wrapping and auto-height, all stored as DzProperty values through
 * the base class accessors. Heights are stored in millimetres, converted to points for the
 * size-step list and to printer units for layout. Rendering runs in two stages. breakLogicalLines
 * splits content at line breaks, and breakPhysicalLines wraps each line and shrinks the font until
 * the text fits, returning a PhysicalLinesInfo in printer units. drawText then places each line
 * and character by the alignment modes, using a paint that getContentPaint builds from these
 * settings.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzEnum;
import com.syrovia.common.DzFloat;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzParser;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.global.IFontManager;
import com.syrovia.editor.label.utils.FontPoundList;

import java.util.ArrayList;

/**
 * 具备字体相关属性的控件类
 */
public abstract class FontControl extends ContentControl {
    /**
     * The 4 pt floor becomes 4 * 25.4 / 72 ≈ 1.411 mm; breakPhysicalLines never lays text out
     * below this height.
     */
    public static final float sMinFontHeight = FontControl.FontPound2MM(4); // 毫米 最小字号
    public static final float sMaxFontHeight = FontControl.FontPound2MM(300); // 毫米 字号上限
    public static final float sMaxCharSpace = 10; // 毫米 字距上限
    public static final float sMaxLineSpace = 10; // 毫米 行距上限

    /**
     * 默认的字体名称
     */
    public static final String sDefaultFontName = DzApplication.getActualLanguage() == DzApplication.Language.ENGLISH ? "Arial" : "黑体";

    /**
     * 默认的字体大小，单位：毫米
     */
    public static final float sDefaultFontSize = FontPound2MM(9.0);

    /**
     * Only forwards the environment manager, which later supplies the millimetre and printer unit
     * conversions and the font manager.
     */
    public FontControl(EnvironmentManager environmentManager) {
        super(environmentManager);
    }

    /**
     * 字体 - 名称
     */
    public static final DzProperty pFontName = new DzProperty(FontControl.class, "fontName", sDefaultFontName, 4098);

    public String getFontName() {
        return getString(pFontName);
    }

    public boolean setFontName(String value) {
        return setString(pFontName, value);
    }

    /**
     * 字体 - 高度 单位：毫米
     */
    public static final DzProperty pFontHeight = new DzProperty(FontControl.class, "fontHeight", sDefaultFontSize, 4098);

    public float getFontHeight() {
        return getFloat(pFontHeight);
    }

    /**
     * Stored heights are millimetres; this converts through the environment manager so layout and
     * paint sizes use printer units.
     */
    public float getFontHeightPrinter() { // 获取模板控件字体打印高度
        return getEnvironmentManager().MM2Printer(getFontHeight());
    }

    public boolean setFontHeight(float value) {
        return setFloat(pFontHeight, value);
    }

    public boolean setFontHeight(double value) {
        return setFloat(pFontHeight, value);
    }

    /**
     * 字体 - 高度 单位：点
     */
    public float getFontPound() {
        // Derived from the stored millimetre height rather than kept separately, so points and
        // millimetres always stay consistent.
        return FontControl.FontMM2Pound(getFloat(pFontHeight));
    }

    public boolean setFontPound(float value) {
        // Points are converted to millimetres before storing, e.g. 9 pt is stored as 3.175 mm.
        return setFloat(pFontHeight, FontControl.FontPound2MM(value));
    }

    public boolean setFontPound(double value) {
        return setFloat(pFontHeight, FontControl.FontPound2MM(value));
    }

    /**
     * 字体 - 高度 (使用字号显示，指定控件字体时适用)
     */
    public String getFontPoundDesc() {
        // Uses the stored height, so it may differ from getActualFontPoundDesc when a subclass
        // reports a different actual height.
        return FontPoundList.toShown(getFontPound());
    }

    /**
     * 字体 - 实际生效的字号描述
     */
    public String getActualFontPoundDesc() {
        // Reads getActualFontHeight, which subclasses may override, then maps that height to
        // points for display.
        return FontPoundList.toShown(FontMM2Pound(getActualFontHeight()));
    }

    /**
     * 字体 - 是否能够放大字号
     */
    public boolean canFontZoomIn() {
        // Checks against the stored point size, while fontZoomIn steps from getActualFontHeight;
        // the two agree unless a subclass overrides the actual height.
        return FontPoundList.canZoomIn(getFontPound());
    }

    /**
     * 字体 - 放大字号
     */
    public boolean fontZoomIn() {
        // Steps one entry up the point list from the currently effective height, converts back to
        // millimetres, and hands both sizes to applyFontZoom.
        float oldSize = getActualFontHeight();
        float newSize = FontPoundList.zoomIn(FontMM2Pound(oldSize));
        newSize = FontPound2MM(newSize);
        return applyFontZoom(oldSize, newSize);
    }

    /**
     * 字体 - 是否能够缩小字号
     */
    public boolean canFontZoomOut() {
        return FontPoundList.canZoomOut(getFontPound());
    }

    /**
     * 字体 - 缩小字号
     */
    public boolean fontZoomOut() {
        // Mirror of fontZoomIn: one step down the point list, converted back to millimetres before
        // applyFontZoom is called.
        float oldSize = getActualFontHeight();
        float newSize = FontPoundList.zoomOut(FontMM2Pound(oldSize));
        newSize = FontPound2MM(newSize);
        return applyFontZoom(oldSize, newSize);
    }

    /**
     * Hook for the height that is actually in effect; the base class simply returns the stored
     * height.
     */
    public float getActualFontHeight() {
        return getFontHeight();
    }

    /**
     * Subclasses can override this to use both sizes; the base version ignores oldSize and just
     * stores the new height.
     */
    protected boolean applyFontZoom(float oldSize, float newSize) {
        return setFontHeight(newSize);
    }

    /**
     * 尺寸 -> 字号
     */
    public static float FontMM2Pound(float valueMM) {
        // Converts mm to points (1 pt = 25.4/72 mm) and clamps the result to at least 3 pt, e.g. 1
        // mm gives 2.83 pt, which is returned as 3.
        return Math.max((float) (valueMM * 72 / 25.4), 3);
    }

    public static float FontMM2Pound(double valueMM) {
        return FontMM2Pound((float) valueMM);
    }

    /**
     * 字号 -> 尺寸
     */
    public static float FontPound2MM(float pound) {
        // Inverse of FontMM2Pound with no clamp, e.g. 9 pt gives 9 * 25.4 / 72 = 3.175 mm.
        return (float) (pound * 25.4 / 72);
    }

    public static float FontPound2MM(double pound) {
        return FontPound2MM((float) pound);
    }

    /**
     * The style value is a bit mask. Bold and italic reuse the platform Typeface bits 1 and 2,
     * while underline (4) and strikeout (8) take the next two free bits, so all four can be
     * combined.
     */
    public static final int FontStyleBold = Typeface.BOLD; // 加粗
    public static final int FontStyleItalic = Typeface.ITALIC; // 斜体
    public static final int FontStyleUnderline = 0x01 << 2; // 下划线
    public static final int FontStyleStrikeout = 0x01 << 3; // 删除线

    /**
     * 字体 - 样式
     */
    public static final DzProperty pFontStyle = new DzProperty(FontControl.class, "fontStyle", 0, 258);

    public int getFontStyle() {
        return getInteger(pFontStyle);
    }

    public boolean setFontStyle(int value) {
        return setInteger(pFontStyle, value);
    }

    public boolean getFontBold() {
        return (getFontStyle() & FontStyleBold) != 0;
    }

    /**
     * Read-modify-write: only the bold bit changes, so italic, underline and strikeout flags set
     * earlier are kept.
     */
    public boolean setFontBold(boolean value) {
        int real = getFontStyle();
        if (value)
            real |= FontStyleBold;
        else
            real &= ~FontStyleBold;
        return setFontStyle(real);
    }

    public boolean getFontItalic() {
        return (getFontStyle() & FontStyleItalic) != 0;
    }

    /**
     * Same pattern as setFontBold, but toggling only the italic bit.
     */
    public boolean setFontItalic(boolean value) {
        int real = getFontStyle();
        if (value)
            real |= FontStyleItalic;
        else
            real &= ~FontStyleItalic;
        return setFontStyle(real);
    }

    public boolean getFontUnderline() {
        return (getFontStyle() & FontStyleUnderline) != 0;
    }

    /**
     * Only bit 4 changes; the paint later maps it to setUnderlineText.
     */
    public boolean setFontUnderline(boolean value) {
        int real = getFontStyle();
        if (value)
            real |= FontStyleUnderline;
        else
            real &= ~FontStyleUnderline;
        return setFontStyle(real);
    }

    public boolean getFontStrikeout() {
        return (getFontStyle() & FontStyleStrikeout) != 0;
    }

    /**
     * Only bit 8 changes; the paint later maps it to setStrikeThruText.
     */
    public boolean setFontStrikeout(boolean value) {
        int real = getFontStyle();
        if (value)
            real |= FontStyleStrikeout;
        else
            real &= ~FontStyleStrikeout;
        return setFontStyle(real);
    }

    /**
     * 字体 - 字距
     */
    public static final DzProperty pCharSpace = new DzProperty(FontControl.class, "charSpace", (double) 0, 2);

    public float getCharSpace() {
        return getFloat(pCharSpace);
    }

    public boolean setCharSpace(float value) {
        return setFloat(pCharSpace, value);
    }

    public boolean setCharSpace(double value) {
        return setFloat(pCharSpace, value);
    }

    /**
     * 字体 - 是否需要显示字距特性
     */
    public boolean hasCharSpace() {
        // Reports spacing only when the control carries the property and the value is non-zero
        // according to DzFloat.equals with precision 3, so tiny rounding residues do not count.
        return containProperty(pCharSpace) && !DzFloat.equals(getCharSpace(), 0.0F, 3);
    }

    /**
     * 字体 - 实际生效的字距
     */
    public float getActualCharSpace() {
        // With horizontal Stretch, drawText computes its own spacing for each line, so the user
        // setting is ignored here and in layout.
        return (getHorizontalAlignment() == HorizontalAlignment.Stretch ? 0 : getCharSpace());
    }

    /**
     * 字体 - 是否自动回车
     */
    public static final DzProperty pAutoReturn = new DzProperty(FontControl.class, "autoReturn", true, 2);

    public boolean getAutoReturn() {
        return getBoolean(pAutoReturn);
    }

    public boolean setAutoReturn(boolean value) {
        return setBoolean(pAutoReturn, value);
    }

    /**
     * 字体 - 是否自动高度
     */
    public static final DzProperty pAutoHeight = new DzProperty(FontControl.class, "autoHeight", true, 18);

    public boolean getAutoHeight() {
        return getBoolean(pAutoHeight);
    }

    public boolean setAutoHeight(boolean value) {
        return setBoolean(pAutoHeight, value);
    }

    /**
     * 行距类型
     */
    public static enum LineSpace {
        /**
         * Each constant names a multiple of the line height; getActualLineSpace(float) turns it
         * into the extra gap between lines.
         */
        LineSpace_1_0, // 1.0
        LineSpace_1_2, // 1.2
        LineSpace_1_5, // 1.5
        LineSpace_2_0, // 2.0
    }

    /**
     * 行距类型 - 解析器
     * 支持float类型的行距，也支持行距的枚举类型
     */
    public static class LineSpaceParser extends DzParser {

        @Override
        public Object valueOf(Object value) {
            // LineSpace and DzFloat values pass through unchanged. Boxed Float, Double and Integer
            // values are wrapped in DzFloat and returned at the end.
            if(!(value instanceof LineSpace) && !(value instanceof DzFloat)) {
                if(value instanceof Float) {
                    value = new DzFloat((Float) value);
                } else if(value instanceof Double) {
                    value = new DzFloat((Double) value);
                } else if(value instanceof Integer) {
                    value = new DzFloat(((Integer) value).intValue());
                } else if(value instanceof String) {
                    String str = (String) value;
                    // The serialized tokens "1_0" to "2_0" match case-insensitively, so they
                    // round-trip with toString below.
                    if (str.compareToIgnoreCase("1_0") == 0)
                        return LineSpace.LineSpace_1_0;
                    if (str.compareToIgnoreCase("1_2") == 0)
                        return LineSpace.LineSpace_1_2;
                    if (str.compareToIgnoreCase("1_5") == 0)
                        return LineSpace.LineSpace_1_5;
                    if (str.compareToIgnoreCase("2_0") == 0)
                        return LineSpace.LineSpace_2_0;
                    // A string that is not a token is tried as an enum constant name next, and
                    // only then parsed as a numeric spacing in millimetres.
                    LineSpace ls = DzEnum.valueOf(LineSpace.class, value);
                    if (ls != null)
                        return ls;
                    return DzFloat.parse(value);
                } else {
                    return DzFloat.parse(value);
                }
            }

            return value;
        }

        @Override
        public String toString(Object value) {
            // Enum values are written as the short tokens that valueOf recognizes; numeric
            // spacings use the base parser.
            if (value instanceof LineSpace) {
                switch((LineSpace) value) {
                    case LineSpace_1_0:
                        return  "1_0";
                    case LineSpace_1_2:
                        return  "1_2";
                    case LineSpace_1_5:
                        return  "1_5";
                    case LineSpace_2_0:
                        return  "2_0";
                }
                return "1_0";
            }

            return super.toString(value);
        }
    }

    /**
     * 行距
     */
    public static final DzProperty pLineSpace = new DzProperty(FontControl.class, "lineSpace", LineSpace.LineSpace_1_0, 2, new LineSpaceParser());

    /**
     * Returns either a LineSpace multiple or a numeric spacing in millimetres, so callers must
     * check the type, as hasLineSpace and getActualLineSpace do.
     */
    public Object getLineSpace() {
        return getValue(pLineSpace);
    }

    public boolean setLineSpace(LineSpace value) {
        return setValue(pLineSpace, value);
    }

    /**
     * Stores a numeric spacing in millimetres, replacing any enum multiple;
     * getActualLineSpace(float) converts it to printer units.
     */
    public boolean setLineSpace(float value) {
        return setFloat(pLineSpace, value);
    }

    public boolean setLineSpace(double value) {
        return setFloat(pLineSpace, value);
    }

    /**
     * 字体 - 是否需要显示行距特性
     */
    public boolean hasLineSpace() {
        if (containProperty(pLineSpace)) {
            Object obj = getLineSpace();
            // For the enum form, single spacing counts as no spacing, so only the 1.2, 1.5 and 2.0
            // multiples are reported.
            if (obj instanceof LineSpace)
                return (LineSpace) obj != LineSpace.LineSpace_1_0;

            // For the numeric form, any value that parses and is non-zero counts.
            DzFloat space = DzFloat.parse(obj);
            return space != null && !space.equals((double) 0);
        }

        return false;
    }

    /**
     * 字体 - 实际生效的行距
     */
    public float getActualLineSpace() {
        // 垂直拉伸对齐时，行距不生效
        if (getVerticalAlignment() == VerticalAlignment.Stretch) {
            return 0;
        }

        String content = getShownContent();
        if (TextUtils.isEmpty(content)) {
            // An ideographic full-width space stands in for empty content, so layout still gets
            // one line and yields the line metrics needed for the spacing.
            content = "　";
        }

        // Runs the same layout as drawing, including font shrinking for a fixed height, because a
        // multiple-based spacing depends on the final line height.
        String[] contents = breakLogicalLines(content);
        PhysicalLinesInfo info = breakPhysicalLines(
                contents,
                getContentPaint(false),
                getFontHeightPrinter(),
                getAutoReturn() ? getWidthPrinter() : 0,
                getAutoHeight() ? 0 : getHeightPrinter()
        );

        // Layout works in printer units, so the gap is converted back to millimetres.
        return (info != null) ? mEnvironmentManager.Printer2MM(info.lineSpace) : 0;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + getFontName() + ", " + getFontPoundDesc();
    }

    /* ********************************************************* */
    /*
     * 绘制 */
    /* ********************************************************* */

    /**
     * 用来测量字符串的绘制宽度，与 canvas.drawText 配套使用，结果为各字符宽度之和
     */
    public static float measureText(Paint paint, String text) {
        // Adds up per-character widths rather than calling Paint.measureText, which matches
        // drawText placing characters one at a time. Character spacing is not included.
        float result = 0;
        if (!TextUtils.isEmpty(text)) {
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            for (float w : widths) {
                result += w;
            }
        }

        return result;
    }

    public void drawText(Canvas canvas, DrawParams inParams, String content, RectF geometry, boolean autoReturn, boolean autoHeight, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        String[] contents = breakLogicalLines(content);
        // Wraps at the area width only when autoReturn is set and caps the height only when
        // autoHeight is off; a 0 passed for either turns that limit off in breakPhysicalLines.
        PhysicalLinesInfo info = breakPhysicalLines(contents, inParams.paint, (float) getFontHeightPrinter(), autoReturn ? geometry.width() : 0, autoHeight ? 0 : geometry.height());
        drawText(canvas, inParams, info, geometry, autoReturn, autoHeight, horizontalAlignment, verticalAlignment);
    }

    /**
     * 文字分行后的绘制信息，结果值都是打印机上的数值
     */
    public class PhysicalLinesInfo {
        /**
         * Inner class, so instances are created only inside a FontControl. The Stretch branches of
         * drawText overwrite lineSpace and charSpace on an existing instance.
         */
        public float fontHeight; // 实际生效的字号高度
        public float charSpace; // 实际生效的字距
        public float lineSpace; // 实际生效的行距
        public float maxWidth; // 文字绘制的最大宽度
        public float lineAbove; // 文字绘制的行上空域距离
        public float lineHeight; // 文字绘制的行高
        public float totalHeight; // 文字绘制总高度
        public final ArrayList<String> lines = new ArrayList<String>(); // 实际全部文字内容，经过了自动回车后的内容

        // 每行文字个数是否都不大于1
        public boolean isLineCharsLE1() {
            // Also true for an empty line list, since there is nothing to disprove it.
            boolean isLineCharsLE1 = true;
            for (String line : lines) {
                if (line.length() > 1) {
                    isLineCharsLE1 = false;
                    break;
                }
            }

            return isLineCharsLE1;
        }
    }

    /**
     * 将整体文字通过回车符分解成一行一行的文字
     */
    public static String[] breakLogicalLines(String content) {
        // Null or empty content yields an empty array, which makes breakPhysicalLines return null
        // and drawText draw nothing.
        if(TextUtils.isEmpty(content)) {
            return new String[0];
        }

        String[] results;
        // CRLF pairs are collapsed to a single LF before DzString.split is called with the
        // separator string.
        content = content.replace("\r\n", "\n");
        results = DzString.split(content, "\r\n");

        return (results != null) ? results : new String[0];
    }

    /**
     * 通过给定的文字内容、文字画笔、字号、字距、行距和尺寸限制，来确定文字的实际绘制尺寸，高度超出限制时会逐步缩小字号
     * @param lines 要绘制的行内容，由通过回车符将文字分解成行
     * @param paint 画笔
     * @param fontHeight 字号，打印机上的数值
     * @param autoReturnWidth 折行宽度，小于0.01表示不折行
     * @param fixedHeight 限制的高度，超过高度会将字号缩小，小于0.01表示不限制
     * @return 返回实际生效的字号和其它字型的绘制属性，结果值都是打印机上的数值；没有内容时返回null
     */
    public PhysicalLinesInfo breakPhysicalLines(String[] lines, Paint paint, float fontHeight, float autoReturnWidth, float fixedHeight) {
        // No lines means no layout; callers treat the null result as nothing to draw or as zero
        // spacing.
        if(lines == null || lines.length <= 0) {
            return null;
        }

        // 修正最小的字号
        float minFontHeight = mEnvironmentManager.MM2Printer(sMinFontHeight);
        // Clamping up front also lets the loop below end, because the shrink step stops once the
        // height equals this minimum.
        if (fontHeight < minFontHeight)
            fontHeight = minFontHeight;

        // Spacing is fixed in printer units for every pass and does not scale when the font
        // shrinks.
        float charSpace = mEnvironmentManager.MM2Printer(getActualCharSpace());

        paint.setStyle(Paint.Style.FILL);

        for (;;) {
            PhysicalLinesInfo result = new PhysicalLinesInfo();
            // Each pass sets the size on the caller's paint, so the paint is left at the final
            // shrunk size that drawText later uses.
            paint.setTextSize(fontHeight);

            // 根据字号等字型参数，得到能绘制的字符串，可能因为折行和设置的画布宽高原因，导致文字的数量不足
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            result.fontHeight = fontHeight;
            result.charSpace = charSpace;
            // FontMetrics.top is negative (above the baseline), so lineHeight = bottom - top is
            // the full line extent, and drawText subtracts lineAbove to reach the baseline.
            result.lineAbove = fontMetrics.top;
            result.lineHeight = fontMetrics.bottom - fontMetrics.top;
            result.lineSpace = getActualLineSpace(result.lineHeight);

            for (String line : lines) {
                int lineLen = line.length();
                // Blank logical lines are kept as empty entries so they still take up a line of
                // height.
                if (lineLen <= 0) {
                    result.lines.add(line);
                } else {
                    float[] charWidths = new float[lineLen];
                    paint.getTextWidths(line, charWidths);
                    for (int startIndex = 0, endIndex; startIndex < lineLen; startIndex = endIndex) {
                        // Each segment always takes at least one character, even if that character
                        // is wider than the wrap width, so the loop always advances.
                        float lineWidth = charWidths[startIndex];
                        for (endIndex = startIndex + 1; endIndex < lineLen; endIndex++) {
                            lineWidth += charWidths[endIndex];
                            lineWidth += charSpace;
                             // Greedy wrap: each following character adds its width plus spacing
                             // until the total passes the limit. The character that overflows
                             // starts the next segment. For example, with width 100, characters 30
                             // wide and spacing 5, the sums are 30, 65, 100 and then 135, so 3
                             // characters fit.
                             if (autoReturnWidth >= 0.01f && lineWidth > autoReturnWidth) {
                                 break;
                             }
                        }

                        // 有最大宽度限制，计算文字绘制的最大宽度
                        result.lines.add(line.substring(startIndex, endIndex));

                        if (result.maxWidth < lineWidth) {
                            result.maxWidth = lineWidth;
                        }
                    }
                }
            }

            // n lines have n - 1 gaps, e.g. 3 lines of height 40 with spacing 20 give 3 * 40 + 2 *
            // 20 = 160.
            result.totalHeight = result.lines.size() * result.lineHeight + (result.lines.size() - 1) * result.lineSpace;

            // 没有控件限制，或者已经满足需求，或者已经修正到最小值
            if (fixedHeight < 0.01f || (result.totalHeight <= fixedHeight + 0.001f) || DzFloat.equals(fontHeight, minFontHeight, 3)) {
                return result;
            }

            // Shrinks by 5% per pass, e.g. 100 → 95 → 90.25, then clamps to the minimum so the
            // exit test eventually matches.
            fontHeight = (float) (fontHeight * 0.95);
            // 修正最小的字号
            if (fontHeight < minFontHeight)
                fontHeight = minFontHeight;
        }
    }

    protected float getActualLineSpace(float lineHeight) {
        float results = 0;

        // 垂直拉伸对齐时，行距不生效
        if (getVerticalAlignment() != VerticalAlignment.Stretch) {
            // Enum multiples add (factor - 1) times the line height as the gap, e.g. a line height
            // of 40 at 1.5 gives 20. A numeric value is read as millimetres and converted to
            // printer units, with 0 used when it fails to parse.
            Object lineSpace = getLineSpace();
            if (lineSpace instanceof LineSpace) {
                switch ((LineSpace) lineSpace) {
                    case LineSpace_2_0:
                        results = (float) (lineHeight * 1.0);
                        break;
                    case LineSpace_1_5:
                        results = (float) (lineHeight * 0.5);
                        break;
                    case LineSpace_1_2:
                        results = (float) (lineHeight * 0.2);
                        break;
                    case LineSpace_1_0:
                        break;
                }
            } else {
                results = mEnvironmentManager.MM2Printer(DzFloat.parse(lineSpace, 0.0F));
            }
        }

        return results;
    }

    /**
     * 根据对齐方式，将已分行的文字逐字绘制到画布上
     * @param canvas      画布
     * @param inParams    绘制参数，其中的 paint 用来绘制文字
     * @param physicalLinesInfo 分行后的文字绘制信息
     * @param geometry    绘制文字的区域，打印机上的数值
     * @param autoReturnEr 是否自动折行，不折行且文字过宽时将横向压缩
     * @param autoHeightEr 是否自动调整高度
     * @param horizontalAlignment  文字的水平对齐方式
     * @param verticalAlignment  文字的垂直对齐方式
     */
    public void drawText(Canvas canvas, DrawParams inParams, PhysicalLinesInfo physicalLinesInfo, RectF geometry, boolean autoReturnEr, boolean autoHeightEr, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        // A null or empty layout draws nothing, and the canvas state is left untouched.
        if (physicalLinesInfo == null || physicalLinesInfo.lines.size() <= 0) {
            return;
        }

        // The save is paired with restoreToCount in finally, so the compression scale below never
        // leaks out, even when drawing throws.
        int layerId = canvas.save();
        try {
            // 根据垂直对齐方式，获得起点的竖直位置
            float curPosY = 0.0f;
            switch (verticalAlignment) {
                case Bottom:
                    // 底部对齐
                    curPosY = geometry.height() - physicalLinesInfo.totalHeight;
                    break;
                case Center:
                    // 居中对齐
                    curPosY = (geometry.height() - physicalLinesInfo.totalHeight) / 2;
                    break;
                case Stretch:
                    //
                    // 拉伸对齐，此时需要处理行间距
                    //
                    if (physicalLinesInfo.lines.size() <= 1) {
                        curPosY = (geometry.height() - physicalLinesInfo.totalHeight) / 2;
                        break;
                    }

                    // 计算文字竖直平均的位置，此时字体可能重叠
                    physicalLinesInfo.lineSpace = (float) geometry.height() - (float) physicalLinesInfo.lines.size() * (float) physicalLinesInfo.lineHeight;
                    if (physicalLinesInfo.lineSpace < 0) {
                        physicalLinesInfo.lineSpace = 0;
                    } else {
                        physicalLinesInfo.lineSpace /= (physicalLinesInfo.lines.size() - 1);
                    }

                    curPosY = 0.0f;
                    break;
            }

            if (curPosY < 0) {
                curPosY = 0;
            }

            // 调整偏移
            curPosY -= physicalLinesInfo.lineAbove;

            // 叠加矩形的起始位置
            curPosY += geometry.top;

            float lineMaxWidth = geometry.width();
            float startX = geometry.left;

            // 不能折行，而实际文字绘制的宽度超过了控件区域，则横向压缩文字的绘制尺寸
            if (!autoReturnEr && physicalLinesInfo.maxWidth > lineMaxWidth) {
                // The canvas is squeezed horizontally about the origin, so startX is divided by
                // the ratio first to land back on geometry.left. For example, with width 100,
                // maxWidth 125 and left 20, the ratio is 0.8, startX becomes 25 and is drawn at
                // 20. Alignment then works in the unscaled width maxWidth.
                startX /= (lineMaxWidth / physicalLinesInfo.maxWidth);
                canvas.scale(lineMaxWidth / physicalLinesInfo.maxWidth, 1, 0, 0);
                lineMaxWidth = physicalLinesInfo.maxWidth;
            }

            inParams.paint.setStyle(Paint.Style.FILL);

            for (String line : physicalLinesInfo.lines) {
                if (!TextUtils.isEmpty(line)) {
                    float[] pos = new float[line.length()];
                    inParams.paint.getTextWidths(line, pos);

                    float lineWidth = 0;
                    for (float temp : pos) {
                        lineWidth += temp;
                    }

                    // 根据水平对齐方式，获得起点的水平位置
                    float curPosX;
                    switch (horizontalAlignment) {
                        case Right:
                            // 右对齐
                            curPosX = lineMaxWidth - lineWidth // 文字绘制的尺寸
                                    - (line.length() - 1) * physicalLinesInfo.charSpace; // 字距绘制的尺寸
                            break;
                        case Center:
                            // 居中对齐
                            curPosX = (lineMaxWidth - lineWidth // 文字绘制的尺寸
                                    - (line.length() - 1) * physicalLinesInfo.charSpace) / 2; // 字距绘制的尺寸
                            break;
                        case Stretch: {
                            //
                            // 拉伸对齐，此时需要处理字距
                            //

                            // 无需拉伸
                            if (line.length() <= 1) {
                                curPosX = (lineMaxWidth - lineWidth) / 2;
                                break;
                            }

                            // 计算文字水平平均的位置，此时字体可能重叠
                            physicalLinesInfo.charSpace = lineMaxWidth - lineWidth; // 剩余宽度，下面根据字符个数来决定字距
                            if (physicalLinesInfo.charSpace < 0) {
                                physicalLinesInfo.charSpace = 0;
                            } else {
                                physicalLinesInfo.charSpace /= (line.length() - 1);
                            }

                            curPosX = 0.0f;
                            break;
                        }
                        case Left:
                        default:
                            curPosX = 0.0f;
                            break;
                    }

                    // Lines wider than the area start at the left edge instead of being pushed
                    // left of it.
                    if (curPosX < 0.0f) {
                        curPosX = 0.0f;
                    }

                    // 调整偏移
                    curPosX += startX;

                    // 逐个字符绘制，以便加入字距
                    for (int i = 0; i < line.length(); i++) {
                        // Characters are drawn one at a time so the spacing can be added. The
                        // advance uses the measured width, which matches the LEFT text alignment
                        // set in getContentPaint.
                        canvas.drawText(line, i, i + 1, curPosX, curPosY, inParams.paint);
                        curPosX += pos[i];
                        curPosX += physicalLinesInfo.charSpace;
                    }
                }

                // 行间隔
                curPosY += physicalLinesInfo.lineHeight + physicalLinesInfo.lineSpace;
            }
        } catch (Exception e) {
            // Drawing failures are only logged; the finally block still restores the canvas.
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(layerId);
        }
    }

    @Override
    protected Paint getContentPaint(boolean forPrinter) {
        // Starts from the base paint and adds the font settings; forPrinter is only passed on to
        // the base class.
        Paint result = super.getContentPaint(forPrinter);

        IFontManager fm = getEnvironmentManager().getGlobalManager();
        if (fm != null) {
            android.graphics.Typeface typeFaceObj = fm.getFontTypeface(this, getFontName());

            // If the named font cannot be found, the default font is tried, but only when it is a
            // different name, which avoids a second identical lookup.
            if (typeFaceObj == null && !sDefaultFontName.equalsIgnoreCase(getFontName())) {
                typeFaceObj = fm.getFontTypeface(this, sDefaultFontName);
            }

            // When neither lookup gives a typeface, the base paint's typeface is kept.
            if (typeFaceObj != null) {
                result.setTypeface(typeFaceObj);
            }
        }

        // Sets the stored height in printer units; breakPhysicalLines may later lower this size on
        // the same paint when the text has to shrink.
        result.setTextSize(getEnvironmentManager().MM2Printer(getFontHeight()));
        result.setFakeBoldText(getFontBold());
        // Italic is simulated by skewing. A negative skew slants glyphs to the right, and 0 resets
        // it so a reused paint does not stay slanted.
        result.setTextSkewX((float) (getFontItalic() ? -0.26 : 0.0));
        result.setUnderlineText(getFontUnderline());
        result.setStrikeThruText(getFontStrikeout());
        // LEFT alignment keeps each drawText x as the character's left edge, which the
        // per-character positioning in drawText relies on.
        result.setTextAlign(android.graphics.Paint.Align.LEFT);

        return result;
    }
}

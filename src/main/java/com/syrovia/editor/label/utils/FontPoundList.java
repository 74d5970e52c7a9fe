/*
 * Maps font point sizes to display labels and steps a size up or down through a fixed ascending
 * table of preset sizes. Each lookup binary-searches that table at one decimal place. An exact hit
 * uses the entry's label, which for some entries is a localized string outside English, and a miss
 * falls back to the plain number. zoomIn and zoomOut turn the negative insertion result of the
 * search into the nearest larger or smaller preset, clamped to the ends of the table.
 */
package com.syrovia.editor.label.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFloat;
import com.syrovia.editor.label.R;
import com.syrovia.view.DzResource;

import java.util.Arrays;
import java.util.Comparator;

public class FontPoundList {
    public static final int DecimalLength = 1;

    /**
     * Pairs a point size with its shown text; mDesc is fixed at construction, so a later language
     * change leaves existing entries as they are.
     */
    public static class FontPoundDesc {
        public final float mPound; // 字体的磅值
        protected final String mDesc; // 字体的磅值描述

        public FontPoundDesc(float pound) {
            mPound = pound;
            mDesc = getFontPoundDesc(pound);
        }

        public FontPoundDesc(double pound) {
            this((float) pound);
        }

        /**
         * Outside English, the resource string for formatId replaces the numeric text, falling
         * back to the number when the resource comes back empty; in English the number is always
         * used.
         */
        public FontPoundDesc(float pound, Object formatId) {
            mPound = pound;
            switch (DzApplication.getActualLanguage()) {
                case ENGLISH:
                    mDesc = getFontPoundDesc(pound);
                    break;

                default:
                    String desc = DzResource.getString(formatId);
                    mDesc = TextUtils.isEmpty(desc) ? getFontPoundDesc(pound) : desc;
                    break;
            }
        }

        public FontPoundDesc(double pound, Object formatId) {
            this((float) pound, formatId);
        }

        @Override
        public String toString() {
            return mDesc;
        }

        @SuppressLint("DefaultLocale")
        protected static String getFontPoundDesc(float pound) {
            // Formats at one decimal and drops a trailing ".0", so if DzFloat gives "5.5" and
            // "12.0", the labels are "5.5" and "12".
            String str = DzFloat.toString(pound, DecimalLength);
            if (str.endsWith(".0")) {
                str = str.substring(0, str.length() - 2);
            }
            return str;
        }
    }

    /**
     * Must stay sorted ascending with no sizes that are equal at one decimal, because binarySearch
     * and both zoom methods depend on that order and use the first and last entries as bounds.
     */
    public static final FontPoundDesc sFontPoundDescs[] = {
            new FontPoundDesc(4), // 1.41mm
            new FontPoundDesc(5, R.string.DzLabelEditor_font_pound_5_0), // 1.76mm
            new FontPoundDesc(5.5, R.string.DzLabelEditor_font_pound_5_5), // 1.94mm
            new FontPoundDesc(6), // 2.12mm
            new FontPoundDesc(6.5, R.string.DzLabelEditor_font_pound_6_5), // 2.29mm
            new FontPoundDesc(7), // 2.47mm
            new FontPoundDesc(7.5, R.string.DzLabelEditor_font_pound_7_5), // 2.65mm
            new FontPoundDesc(8), // 2.82mm
            new FontPoundDesc(9, R.string.DzLabelEditor_font_pound_9_0), // 3.18mm
            new FontPoundDesc(10), // 3.53mm
            new FontPoundDesc(10.5, R.string.DzLabelEditor_font_pound_10_5), // 3.71mm
            new FontPoundDesc(11), // 3.88mm
            new FontPoundDesc(12, R.string.DzLabelEditor_font_pound_12_0), // 4.23mm
            new FontPoundDesc(14, R.string.DzLabelEditor_font_pound_14_0), // 4.94mm
            new FontPoundDesc(15, R.string.DzLabelEditor_font_pound_15_0), // 5.29mm
            new FontPoundDesc(16, R.string.DzLabelEditor_font_pound_16_0), // 5.64mm
            new FontPoundDesc(18, R.string.DzLabelEditor_font_pound_18_0), // 6.35mm
            new FontPoundDesc(20), // 7.06mm
            new FontPoundDesc(22, R.string.DzLabelEditor_font_pound_22_0), // 7.76mm
            new FontPoundDesc(24, R.string.DzLabelEditor_font_pound_24_0), // 8.47mm
            new FontPoundDesc(26, R.string.DzLabelEditor_font_pound_26_0), // 9.17mm
            new FontPoundDesc(28), // 9.88mm
            new FontPoundDesc(30), // 10.58mm
            new FontPoundDesc(32), // 11.29mm
            new FontPoundDesc(36, R.string.DzLabelEditor_font_pound_36_0), // 12.70mm
            new FontPoundDesc(40),
            new FontPoundDesc(42, R.string.DzLabelEditor_font_pound_42_0), // 14.82mm
            new FontPoundDesc(44),
            new FontPoundDesc(48),
            new FontPoundDesc(50),
            new FontPoundDesc(52),
            new FontPoundDesc(54, R.string.DzLabelEditor_font_pound_54_0), // 19.05mm
            new FontPoundDesc(56),
            new FontPoundDesc(60),
            new FontPoundDesc(64),
            new FontPoundDesc(68),
            new FontPoundDesc(70),
            new FontPoundDesc(72),
            new FontPoundDesc(76),
            new FontPoundDesc(80),
            new FontPoundDesc(84),
            new FontPoundDesc(88),
            new FontPoundDesc(92),
            new FontPoundDesc(96),
            new FontPoundDesc(100),
            new FontPoundDesc(110),
            new FontPoundDesc(120),
            new FontPoundDesc(130),
            new FontPoundDesc(140),
            new FontPoundDesc(150),
            new FontPoundDesc(160),
            new FontPoundDesc(170),
            new FontPoundDesc(180),
            new FontPoundDesc(190),
            new FontPoundDesc(200),
            new FontPoundDesc(210),
            new FontPoundDesc(220),
            new FontPoundDesc(230),
            new FontPoundDesc(240),
            new FontPoundDesc(250),
            new FontPoundDesc(260),
            new FontPoundDesc(270),
            new FontPoundDesc(280),
            new FontPoundDesc(290),
            new FontPoundDesc(300)
    };

    /**
     * The temporary entry serves only as a search key. The result is the matching index, or
     * -(insertion point) - 1 on a miss; for example, 13 gives -14 because 14 sits at index 13.
     */
    public static int getMatchedIndex(float pound) {
        FontPoundDesc desc = new FontPoundDesc(pound);
        int idx = Arrays.binarySearch(sFontPoundDescs, desc, new Comparator<FontPoundDesc>() {
            @Override
            public int compare(FontPoundDesc lhs, FontPoundDesc rhs) {
                return DzFloat.compare(lhs.mPound, rhs.mPound, DecimalLength);
            }
        });

        return idx;
    }

    /**
     * A preset size shows its table label, possibly localized; any other size shows its plain
     * number.
     */
    public static String toShown(float pound) {
        String shown;
        int idx = getMatchedIndex(pound);
        if (idx >= 0) {
            shown = sFontPoundDescs[idx].toString();
        } else {
            shown = FontPoundDesc.getFontPoundDesc(pound);
        }
        return shown;
    }

    /**
     * Both checks compare at one decimal, so a size equal to the largest or smallest preset at
     * that precision cannot zoom further that way.
     */
    public static boolean canZoomIn(float pound) {
        return DzFloat.compare(pound, sFontPoundDescs[sFontPoundDescs.length - 1].mPound, DecimalLength) < 0;
    }

    public static boolean canZoomOut(float pound) {
        return DzFloat.compare(pound, sFontPoundDescs[0].mPound, DecimalLength) > 0;
    }

    /**
     * At or above the largest preset this returns that preset, so an oversized value is pulled
     * down to it.
     */
    public static float zoomIn(float pound) {
        if (!canZoomIn(pound)) {
            return sFontPoundDescs[sFontPoundDescs.length - 1].mPound;
        }

        int idx = getMatchedIndex(pound);
        if (idx < 0) {
            // A miss maps to the insertion point, which is the first larger preset: 13 gives -14,
            // then index 13, which is 14; a hit steps to the next entry.
            idx = -idx - 1;
        } else {
            idx++;
        }
        // Keeps the index inside the table if the step passes the last entry.
        if (idx >= sFontPoundDescs.length) {
            idx = sFontPoundDescs.length - 1;
        }
        return sFontPoundDescs[idx].mPound;
    }

    /**
     * At or below the smallest preset this returns that preset, so a value under 4 is raised to 4.
     */
    public static float zoomOut(float pound) {
        if (!canZoomOut(pound)) {
            return sFontPoundDescs[0].mPound;
        }

        int idx = getMatchedIndex(pound);
        if (idx < 0) {
            // A miss maps to one before the insertion point, which is the largest smaller preset:
            // 13 gives -14, then index 12, which is 12; a hit steps to the previous entry.
            idx = -idx - 2;
        } else {
            idx--;
        }
        if (idx < 0) {
            idx = 0;
        }
        return sFontPoundDescs[idx].mPound;
    }
}

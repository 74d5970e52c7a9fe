/*
 * Holds a DzFloat length for the label editor, storing three decimals and showing two. toShown
 * chooses between trimmed input text, plain two-decimal text, and text with the localized
 * millimetre suffix. The static helpers format raw float or double values the same way without
 * needing an instance.
 */
package com.syrovia.editor.label.utils;

import com.syrovia.common.DzFloat;
import com.syrovia.editor.label.R;
import com.syrovia.view.DzResource;

public class EditorLength extends DzFloat {
    public EditorLength() {
    }

    public EditorLength(DzFloat value) {
        super(value);
    }

    public EditorLength(float value) {
        super(value);
    }

    public EditorLength(double value) {
        super(value);
    }

    /**
     * Storage is one place finer than display: getDecimalLength reports 3 to DzFloat, while every
     * toShown path formats with 2.
     */
    public static final int SavedDecimalLength = 3;
    public static final int ShownDecimalLength = 2;

    @Override
    public int getDecimalLength() {
        return SavedDecimalLength;
    }

    public enum ShownType {
        Simple, // 去掉末尾的 0，用于编辑输入
        Normal, // 保留2位小数
        Normal_MM // 保留2位小数，并加上 mm
    }

    public String toShown(ShownType shownType) {
        String str = super.toString(ShownDecimalLength);
        switch (shownType) {
            case Simple:
                // Trimming runs only when a dot sits after the first character, so whole numbers
                // such as "100" keep their zeros; "12.50" is stripped to "12.5", and "3.00"
                // becomes "3." and then "3".
                int index = str.indexOf('.');
                if (index > 0) {
                    for (; str.endsWith("0"); str = str.substring(0, str.length() - 1)) {
                        ;
                    }
                    if (str.endsWith(".")) {
                        str = str.substring(0, str.length() - 1);
                    }
                }
                break;
            case Normal_MM:
                str += PostfixMM;
                break;
            default:
                break;
        }
        return str;
    }

    public static final EditorLength sZero = new EditorLength();

    public String toInput() {
        return toShown(ShownType.Simple);
    }

    public String toShown() {
        return toShown(ShownType.Normal_MM);
    }

    /**
     * Read from resources once, when the class initializes, with a leading space separating it
     * from the number.
     */
    public static final String PostfixMM = " " + DzResource.getString(R.string.str_mm);

    public static String toString(float value) {
        return DzFloat.toString(value, SavedDecimalLength);
    }

    public static String toString(double value) {
        return DzFloat.toString(value, SavedDecimalLength);
    }

    public static String toShown(float value) {
        return DzFloat.toString(value, ShownDecimalLength);
    }

    public static String toShown(double value) {
        return DzFloat.toString(value, ShownDecimalLength);
    }

    public static String getRangeHint(int min, int max) {
        return DzResource.getString(R.string.DzLabelEditor_length_range_hint, min, max);
    }

    public static String getRangeHint(double min, double max) {
        return DzResource.getString(R.string.DzLabelEditor_length_range_hint_f, min, max);
    }
}

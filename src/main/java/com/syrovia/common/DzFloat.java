/*
 * Tolerance-based float helpers and a mutable float holder. The static equals and compare treat
 * two numbers as equal when they differ by less than DecimalComparators[decimalLength], and
 * toString prints that many decimals. The parse overloads turn Float, Double, Integer, String and
 * the Dz wrapper types into a float or a DzFloat. An instance keeps its number in the public value
 * field and routes its numeric comparisons and no-argument toString through getDecimalLength(), so
 * one number sets both the tolerance and the printed digits. The nested DzFloat0 to DzFloat6
 * subclasses only override that method, fixing the length at 0 to 6 instead of the default 2.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * Wrapper class for float. Provide compare method for equals, ==, !=, > and >= and <.
 */
public class DzFloat {
    /**
     * Default length returned by the base getDecimalLength(). It is also the index into
     * DecimalComparators, so 2 gives a tolerance of 0.001.
     */
    public static final int DecimalLength = 2;
    /**
     * Entry n is 10 to the power -(n+1), so length n counts values as equal when they differ by
     * less than a tenth of the last printed digit; length 2 uses 0.001. Valid lengths are 0 to 9,
     * and any other index throws ArrayIndexOutOfBoundsException.
     */
    protected static final float[] DecimalComparators = {
            0.1f,
            0.01f,
            0.001f,
            0.0001f,
            0.00001f,
            0.000001f,
            0.0000001f,
            0.00000001f,
            0.000000001f,
            0.0000000001f,
    };

    /**
     * The test is strictly less-than: at length 2, 1.0 and 1.0005 are equal, but 1.0 and 1.002 are
     * not.
     */
    public static boolean equals(final double v1, final double v2, final int decimalLength) {
        return Math.abs(v1 - v2) < DecimalComparators[decimalLength];
    }

    /**
     * The subtraction is done in float, so at large magnitudes the difference is itself rounded to
     * float precision before it is tested against the tolerance.
     */
    public static boolean equals(final float v1, final float v2, final int decimalLength) {
        return Math.abs(v1 - v2) < DecimalComparators[decimalLength];
    }

    public static int compare(final double v1, final double v2, final int decimalLength) {
        final double cmp = v1 - v2;
        // Returns 0 inside the tolerance band and otherwise the sign of v1 - v2. At length 1
        // (tolerance 0.01), compare(2.005, 2.0, 1) is 0 and compare(1.9, 2.0, 1) is -1. NaN on
        // either side gives -1, because neither test succeeds.
        return Math.abs(cmp) < DecimalComparators[decimalLength] ? 0 : cmp > 0 ? 1 : -1;
    }

    public static int compare(final float v1, final float v2, final int decimalLength) {
        // v1 is widened to double before subtracting, so the difference keeps more precision than
        // the float subtraction used in equals(float, float, int).
        final double cmp = (double) v1 - v2;
        return Math.abs(cmp) < DecimalComparators[decimalLength] ? 0 : cmp > 0 ? 1 : -1;
    }

    public static String toString(final double v, final int decimalLength) {
        // Narrows to float before formatting, so digits beyond float precision (about 7
        // significant digits) come from the float value, not from the original double.
        return toString((float)v, decimalLength);
    }

    public static String toString(final float v, final int decimalLength) {
        // Builds a pattern such as "%.2f" for length 2. String.format rounds half-up and uses the
        // default locale, so the decimal separator may be a comma. A negative length produces an
        // invalid pattern, and String.format throws.
        final String format = "%." + decimalLength + "f";
        return String.format(format, v);
    }

    public static float parse(final String v, final float defValue) {
        // Null and empty text return defValue without a parse attempt. Any parse failure is
        // swallowed and also yields defValue.
        if (!TextUtils.isEmpty(v)) {
            try {
                return Float.parseFloat(v);
            } catch (final Exception e) {
            }
        }
        return defValue;
    }

    public static float parse(final DzString v, final float defValue) {
        // A null or empty DzString returns defValue at once; otherwise its text goes through the
        // String overload.
        return v == null || v.isEmpty() ? defValue : parse(v.value, defValue);
    }

    public static float parse(final Object v, final float defValue) {
        // Checks the runtime type in a fixed order and converts numeric types directly. Text is
        // parsed with the current result as fallback, so unparsable text and any unlisted type,
        // such as Long or Short, leave defValue.
        float ret = defValue;
        if (v != null) {
            if (v instanceof DzFloat) {
                ret = ((DzFloat) v).value;
            } else if (v instanceof Float) {
                ret = ((Float) v);
            } else if (v instanceof Double) {
                ret = ((Double) v).floatValue();
            } else if (v instanceof DzInteger) {
                // Converting an int to float is exact only up to 2^24; 16777217, for example,
                // becomes 16777216.0.
                ret = ((DzInteger) v).value;
            } else if (v instanceof Integer) {
                ret = ((Integer) v).floatValue();
            } else if (v instanceof DzString) {
                ret = parse(((DzString) v).value, ret);
            } else if (v instanceof String) {
                ret = parse((String) v, ret);
            }
        }
        return ret;
    }

    public static DzFloat parse(final Object v) {
        // Works like parse(Object, float) but returns a new DzFloat. It returns null when the type
        // is unsupported or the text fails to parse, so callers can tell a missing value from
        // zero.
        DzFloat ret = null;
        if (v != null) {
            if (v instanceof DzFloat) {
                ret = new DzFloat((DzFloat) v);
            } else if (v instanceof Float) {
                ret = new DzFloat((Float) v);
            } else if (v instanceof Double) {
                ret = new DzFloat((Double) v);
            } else if (v instanceof DzInteger) {
                ret = new DzFloat(((DzInteger) v).value);
            } else if (v instanceof Integer) {
                ret = new DzFloat(((Integer) v).floatValue());
            } else if (v instanceof DzString) {
                // A DzString whose text is null or malformed makes parseFloat throw. The exception
                // is dropped and ret stays null.
                try {
                    ret = new DzFloat(Float.parseFloat(((DzString) v).value));
                } catch (final Exception e) {
                }
            }
            // Runs only when no earlier branch produced a value; a String input reaches this point
            // because none of the branches above match it.
            if (ret == null && v instanceof String) {
                try {
                    ret = new DzFloat(Float.parseFloat((String) v));
                } catch (final Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Float Value
     */
    public float value;

    public DzFloat() {
        // default 0
    }

    public DzFloat(final double value) {
        this.value = (float) value;
    }

    public DzFloat(final float value) {
        this.value = value;
    }

    public DzFloat(final int value) {
        this.value = value;
    }

    public DzFloat(final String value) {
        // Null, empty or unparsable text gives 0 through parse(String, float) rather than an
        // exception.
        this.value = parse(value, 0);
    }

    public DzFloat(final DzFloat clone) {
        // A null source leaves value at 0 instead of throwing; the Float and Double overloads
        // below do the same.
        if (clone != null) {
            this.value = clone.value;
        }
    }

    public DzFloat(final Float clone) {
        if (clone != null) {
            this.value = clone.floatValue();
        }
    }

    public DzFloat(final Double clone) {
        if (clone != null) {
            this.value = clone.floatValue();
        }
    }

    /**
     * Selects both the comparison tolerance (as the DecimalComparators index) and the toString
     * digit count for this instance. Subclasses override it, so base-class code has to call it
     * rather than read DecimalLength.
     */
    public int getDecimalLength() {
        return DecimalLength;
    }

    public boolean equals(final double value) {
        // The argument is narrowed to float before the tolerance test, matching the precision of
        // value.
        return equals(this.value, (float)value, getDecimalLength());
    }

    public boolean equals(final float value) {
        return equals(this.value, value, getDecimalLength());
    }

    public boolean equals(final int value) {
        return equals(this.value, value, getDecimalLength());
    }

    public boolean equals(final Double value) {
        // Null is never equal. A non-null boxed value is compared within this instance's
        // tolerance, so new DzFloat(1.0f).equals(Double.valueOf(1.0005)) is true at length 2.
        return value == null ? false : equals(this.value, value.floatValue(), getDecimalLength());
    }

    public boolean equals(final DzFloat value) {
        return value == null ? false : equals(this.value, value.value, getDecimalLength());
    }

    public boolean equals(final Float value) {
        return value == null ? false : equals(this.value, value.floatValue(), getDecimalLength());
    }

    public boolean equals(final Integer value) {
        return value == null ? false : equals(this.value, value.floatValue(), getDecimalLength());
    }

    public boolean equals(final DzInteger value) {
        return value == null ? false : equals(this.value, value.value, getDecimalLength());
    }

    public boolean equals(final String value) {
        // The text is parsed to float and compared with tolerance, so "1.0004" equals a DzFloat of
        // 1.0 at length 2. Empty or unparsable text gives false.
        boolean ret = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                ret = equals(this.value, Float.parseFloat(value), getDecimalLength());
            } catch (final Exception e) {
            }
        }
        return ret;
    }

    public boolean equals(final DzString value) {
        return value == null || value.isEmpty() ? false : this.equals(value.value);
    }

    @Override
    public boolean equals(final Object o) {
        // Dispatches on runtime type to the typed overloads. A DzString is compared through its
        // text, and any other type falls back to Object.equals, which is identity. Because
        // equality is a tolerance test it is not transitive: at length 2, 1.0 equals 1.0006 and
        // 1.0006 equals 1.0012, but 1.0 does not equal 1.0012.
        return o == null ? false : o instanceof DzFloat ? equals((DzFloat)o)
                : o instanceof Float ? equals((Float)o)
                : o instanceof Double ? equals((Double)o)
                : o instanceof DzInteger ? equals((DzInteger)o)
                : o instanceof Integer ? equals((Integer)o)
                : o instanceof DzString ? equals(((DzString)o).value)
                : o instanceof String ? equals((String)o)
                : super.equals(o);
    }

    public int compareTo(final DzFloat value) {
        // A null argument sorts below any instance and returns 1; otherwise the result follows
        // compare with this instance's tolerance.
        return value == null ? 1 : compare(this.value, value.value, getDecimalLength());
    }

    public int compareTo(final Float value) {
        return value == null ? 1 : compare(this.value, value.floatValue(), getDecimalLength());
    }

    public int compareTo(final Double value) {
        return value == null ? 1 : compare(this.value, value.floatValue(), getDecimalLength());
    }

    public int compareTo(final float value) {
        return compare(this.value, value, getDecimalLength());
    }

    public int compareTo(final double value) {
        // The double is narrowed to float first, so compare sees the same precision as value.
        return compare(this.value, (float)value, getDecimalLength());
    }

    @Override
    public String toString() {
        // Uses getDecimalLength(), so a DzFloat3 holding 1.23456 prints "1.235" while a base
        // DzFloat prints "1.23".
        return toString(this.value, getDecimalLength());
    }

    public String toString(final int decimalLength) {
        return toString(this.value, decimalLength);
    }

    @Override
    public int hashCode() {
        // Hashes the exact float bits, whatever the decimal length.
        return Float.floatToIntBits(this.value);
    }

    /**
     * Wrapper class for float. Decimal length of <code>toString</code> method is 0.
     */
    public static class DzFloat0 extends DzFloat {
        /**
         * Constructor. Set {@link DzFloat#value} to zero.
         */
        public DzFloat0() {
            // default 0
        }

        /**
         * Copy constructor.
         *
         * @param v
         *            Clone value. If null, set {@link DzFloat#value} to zero.
         */
        public DzFloat0(final DzFloat v) {
            // Java allows no statements before super(...), so the null check on the source is
            // written inline in the argument.
            super(v == null ? 0 : v.value);
        }

        public DzFloat0(final float v) {
            super(v);
        }

        public DzFloat0(final double v) {
            super(v);
        }

        @Override
        public int getDecimalLength() {
            // Length 0 means a tolerance of 0.1 and whole-number output: 2.5 prints "3", and 2.05
            // equals 2.0.
            return 0;
        }
    }

    /**
     * Wrapper class for float. Decimal length of <code>toString</code> method is 1.
     */
    public static class DzFloat1 extends DzFloat {
        /**
         * Constructor. Set {@link DzFloat#value} to zero.
         */
        public DzFloat1() {
            // default 0
        }

        /**
         * Copy constructor.
         *
         * @param v Clone value. If null, set {@link DzFloat#value} to zero.
         */
        public DzFloat1(final DzFloat v) {
            super(v == null ? 0 : v.value);
        }

        public DzFloat1(final float v) {
            super(v);
        }

        public DzFloat1(final double v) {
            super(v);
        }

        @Override
        public int getDecimalLength() {
            // Length 1 means a tolerance of 0.01 and one printed decimal: 0.25 prints "0.3", and
            // 0.255 equals 0.25.
            return 1;
        }
    }

    /**
     * Wrapper class for float. Decimal length of <code>toString</code> method is 2.
     */
    public static class DzFloat2 extends DzFloat {
        /**
         * Constructor. Set {@link DzFloat#value} to zero.
         */
        public DzFloat2() {
            // default 0
        }

        /**
         * Copy constructor.
         *
         * @param v Clone value. If null, set {@link DzFloat#value} to zero.
         */
        public DzFloat2(final DzFloat v) {
            super(v == null ? 0 : v.value);
        }

        public DzFloat2(final float v) {
            super(v);
        }

        public DzFloat2(final double v) {
            super(v);
        }

        @Override
        public int getDecimalLength() {
            // Same as the base default, but fixed even if DecimalLength changes.
            return 2;
        }
    }

    /**
     * Wrapper class for float. Decimal length of <code>toString</code> method is 3.
     */
    public static class DzFloat3 extends DzFloat {
        /**
         * Constructor. Set {@link DzFloat#value} to zero.
         */
        public DzFloat3() {
            // default 0
        }

        /**
         * Copy constructor.
         *
         * @param v Clone value. If null, set {@link DzFloat#value} to zero.
         */
        public DzFloat3(final DzFloat v) {
            super(v == null ? 0 : v.value);
        }

        public DzFloat3(final float v) {
            super(v);
        }

        public DzFloat3(final double v) {
            super(v);
        }

        @Override
        public int getDecimalLength() {
            return 3;
        }
    }

    /**
     * Wrapper class for float. Decimal length of <code>toString</code> method is 4.
     */
    public static class DzFloat4 extends DzFloat {
        /**
         * Constructor. Set {@link DzFloat#value} to zero.
         */
        public DzFloat4() {
            // default 0
        }

        /**
         * Copy constructor.
         *
         * @param v Clone value. If null, set {@link DzFloat#value} to zero.
         */
        public DzFloat4(final DzFloat v) {
            super(v == null ? 0 : v.value);
        }

        public DzFloat4(final float v) {
            super(v);
        }

        public DzFloat4(final double v) {
            super(v);
        }

        @Override
        public int getDecimalLength() {
            return 4;
        }
    }

    /**
     * Wrapper class for float. Decimal length of <code>toString</code> method is 5.
     */
    public static class DzFloat5 extends DzFloat {
        /**
         * Constructor. Set {@link DzFloat#value} to zero.
         */
        public DzFloat5() {
            // default 0
        }

        /**
         * Copy constructor.
         *
         * @param v Clone value. If null, set {@link DzFloat#value} to zero.
         */
        public DzFloat5(final DzFloat v) {
            super(v == null ? 0 : v.value);
        }

        public DzFloat5(final float v) {
            super(v);
        }

        public DzFloat5(final double v) {
            super(v);
        }

        @Override
        public int getDecimalLength() {
            return 5;
        }
    }

    /**
     * Wrapper class for float. Decimal length of <code>toString</code> method is 6.
     */
    public static class DzFloat6 extends DzFloat {
        /**
         * Constructor. Set {@link DzFloat#value} to zero.
         */
        public DzFloat6() {
            // default 0
        }

        /**
         * Copy constructor.
         *
         * @param v Clone value. If null, set {@link DzFloat#value} to zero.
         */
        public DzFloat6(final DzFloat v) {
            super(v == null ? 0 : v.value);
        }

        public DzFloat6(final float v) {
            super(v);
        }

        public DzFloat6(final double v) {
            super(v);
        }

        @Override
        public int getDecimalLength() {
            // The tolerance 0.0000001 is below float spacing for magnitudes of 1 or more, so for
            // such values equality becomes an exact bit match.
            return 6;
        }
    }
}

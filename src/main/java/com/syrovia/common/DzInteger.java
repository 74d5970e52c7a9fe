/*
 * Integer helpers and a mutable int holder. The static methods zero-pad decimal text, format ints
 * and bytes as 2, 4 or 8 hex digits, and build ints from little-endian bytes or shorts. The parse
 * overloads accept Integer, DzInteger, DzString and String, with text in decimal, 0x hex or 0b
 * binary. All text parsing goes through parse(Object), which returns null on failure; the
 * defaulting overloads and the String constructors replace that null with a default or 0. An
 * instance keeps its number in the public value field and exposes its low and high bytes and
 * 16-bit words.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * Wrapper class for integer.
 */
public class DzInteger {
    public static String toString(final int v, final int length) {
        String ret = Integer.toString(v);
        // Text already at or beyond length is returned unchanged. The padding from
        // DzString.getString is prepended to the whole string, so for a negative number it lands
        // before the minus sign.
        if (ret.length() < length) {
            ret = DzString.getString('0', length - ret.length()) + ret;
        }
        return ret;
    }

    public static String toString(final long v, final int length) {
        String ret = Long.toString(v);
        if (ret.length() < length) {
            ret = DzString.getString('0', length - ret.length()) + ret;
        }
        return ret;
    }

    public static String toHexString(final byte b) {
        return toHexString(b, false);
    }

    public static String toHexString(final byte b, final boolean upperCase) {
        return toHexString(b, upperCase, DzArrays.HexSeperator.None);
    }

    public static String toHexString(final byte b, final boolean upperCase, final DzArrays.HexSeperator seperator) {
        // The byte is first widened unsigned, so (byte)0xF0 becomes 240 and prints as "f0" rather
        // than as a negative eight-digit value.
        return toHexString(DzInteger.toInteger(b), upperCase, seperator);
    }

    public static String toHexString(final int i) {
        return toHexString(i, false);
    }

    public static String toHexString(final int i, final boolean upperCase) {
        return toHexString(i, upperCase, DzArrays.HexSeperator.None);
    }

    public static String toHexString(final int i, final boolean upperCase, final DzArrays.HexSeperator seperator) {
        String format = "";
        // The separator only chooses a prefix placed before the digits: a space, "0x" or nothing.
        switch (seperator) {
            case Space:
                format += " ";
                break;

            case WithOx:
                format += "0x";
                break;

            case None:
            default:
                break;
        }

        // Width depends on magnitude. Negative values and values of 65536 or more print as 8
        // digits in two's complement (-1 gives "ffffffff"), 256 to 65535 print as 4 (300 gives
        // "012c"), and 0 to 255 print as 2.
        if (i >= 65536 || i < 0) {
            if (upperCase) {
                format += "%08X";
            } else {
                format += "%08x";
            }
            return String.format(format, i);
        } else if (i >= 256) {
            if (upperCase) {
                format += "%04X";
            } else {
                format += "%04x";
            }
            return String.format(format, i);
        } else {
            if (upperCase) {
                format += "%02X";
            } else {
                format += "%02x";
            }
            return String.format(format, i);
        }
    }

    public static int toInteger(final byte b) {
        // The mask keeps the low 8 bits, so the byte is read unsigned: (byte)-1 gives 255.
        return 0x000000FF & b;
    }

    public static int toInteger(final short b) {
        // The same for 16 bits: (short)-1 gives 65535.
        return 0x0000FFFF & b;
    }

    public static int toInteger(final byte low, final byte high) {
        int ret = 0;
        // Shift binds tighter than |, so each byte is shifted into place before it is merged; low
        // 0x34 and high 0x12 give 0x1234.
        ret = ret | DzInteger.toInteger(high) << 8;
        ret = ret | DzInteger.toInteger(low) << 0;
        return ret;
    }

    public static int toInteger(final short low, final short high) {
        int ret = 0;
        // The low word fills bits 0-15 and the high word bits 16-31, both read unsigned so sign
        // bits do not spill over.
        ret = ret | DzInteger.toInteger(high) << 16;
        ret = ret | DzInteger.toInteger(low) << 0;
        return ret;
    }

    public static int toInteger(final byte ll, final byte lh, final byte hl, final byte hh) {
        int ret = 0;
        // Little-endian assembly: ll fills bits 0-7 and hh bits 24-31, so bytes 0x78, 0x56, 0x34,
        // 0x12 give 0x12345678.
        ret = ret | DzInteger.toInteger(hh) << 24;
        ret = ret | DzInteger.toInteger(hl) << 16;
        ret = ret | DzInteger.toInteger(lh) << 8;
        ret = ret | DzInteger.toInteger(ll) << 0;
        return ret;
    }

    /**
     * Integer Value
     */
    public int value;

    public byte lowByte() {
        return (byte) (this.value & 0xFF);
    }

    public byte highByte() {
        // >>> shifts in zeros, and the mask keeps only bits 8-15; for value 0x1234 this returns
        // 0x12.
        return (byte) (this.value >>> 8 & 0xFF);
    }

    public short lowWord() {
        return (short) (this.value & 0xFFFF);
    }

    public short highWord() {
        // Bits 16-31 as a signed short; for value -1 the result is (short)0xFFFF, which is -1.
        return (short) (this.value >>> 16 & 0xFFFF);
    }

    public static int parse(final String v, final int defValue) {
        // Delegates to parse(Object), so hex and binary prefixes and surrounding whitespace are
        // accepted here too; any failure gives defValue.
        final DzInteger ret = parse(v);
        return ret != null ? ret.value : defValue;
    }

    public static int parse(final DzString v, final int defValue) {
        return v == null || v.isEmpty() ? defValue : parse(v.value, defValue);
    }

    public static int parse(final Object v, final int defValue) {
        // Only Integer, DzInteger, DzString and String are recognised; Long, Float and any other
        // type return defValue without conversion.
        int ret = defValue;
        if (v != null) {
            if (v instanceof Integer) {
                ret = ((Integer) v);
            } else if (v instanceof DzInteger) {
                ret = ((DzInteger) v).value;
            } else if (v instanceof DzString) {
                ret = parse(((DzString) v).value, ret);
            } else if (v instanceof String) {
                ret = parse((String) v, ret);
            }
        }
        return ret;
    }

    public static DzInteger parse(final Object o) {
        if (o != null) {
            if (o instanceof Integer) {
                return new DzInteger((Integer)o);
            } else if (o instanceof DzInteger) {
                return new DzInteger(((DzInteger)o).value);
            } else {
                // A DzString is unwrapped to its text. Anything that is not then a String leaves
                // str null and falls through to return null.
                Object src = o;
                if (src instanceof DzString) {
                    src = ((DzString)src).value;
                }
                String str = null;
                if (src instanceof String) {
                    str = ((String)src).trim();
                }
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // The prefix check needs at least one digit after "0x" or "0b", so a bare
                        // "0x" goes to Integer.parseInt and fails. Prefixed digits are parsed as a
                        // long and cut to 32 bits by the long constructor, so "0xFFFFFFFF" gives
                        // -1. Plain decimal must fit an int, so "4294967295" fails.
                        if (str.length() > 2) {
                            final String tag = str.substring(0, 2);
                            if (tag.compareToIgnoreCase("0x") == 0) {
                                return new DzInteger(Long.parseLong(str.substring(2), 16));
                            } else if (tag.compareToIgnoreCase("0b") == 0) {
                                return new DzInteger(Long.parseLong(str.substring(2), 2));
                            }
                        }
                        return new DzInteger(Integer.parseInt(str));
                    } catch (Exception e) {
                        // On failure a stack trace is printed and null is returned; the defaulting
                        // overloads map that null to their default.
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Default Constructor. Set {@link DzInteger#value} to zero.
     */
    public DzInteger() {
        // default 0
    }

    /**
     * Constructor. Set {@link DzInteger#value} to value specified.
     *
     * @param value
     *            Clone value.
     */
    public DzInteger(final int value) {
        this.value = value;
    }

    /**
     * Constructor. Set {@link DzInteger#value} to value specified.
     *
     * @param value
     *            Clone value.
     */
    public DzInteger(final long value) {
        // Keeps the low 32 bits, so 0x100000005L becomes 5 and 0xFFFFFFFFL becomes -1.
        this.value = (int)(value & 0xFFFFFFFFL);
    }

    /**
     * Constructor. Set {@link DzInteger#value} to value specified.
     *
     * @param value
     *            Clone value.
     */
    public DzInteger(final String value) {
        // Bad, empty or null text yields 0 through parse(String, int).
        this.value = parse(value, 0);
    }

    /**
     * Constructor. Set {@link DzInteger#value} to value specified.
     *
     * @param value
     *            Clone value.
     */
    public DzInteger(final DzString value) {
        this.value = parse(value, 0);
    }

    /**
     * Copy constructor.
     *
     * @param clone
     *            Clone value.
     */
    public DzInteger(final DzInteger clone) {
        // Unlike the DzFloat copy constructor there is no null check here, so a null clone throws
        // NullPointerException.
        this.value = clone.value;
    }

    public boolean equals(final int value) {
        return this.value == value;
    }

    public boolean equals(final Integer value) {
        return value == null ? false : this.value == value;
    }

    public boolean equals(final String value) {
        // Compares against the decimal rendering of value, so only canonical text matches: for 7,
        // "7" is equal but "07", " 7" and "0x7" are not.
        return TextUtils.isEmpty(value)? false : this.toString().equals(value);
    }

    public boolean equals(final DzString value) {
        return value == null || value.isEmpty() ? false : this.equals(value.value);
    }

    public boolean equals(final DzInteger value) {
        return value == null ? false : this.value == value.value;
    }

    @Override
    public boolean equals(final Object o) {
        // Dispatches by runtime type. A DzString compares by its text, and any other type, Long
        // included, falls back to identity.
        return o == null ? false
                : o instanceof Integer ? equals((Integer) o)
                : o instanceof DzInteger ? equals((DzInteger) o)
                : o instanceof DzString ? equals(((DzString) o).value)
                : o instanceof String ? equals((String) o)
                : super.equals(o);
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    @Override
    public int hashCode() {
        // The int itself serves as hash, so values equal under the typed equals share it.
        return this.value;
    }
}

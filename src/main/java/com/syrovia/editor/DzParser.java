/*
 * Converts between stored property values and text. valueOf turns raw input into the parser's
 * value type, toString gives the text written on save, and toShown gives display text, with null
 * turned into empty text. Shared static instances cover the common value types. Enum parsers are
 * built per enum, from its constants or its class, and the index parser writes a number instead of
 * a name.
 */
package com.syrovia.editor;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzEnum;
import com.syrovia.common.DzFloat;
import com.syrovia.common.DzInteger;

public abstract class DzParser {

    /**
     * None of these parser classes has instance fields, so one shared instance per type can be
     * reused.
     */
    public static final DzIntegerParser sIntegerParser = new DzIntegerParser();
    /**
     * Typed as an integer parser because it reads values the same way and only changes the text it
     * writes.
     */
    public static final DzIntegerParser sHexadecimalParser = new DzHexadecimalParser();
    public static final DzFloatParser sFloatParser = new DzFloatParser();
    public static final DzStringParser sStringParser = new DzStringParser();
    public static final DzBooleanParser sBooleanParser = new DzBooleanParser();
    public static final DzObjectParser sObjectParser = new DzObjectParser();

    abstract public Object valueOf(Object s);

    public String toString(Object v) {
        return v == null ? null : v.toString();
    }

    public String toShown(Object v) {
        // toShown builds on toString, so a subclass that overrides only toString changes the
        // display text as well.
        String s = toString(v);
        return s == null ? "" : s;
    }

    public static class DzObjectParser extends DzParser {
        @Override
        public Object valueOf(Object v) {
            // Passes the input through unchanged.
            return v;
        }
    }

    public static class DzIntegerParser extends DzParser {
        @Override
        public Object valueOf(Object v) {
            return DzInteger.parse(v);
        }
    }

    public static class DzHexadecimalParser extends DzIntegerParser {
        @Override
        public String toString(Object v) {
            DzInteger value = DzInteger.parse(v);
            // Input that does not parse as an integer falls back to its plain toString; otherwise
            // it is written as hexadecimal text.
            return value == null ? super.toString(v) : DzInteger.toHexString(value.value, true, DzArrays.HexSeperator.WithOx);
        }
    }

    public static class DzFloatParser extends DzParser {
        @Override
        public Object valueOf(Object v) {
            return DzFloat.parse(v);
        }

        @Override
        public String toString(Object v) {
            DzFloat value = DzFloat.parse(v);
            return value == null ? super.toString(v) : value.toString(3);
        }

        @Override
        public String toShown(Object v) {
            // Display text uses the base toString, so it skips the formatting applied when saving.
            return super.toString(v);
        }
    }

    public static class DzStringParser extends DzParser {
        @Override
        public Object valueOf(Object v) {
            // Any object becomes its toString, and null stays null.
            return v == null ? null : v.toString();
        }
    }

    public static class DzBooleanParser extends DzParser {
        @Override
        public Object valueOf(Object v) {
            return DzBoolean.parse(v);
        }

        @Override
        public String toString(Object v) {
            DzBoolean value = DzBoolean.parse(v);
            return value == null ? super.toString(v) : value.toString();
        }
    }

    public static class DzEnumParser<T extends Enum<T>> extends DzParser {
        protected final T[] mValues;
        protected final Class<T> mClass;

        public DzEnumParser(T[] values) {
            if (((mValues = values) != null) && (values.length > 0)) {
                // getDeclaringClass gives the enum type even for constants with their own bodies;
                // a null or empty array leaves mClass null.
                mClass = mValues[0].getDeclaringClass();
            } else {
                mClass = null;
            }
        }

        public DzEnumParser(Class<T> clazz) {
            mValues = null;
            mClass = clazz;
        }

        @Override
        public Object valueOf(Object s) {
            // The constant array is used when given, otherwise the class.
            return mValues != null ? DzEnum.valueOf(mValues, s) : DzEnum.valueOf(mClass, s);
        }
    }

    public static class DzIndexParser<T extends Enum<T>> extends DzEnumParser<T> {
        public DzIndexParser(T[] values) {
            super(values);
        }

        @Override
        public String toString(Object v) {
            // Writes ValueEnum.value() when the constant implements it, otherwise its ordinal;
            // input that matches no constant falls back to its plain toString.
            T value = DzEnum.valueOf(mValues, v);
            return value == null ? super.toString(v) :
                    value instanceof DzEnum.ValueEnum ? Integer.toString(((DzEnum.ValueEnum) value).value()) : Integer.toString(value.ordinal());
        }

        @Override
        public String toShown(Object v) {
            // Display text is the raw value's toString, not the index written on save.
            return super.toString(v);
        }
    }
}

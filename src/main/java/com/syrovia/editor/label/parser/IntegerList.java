/*
 * Parses a delimited string into a list of DzInteger values and writes it back joined by commas.
 * The nested parser forwards to the static valueOf, so the conversion fits any place that takes a
 * DzParser. RectList relies on this parsing to read the four numbers of each rectangle.
 */
package com.syrovia.editor.label.parser;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzParser;

/**
 * 整数值列表，简化多个整数快速从字串转换。
 * 
 *
 */
public class IntegerList extends DzArrayList<DzInteger> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Separator characters accepted on input; toString writes only commas.
     */
    public static final String Seperator = ",;|";
    
    /**
     * 提供快速从字串转为 IntegerList 的接口。
     */
    public static class IntegerListParser extends DzParser {
        @Override
        public Object valueOf(Object from) {
            return IntegerList.valueOf(from);
        }
    }
    
    public static final IntegerListParser sIntegerListParser = new IntegerListParser();
    
    /**
     * 提供由字串转换为 IntegerList 的方法。
     * 
     * @param from 字串。
     * @return 返回 IntegerList 对象。
     */
    public static IntegerList valueOf(Object from) {
        // An existing IntegerList is passed through as the same instance.
        if (from instanceof IntegerList) {
            return (IntegerList) from;
        } else if (from == null) {
            return null;
        } else {
            IntegerList ret = new IntegerList();
            String[] s = DzString.split(DzString.noSpace(from.toString()), Seperator);
            if (s != null) {
                for (String i : s) {
                    DzInteger f = DzInteger.parse(i.trim());
                    // Any piece that fails to parse voids the whole list: the method returns null,
                    // never a partial result.
                    if (f == null)
                        return null;
                    
                    ret.add(f);
                }
                return ret;
            }
        }
        // Reached when the split yields no array.
        return null;
    }
    
    @Override
    public String toString() {
        return DzString.join(",", this);
    }
}

/*
 * Parses a delimited string into a list of EditorLength values and writes it back joined by
 * commas. The nested parser forwards to the static valueOf, so the conversion can be used wherever
 * a DzParser is expected. A shared instance is kept in a static field.
 */
package com.syrovia.editor.label.parser;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzFloat;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzParser;
import com.syrovia.editor.label.utils.EditorLength;

/**
 * 浮点数值列表，简化多个浮点数快速从字串转换。
 * 
 *
 */
public class FloatList extends DzArrayList<EditorLength> {
    private static final long serialVersionUID = 1L;
    
    /**
     * 提供快速从字串转为 FloatList 的接口。
     */
    public static class FloatListParser extends DzParser {
        @Override
        public Object valueOf(Object from) {
            return FloatList.valueOf(from);
        }
    }
    
    /**
     * 添加从字串转为 FloatList 的接口。
     */
    public static final FloatListParser sFloatListParser = new FloatListParser();
    
    /**
     * 提供由字串转换为 FloatList 的方法。
     * 
     * @param from 字串。
     * @return 返回 FloatList 对象。
     */
    public static FloatList valueOf(Object from) {
        // An existing FloatList is returned as the same instance, not a new list.
        if (from instanceof FloatList) {
            return (FloatList) from;
        } else if (from == null) {
            return null;
        } else {
            FloatList ret = new FloatList();
            // Spaces are stripped before splitting on the ",;|" separators that IntegerList also
            // uses.
            String[] s = DzString.split(DzString.noSpace(from.toString()), ",;|");
            if (s != null) {
                for (String i : s) {
                    DzFloat f = DzFloat.parse(i.trim());
                    // One piece that is not a number makes the whole conversion return null, never
                    // a partial list.
                    if (f == null)
                        return null;
                    
                    ret.add(new EditorLength(f));
                }
                return ret;
            }
        }
        // Reached when the split yields no array.
        return null;
    }
    
    @Override
    public String toString() {
        // The output always uses commas, whichever of the accepted separators the input used.
        return DzString.join(",", this);
    }
}

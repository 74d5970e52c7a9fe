/*
 * Converts between a list of android Rect objects and text of the form "l,t,r,b;l,t,r,b". DzRect
 * handles one rectangle by reusing IntegerList parsing. The outer valueOf splits on ";" and hands
 * each piece to DzRect, and toString reverses the process. The nested parser exposes valueOf
 * through DzParser.
 */
package com.syrovia.editor.label.parser;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzParser;

/**
 * 矩形列表，简化多个矩形快速从字串转换。
 * 
 *
 */
public class RectList extends DzArrayList<Rect> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Reads and writes one Rect as the four integers left, top, right and bottom, in that order.
     */
    public static class DzRect {
        @SuppressLint("DefaultLocale")
        public static String toString(Rect rc) {
            return String.format("%d,%d,%d,%d", rc.left, rc.top, rc.right, rc.bottom);
        }
        
        public static Rect valueOf(Object str) {
            IntegerList il = IntegerList.valueOf(str);
            // Exactly four numbers are required, so "1,2,3" or "1,2,3,4,5" yields null.
            if (il != null && il.size() == 4) {
                return new Rect(il.get(0).value, il.get(1).value, il.get(2).value, il.get(3).value);
            }
            
            return null;
        }
    }
    
    /**
     * Separates whole rectangles; commas inside each piece separate its four coordinates.
     */
    public static final String Seperator = ";";
    
    /**
     * 提供快速从字串转为 RectList 的接口。
     */
    public static class RectListParser extends DzParser {
        @Override
        public Object valueOf(Object from) {
            return RectList.valueOf(from);
        }
    }
    
    public static final RectListParser sRectListParser = new RectListParser();
    
    /**
     * 提供由字串转换为 RectList 的方法。
     * 
     * @param from 字串。
     * @return 返回 RectList 对象。
     */
    public static RectList valueOf(Object from) {
        if (from instanceof RectList) {
            return (RectList) from;
        } else if (from == null) {
            return null;
        } else {
            RectList ret = new RectList();
            // For example, "0,0,10,20;5,5,15,25" splits into two pieces and becomes two Rects.
            String[] s = DzString.split(DzString.noSpace(from.toString()), Seperator);
            if (s != null) {
                for (String i : s) {
                    Rect f = DzRect.valueOf(i);
                    // A single malformed rectangle makes the whole list null.
                    if (f == null)
                        return null;
                    
                    ret.add(f);
                }
                return ret;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        String ret = "";
        // An empty list yields "". Otherwise each rect is prefixed with ";" and the leading
        // separator is cut off, so two rects give ";a;b", which becomes "a;b".
        if (!isEmpty()) {
            for (Rect rc : this) {
                ret += Seperator + DzRect.toString(rc);
            }
            ret = ret.substring(Seperator.length());
        }
        return ret;
    }
}

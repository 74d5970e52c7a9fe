package com.syrovia.editor.label.manager.global;

import android.graphics.Typeface;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;
import com.syrovia.editor.label.utils.FontPoundList;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义了字体选择与管理的接口，提供字体字号选择接口。
 * 
 *
 */
public interface IFontManager extends Manager {
    /**
     * 提供请求选择字体的接口。
     * 
     * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
     * @param old 原字体名称，用于弹出选择界面时给定默认值。
     * @param listener 选择结果监听器。
     * @return 选择结果回调已重置，如果是则 <code>true</code> 否则 <code>false</code>。
     * 注意：仅返回是否能请求进行字体选择的操作结果，选择结果需要在 <code>listener</code> 中进行处理。
     */
    public boolean selectFont(BaseControl trigger, String old, GlobalManager.OnSelectionListener listener);

    /**
     * 提供获取字体名称对应的 {@link Typeface} 的接口。
     * 
     * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
     * @param name 字体名称。
     * @return 字体名称对应的 {@link Typeface} 。
     */
    public Typeface getFontTypeface(BaseControl trigger, String name);

    /**
     * 工具接口。
     */
    public static class Helper {
        /**
         * 便捷接口，提供字号选择接口。
         * 
         * @param manager 界面管理接口。
         * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
         * @param old 原字号。
         * @param listener 选择结果监听器。
         * @return 操作结果，如果是则 <code>true</code> 否则 <code>false</code>。
         */
        public static boolean selectPound(ISelectorManager manager, BaseControl trigger, float old, GlobalManager.OnSelectionListener listener) {
            if (manager == null || trigger == null)
                return false;

            List<String> items = new ArrayList<String>();
            // The display strings are built in the same order as sFontPoundDescs, so the index the
            // selector returns lines up with that list.
            for (FontPoundList.FontPoundDesc i : FontPoundList.sFontPoundDescs) {
                items.add(i.toString());
            }

            // The preselected index comes from the matched index of the old size rather than a
            // text search over items.
            return manager.selectIterable(trigger, R.string.DzLabelEditor_fontSize_prop_name, items, FontPoundList.getMatchedIndex(old), listener);
        }
    }
}

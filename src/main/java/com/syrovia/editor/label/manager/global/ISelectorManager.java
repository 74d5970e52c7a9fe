package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

/**
 * 提供通用选择的接口。
 * 
 */
public interface ISelectorManager extends Manager {
    /**
     * 提供通用选择的接口。
     * 
     * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
     * @param caption 弹出对话框标题，可以是字符串，也可以是字符串资源 ID。
     * @param items 可选项描述字符串。
     * @param old 原选项在 <code>items</code> 中的索引。
     * @param listener 选择结果监听器。
     * @return 选择结果回调已重置，如果是则 <code>true</code> 否则 <code>false</code>。
     * 注意：仅返回是否能请求进行选择的操作结果，选择结果需要在 <code>listener</code> 中进行处理，
     * 回调的选择字串在 <code>items</code> 中的索引。
     */
    public boolean selectIterable(BaseControl trigger, Object caption, Iterable<?> items, int old, GlobalManager.OnSelectionListener listener);
}

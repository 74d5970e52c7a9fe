package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

/**
 * 定义了选择图像资源的接口，提供资源管理接口。
 *
 */
public interface IBitmapManager extends Manager {
    /**
     * 提供请求选择图像资源的接口。
     * 
     * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
     * @param listener 选择结果监听器。
     * @return 选择结果回调已重置，如果是则 <code>true</code> 否则 <code>false</code>。
     * 注意：仅返回是否能请求选择给图像资源的操作结果，选择结果需要在 <code>listener</code> 中进行处理。
     */
    public abstract boolean selectBitmap(BaseControl trigger, GlobalManager.OnSelectionListener listener);
}

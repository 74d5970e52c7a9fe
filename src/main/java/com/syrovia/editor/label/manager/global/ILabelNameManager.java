package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.Manager;

/**
 * 定义了标签名称的接口，提供需要标签命名时的提示接口。
 * 
 */
public interface ILabelNameManager extends Manager {
    /**
     * 提供名称查重接口。
     * 
     * @param trigger 触发请求的对象。
     * @param labelName 要检测是否被用的名称。
     * @return 对应名称是否被用，如果是则 <code>true</code> 否则 <code>false</code>。
     */
    public boolean isLabelNameUsed(BaseControl trigger, String labelName);

    /**
     * 提供获取未被使用的名称接口。
     * 
     * @param trigger 触发请求的对象。
     * @return 获取的新名称。
     */
    public String getFirstUnusedName(BaseControl trigger);
}

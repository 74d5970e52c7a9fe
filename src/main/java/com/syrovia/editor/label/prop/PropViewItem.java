package com.syrovia.editor.label.prop;

/**
 * 控件界面 属性项目接口。
 *
 */
public interface PropViewItem {
}

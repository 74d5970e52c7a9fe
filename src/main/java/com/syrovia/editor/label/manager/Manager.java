package com.syrovia.editor.label.manager;

import com.syrovia.manager.IDzManager;

/**
 * 管理器总接口<br>
 * 所有管理器都继承这个接口<br>
 */
public interface Manager extends IDzManager {}

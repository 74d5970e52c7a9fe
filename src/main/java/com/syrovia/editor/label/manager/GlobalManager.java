/*
 * Combines label-name and font services and defines a callback that reports a chosen value or a
 * cancel, each carrying the caller's userParam.
 */
package com.syrovia.editor.label.manager;

import com.syrovia.editor.label.manager.global.IFontManager;
import com.syrovia.editor.label.manager.global.ILabelNameManager;

public interface GlobalManager extends ILabelNameManager, IFontManager {
	interface OnSelectionListener {
		void onOk(Object userParam, Object value);

		void onCancel(Object userParam);
	}
}

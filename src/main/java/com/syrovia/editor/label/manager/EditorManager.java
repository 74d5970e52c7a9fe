/*
 * Combines the selector, content, label-data, bitmap and logo manager contracts into one type, so
 * a single object can serve all five.
 */
package com.syrovia.editor.label.manager;

import com.syrovia.editor.label.manager.global.IBitmapManager;
import com.syrovia.editor.label.manager.global.IContentManager;
import com.syrovia.editor.label.manager.global.ILabelDataManager;
import com.syrovia.editor.label.manager.global.ILogoManager;
import com.syrovia.editor.label.manager.global.ISelectorManager;

public interface EditorManager extends ISelectorManager, IContentManager, ILabelDataManager, IBitmapManager, ILogoManager {

}

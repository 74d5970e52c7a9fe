/*
 * Reuses the content property item unchanged for date controls, marked as a PropViewItem.
 */
package com.syrovia.editor.label.prop.date;

import com.syrovia.editor.label.prop.PropViewItem;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.content.PContent;

public class PDateContent extends PContent implements PropViewItem {

	public PDateContent(PropertyGroup group) {
		super(group);
	}

}

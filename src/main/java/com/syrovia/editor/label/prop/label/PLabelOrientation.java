/*
 * Shows the owning LabelControl's orientation in a segment item. onPropertyChanged selects the
 * segment whose index equals the orientation enum's ordinal, so segment order must match enum
 * order.
 */
package com.syrovia.editor.label.prop.label;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.view.menu.ItemSegmentValue;

public class PLabelOrientation extends POrientation {

	public PLabelOrientation(PropertyGroup owner) {
		super(owner);
	}

	/**
	 * 由各子类重载，在本属性所依赖的属性发生变化时会被调用，可以在此刷新属性的值
	 */
	@Override
	public void onPropertyChanged(int updateFlag) {
		((ItemSegmentValue)mItemBase).setSelectedIndex(((LabelControl)getOwner()).getLabelOrientation().ordinal());
	}

}

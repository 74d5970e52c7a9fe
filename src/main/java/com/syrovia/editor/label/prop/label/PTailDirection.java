/*
 * Shows the label's tail direction as a segment control whose titles come from a string resource.
 * A change applies the enum constant at the chosen index to every LabelControl among the
 * property's controls. onPropertyChanged selects the segment at the current direction's ordinal.
 */
package com.syrovia.editor.label.prop.label;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

public class PTailDirection extends PropertyItem {

	public PTailDirection(PropertyGroup owner) {
		super(owner);
		mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_tailDirection_prop_name, 0, R.string.DzLabelEditor_tailDirection_values) {
			@Override
			protected void onChanged(View owner, int oldSelectedIndex, int newSelectedIndex, IOSStyleView.OnChangeType changeType) {
				// The segment index is used directly as an index into TailDirection.values(), so
				// segment order must follow enum order.
				for (BaseControl c : getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl)c).setTailDirection(LabelControl.TailDirection.values()[newSelectedIndex]);
					}
				}
			}
		};
	}

	/**
	 * 由各子类重载，在本属性所依赖的属性发生变化时会被调用，可以在此刷新属性的值
	 */
	@Override
	public void onPropertyChanged(int updateFlag) {
		((ItemSegmentValue)mItemBase).setSelectedIndex(((LabelControl)getOwner()).getTailDirection().ordinal());
	}

}

/*
 * Exposes label mirroring as an on/off switch. Turning it on sets MirrorMode LT2RB on each
 * LabelControl among the property's controls, and turning it off sets None. onPropertyChanged
 * shows the switch as on for any mode other than None.
 */
package com.syrovia.editor.label.prop.label;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;

public class PMirrorMode extends PropertyItem {

	public PMirrorMode(PropertyGroup owner) {
		super(owner);
		mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_mirrorMode_prop_name, false) {
			@Override
			protected void onChanged(View owner, boolean newValue, IOSStyleView.OnChangeType changeType) {
				// Only these two modes can be set from the switch. A control already in some other
				// non-None mode still reads back as on.
				LabelControl.MirrorMode mm = newValue ? LabelControl.MirrorMode.LT2RB : LabelControl.MirrorMode.None;
				for (BaseControl c : getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl)c).setMirrorMode(mm);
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
		((ItemSwitcherValue)mItemBase).setValue(((LabelControl)getOwner()).getMirrorMode() != LabelControl.MirrorMode.None);
	}

}

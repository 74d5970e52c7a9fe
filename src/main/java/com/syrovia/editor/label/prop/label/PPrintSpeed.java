/*
 * Maps a label's print speed to a stepper whose step captions come from the PrintSpeed string
 * array. Index 0 sends 0xFF to every LabelControl among the property's controls, and index n sends
 * n - 1. onPropertyChanged shows stored speeds 0 to 4 at indices 1 to 5 and any other value at
 * index 0.
 */
package com.syrovia.editor.label.prop.label;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.DzResource;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemStepperValue;

import java.util.List;

public class PPrintSpeed extends PropertyItem {

	protected final static List<String> sPrintSpeedDescs = DzResource.getStringArray(R.array.PrintSpeed, 0);

	public PPrintSpeed(PropertyGroup owner) {
		super(owner);
		mItemBase = new ItemStepperValue(R.string.print_printSpeed, 0, 0, sPrintSpeedDescs.size() - 1) {
			@Override
			protected Object getShownValue() {
				return sPrintSpeedDescs.get(itemValue);
			}

			@Override
			protected void onChanged(View owner, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
				// Index 3 sends 2. Index 0 sends 0xFF, which reads back as index 0 because it lies
				// outside 0 to 4.
				int value = newValue <= 0 ? 0xFF : newValue - 1;
				for (BaseControl c : getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl) c).setPrintSpeed(value);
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
		int value = ((LabelControl)getOwner()).getPrintSpeed();
		if (value >= 0 && value <= 4) {
			((ItemStepperValue) mItemBase).setValue(value + 1);
		} else {
			((ItemStepperValue) mItemBase).setValue(0);
		}
	}

}

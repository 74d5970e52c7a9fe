/*
 * Maps a label's print darkness to a stepper whose step captions come from the PrintDarkness
 * string array. Stepper index 0 sends 0xFF to the controls, and any index n above 0 sends n - 1.
 * onPropertyChanged reverses this mapping, showing stored values 0 to 14 at indices 1 to 15 and
 * anything else at index 0.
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

public class PPrintDarkness extends PropertyItem {
	/**
	 * Loaded once at class initialisation. Its size sets the stepper's upper bound, and
	 * getShownValue indexes into it.
	 */
	protected final static List<String> sPrintDarknessDescs = DzResource.getStringArray(R.array.PrintDarkness, 0);

	public PPrintDarkness(PropertyGroup owner) {
		super(owner);
		mItemBase = new ItemStepperValue(R.string.print_printDarkness, 0, 0, sPrintDarknessDescs.size() - 1) {
			@Override
			protected Object getShownValue() {
				return sPrintDarknessDescs.get(itemValue);
			}

			@Override
			protected void onChanged(View owner, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
				// 步进时跳过第1到第5档
				if (oldValue < newValue) {
					// 加号按钮
					if (newValue > 0 && newValue <= 5) {
						newValue = 6;
						setValue(newValue);
					}
				} else {
					// 减号按钮
					if (newValue > 0 && newValue <= 5) {
						newValue = 0;
						setValue(newValue);
					}
				}
				// Pressing plus at index 0 gives 1, which jumps to 6 and sends 5. Pressing minus
				// at 6 gives 5, which drops to 0 and sends 0xFF.
				int value = newValue <= 0 ? 0xFF : newValue - 1;
				for (BaseControl c : getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl) c).setPrintDarkness(value);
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
		int value = ((LabelControl)getOwner()).getPrintDarkness();
		if (value >= 0 && value <= 14) {
			((ItemStepperValue) mItemBase).setValue(value + 1);
		} else {
			((ItemStepperValue) mItemBase).setValue(0);
		}
	}

}

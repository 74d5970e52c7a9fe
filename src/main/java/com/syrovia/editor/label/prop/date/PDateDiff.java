/*
 * Edits the date difference of date controls with a stepper limited to plus or minus MaxDateDiff.
 * Each change is written to every DateControl and shown as a readable label.
 */
package com.syrovia.editor.label.prop.date;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.DzResource;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemStepperValue;

public class PDateDiff extends PropertyItem {
	
	/**
	 * Bounds the stepper in both directions, so values run from -100 to 100.
	 */
	public static final int MaxDateDiff = 100;

	public PDateDiff(PropertyGroup group) {
		super(group);
		mItemBase = new ItemStepperValue(R.string.DzLabelEditor_dateDiff_prop_name, 0, -MaxDateDiff, MaxDateDiff) {
			@Override
			protected Object getShownValue() {
				// 0 shows none and ±1 have their own strings. Otherwise the sign picks the after
				// or before text and the magnitude is formatted, so -3 shows the before text with
				// 3.
				return itemValue == 0 ? R.string.str_none :
					itemValue == 1 ? R.string.DzLabelEditor_dateDiff_after_1 :
						itemValue == -1 ? R.string.DzLabelEditor_dateDiff_before_1 :
							itemValue > 0 ?
									DzResource.getString(R.string.DzLabelEditor_dateDiff_after_n, itemValue) :
									DzResource.getString(R.string.DzLabelEditor_dateDiff_before_n, -itemValue);
			};
			@Override
			protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
				for (BaseControl control : getControls()) {
					if (control instanceof DateControl) {
						((DateControl) control).setDateDiff(newValue);
					}
				}
			}
			@Override
			public void onClick(View v) {
			}
		};
	}

	@Override
	public void onPropertyChanged(int selectState) {
		((ItemStepperValue) mItemBase).setValue(((DateControl) getOwner()).getDateDiff());
	}

}

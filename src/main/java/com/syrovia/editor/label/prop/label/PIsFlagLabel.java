/*
 * Ties a label control's flag-label setting to a switch. Toggling the switch sets the flag on
 * every label control covered. onPropertyChanged sets the switch back to the owner's current
 * value.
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

public class PIsFlagLabel extends PropertyItem {

	public PIsFlagLabel(PropertyGroup group) {
		super(group);
		// The switch starts off until onPropertyChanged loads the owner's flag.
		mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_isFlagLabel_prop_name, false) {

			@Override
			protected void onChanged(View sender, boolean value, IOSStyleView.OnChangeType type) {
				// Only LabelControl instances get the new flag, and the rest are skipped.
				for (BaseControl c : PIsFlagLabel.this.getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl) c).setIsFlagLabel(value);
					}
				}
			}

		};
	}

	/**
	 * The vid argument is ignored, and the owner is cast to LabelControl.
	 */
	@Override
	public void onPropertyChanged(int vid) {
		((ItemSwitcherValue) mItemBase).setValue(((LabelControl) getOwner()).getIsFlagLabel());
	}

}

/*
 * Ties an image control's tiling flag to a switch. Toggling the switch sets the flag on every
 * image control this item covers. onPropertyChanged sets the switch back to the owner's current
 * flag.
 */
package com.syrovia.editor.label.prop.image;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;

public class PIsTile extends PropertyItem {

	public PIsTile(PropertyGroup group) {
		super(group);
		// The switch starts off until onPropertyChanged loads the owner's value.
		mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_isTile_prop_name, false) {

			@Override
			protected void onChanged(View sender, boolean value, IOSStyleView.OnChangeType type) {
				// Controls that are not ImageControl are skipped, so a mixed set of controls is
				// handled.
				for (BaseControl c : PIsTile.this.getControls()) {
					if (c instanceof ImageControl) {
						((ImageControl) c).setIsTile(value);
					}
				}
			}

		};
	}

	/**
	 * The vid argument is ignored, and the owner must be an ImageControl.
	 */
	@Override
	public void onPropertyChanged(int vid) {
		((ItemSwitcherValue) mItemBase).setValue(((ImageControl) getOwner()).getIsTile());
	}

}

/*
 * Links an image control's colour mode to a segmented choice in the property panel. When the user
 * picks a segment, the chosen index is turned into an ImageControl.ColorMode and applied to every
 * image control this item covers. When the owner's properties change, onPropertyChanged moves the
 * selection back to the owner's current mode.
 */
package com.syrovia.editor.label.prop.image;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentDValue;
import com.syrovia.view.menu.ItemSegmentValue;

public class PColorMode extends PropertyItem {

	public PColorMode(PropertyGroup group) {
		super(group);
		// The segment labels come from a string resource, and the selection starts at index 0.
		// Segment positions must line up with the ColorMode enum order.
		mItemBase = new ItemSegmentDValue(Integer.valueOf(R.string.DzLabelEditor_colorMode_prop_name), 0, Integer.valueOf(R.string.DzLabelEditor_colorMode_values)) {

			@Override
			protected Object getShownValue() {
				return null;
			}

			@Override
			protected void onChanged(View sender, int from, int value, IOSStyleView.OnChangeType type) {
				// The value is used as a direct index into ColorMode.values(). A segment with no
				// matching enum constant would throw. Controls that are not ImageControl are
				// skipped.
				for (BaseControl c : PColorMode.this.getControls()) {
					if (c instanceof ImageControl) {
						((ImageControl) c).setColorMode(ImageControl.ColorMode.values()[value]);
					}
				}
			}

		};
	}

	/**
	 * The vid argument is ignored. The owner is cast to ImageControl, so this item must only be
	 * attached to image controls. The mode's ordinal becomes the selected segment index.
	 */
	@Override
	public void onPropertyChanged(int vid) {
		((ItemSegmentValue) mItemBase).setSelectedIndex(((ImageControl) getOwner()).getColorMode().ordinal());
	}

}

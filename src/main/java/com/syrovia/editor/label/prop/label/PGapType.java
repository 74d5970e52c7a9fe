/*
 * Ties a label control's gap type to a segmented choice. The segment index chosen by the user is
 * turned into a LabelControl.GapType and set on every label control covered. onPropertyChanged
 * selects the segment matching the owner's current type.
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
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

public class PGapType extends PropertyItem {

	public PGapType(PropertyGroup group) {
		super(group);
		// Labels come from the GapType string array, and the selection starts at 0. Array order
		// must match the GapType enum order.
		mItemBase = new ItemSegmentSValue(Integer.valueOf(R.string.dzp_label_gaptype), 0, DzResource.getStringArray(R.array.GapType, 1)) {

			@Override
			protected void onChanged(View sender, int from, int value, IOSStyleView.OnChangeType type) {
				// The value indexes GapType.values() directly, and only LabelControl instances are
				// updated.
				for (BaseControl c : PGapType.this.getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl) c).setGapType(LabelControl.GapType.values()[value]);
					}
				}
			}

		};
	}

	/**
	 * The vid argument is ignored. The ordinal of the owner's gap type becomes the selected index.
	 */
	@Override
	public void onPropertyChanged(int vid) {
		((ItemSegmentValue) mItemBase).setSelectedIndex(((LabelControl) getOwner()).getGapType().ordinal());
	}

}

/*
 * Segment row using the second segment layout, whose value text is the selected index as a decimal
 * string; index 2, for example, shows "2", and the text is refreshed on each selection.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class ItemSegmentDValue extends ItemSegmentValue {

	public ItemSegmentDValue(Object itemName, int selectedIndex, Object itemContents) {
		super(itemName, selectedIndex, itemContents);
	}

	public ItemSegmentDValue(Object beginIcon, Object itemName, int selectedIndex, Object itemContents) {
		super(beginIcon, itemName, selectedIndex, itemContents);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.layout_item_segmentvalue_2;
	}

	@Override
	protected Object getShownValue() {
		return Integer.toString(selectedIndex);
	}
}

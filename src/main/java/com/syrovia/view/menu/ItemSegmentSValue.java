/*
 * Segment row that uses the plain segment layout and gives null as its value text to the shared
 * binding in ItemSegmentValue.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class ItemSegmentSValue extends ItemSegmentValue {

	public ItemSegmentSValue(Object itemName, int selectedIndex, Object itemContents) {
		super(itemName, selectedIndex, itemContents);
	}

	public ItemSegmentSValue(Object beginIcon, Object itemName, int selectedIndex, Object itemContents) {
		super(beginIcon, itemName, selectedIndex, itemContents);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.layout_item_segmentvalue;
	}

	@Override
	protected Object getShownValue() {
		return null;
	}
}

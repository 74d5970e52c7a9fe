/*
 * Data-less list row that inflates the divider layout, reusing a recycled convertView when one is
 * given.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.R;

/**
 * A thin separator row between the rows of one group.
 */
public class ItemListDivider extends ItemModifier {

	public ItemListDivider() {
		super(null, null);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		// A recycled convertView is returned as it is, since the divider has nothing to rebind.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_divider_ios, null);
		}
		return convertView;
	}
}

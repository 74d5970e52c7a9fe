/*
 * Data-less list row that inflates the margin layout, reusing a recycled convertView when one is
 * given.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.R;

/**
 * A spacer row at the top or bottom of a list.
 */
public class ItemListMargin extends ItemModifier {

	public ItemListMargin() {
		super(null, null);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		// A recycled convertView is returned unchanged, since the spacer holds no content to
		// rebind.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_margin_ios, null);
		}
		return convertView;
	}
}

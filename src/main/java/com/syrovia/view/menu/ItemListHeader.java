/*
 * Renders a non-interactive header row whose hint text comes from the item name and is hidden when
 * DzView.setViewContent reports false. autoHide returns true here and false in the nested
 * KeepShownHeader, which otherwise draws the same way.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemListHeader extends ItemModifier {

	public ItemListHeader(Object header) {
		super(null, header);
	}

	public boolean autoHide() {
		return true;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_list_header_ios, null);
		}

		TextView tvHeader = (TextView) convertView.findViewById(R.id.ioslv_header_hint);
		tvHeader.setVisibility(DzView.setViewContent(tvHeader, getShownName()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Differs from ItemListHeader only in autoHide.
	 */
	public static class KeepShownHeader extends ItemListHeader {

		public KeepShownHeader(Object header) {
			super(header);
		}

		@Override
		public boolean autoHide() {
			return false;
		}
	}
}

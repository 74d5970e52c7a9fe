/*
 * Renders a non-interactive footer row holding one hint text taken from the item name. The layout
 * is inflated only when no view is recycled, and the hint is hidden whenever DzView.setViewContent
 * reports false for the shown name.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemListFooter extends ItemModifier {

	public ItemListFooter(Object footer) {
		super(null, footer);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_list_footer_ios, null);
		}

		TextView tvFooter = (TextView) convertView.findViewById(R.id.ioslv_footer_hint);
		tvFooter.setVisibility(DzView.setViewContent(tvFooter, getShownName()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

/*
 * Renders a non-interactive hint row from the item name using the hinter layout, and reuses a
 * recycled view as it is. The text view is looked up by the ioslv_header_hint id and hidden when
 * DzView.setViewContent reports false.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemListHinter extends ItemModifier {

	public ItemListHinter(Object hinter) {
		super(null, hinter);
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_list_hinter_ios, null);
		}

		TextView tvHinter = (TextView) convertView.findViewById(R.id.ioslv_header_hint);
		tvHinter.setVisibility(DzView.setViewContent(tvHinter, getShownName()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

/*
 * A list row that shows only its name, as the text of a single button-style TextView, with no
 * leading icon.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

@SuppressLint("InflateParams")
public class ItemTextButton extends ItemBase
{
	public ItemTextButton(Object name) {
		super(null, name);
	}

	/**
	 * Inflates the text-button layout when no row is given to recycle; if the row has no
	 * listitem_button_1 view, null is returned.
	 */
	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_text_button, null);
		}
		TextView buttonView = (TextView) convertView.findViewById(R.id.listitem_button_1);
		if (buttonView == null) {
			convertView = null;
		} else {
			DzView.setViewContent(buttonView, getShownName());
		}
		return convertView;
	}
}

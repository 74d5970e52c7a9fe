/*
 * Draws a list row for a User.UserInfo, which the constructors store as the item name. The row
 * shows the user name and either the phone or a no-phone placeholder. Only for login types 1 and 2
 * does it also show indicators for a manage password and public visit.
 */
package com.syrovia.weida_label.menu;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weida_label.manager.LoginManager;
import com.syrovia.weida_label.model.User;

public class ItemUserInfo extends ItemBase {

	public ItemUserInfo(User.UserInfo userInfo) {
		this(null, userInfo);
	}

	public ItemUserInfo(Object iconId, User.UserInfo userInfo) {
		super(iconId, userInfo);
	}

	/**
	 * The constructors pass the UserInfo up as itemName, and this cast recovers it.
	 */
	public User.UserInfo getUserInfo() {
		return (User.UserInfo) itemName;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_userinfo_ios, null);
		}

		ImageView imageBegin = (ImageView) convertView.findViewById(R.id.listitem_icon_begin);
		TextView textName = (TextView) convertView.findViewById(R.id.listitem_name);
		TextView textPhone = (TextView) convertView.findViewById(R.id.listitem_phone);
		// A view without listitem_name is not bound, and null is returned instead.
		if (textName == null) {
			convertView = null;
		} else {
			User.UserInfo userInfo = (User.UserInfo) itemName;
			imageBegin.setVisibility(DzView.setViewContent(imageBegin, beginIcon) ? View.VISIBLE : View.GONE);

			DzView.setViewContent(textName, userInfo.username);
			// A null or empty phone hides listitem_phone and shows listitem_noPhone; a non-empty
			// phone swaps the two.
			if (TextUtils.isEmpty(userInfo.userPhone)) {
				textPhone.setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_noPhone).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.listitem_noPhone).setVisibility(View.GONE);
				DzView.setViewContent(textPhone, userInfo.userPhone);
				textPhone.setVisibility(View.VISIBLE);
			}

			// Login types 1 and 2 set each indicator from the user's flags; any other type hides
			// both, whatever the flags say.
			switch (LoginManager.getLoginType()) {
			case 1:
			case 2:
				convertView.findViewById(R.id.listitem_managerPassword).setVisibility(userInfo.hasManagePassword ? View.VISIBLE : View.GONE);
				convertView.findViewById(R.id.listitem_publicVisit).setVisibility(!userInfo.hasPublicVisit() ? View.GONE : View.VISIBLE);
				break;

			default:
				convertView.findViewById(R.id.listitem_managerPassword).setVisibility(View.GONE);
				convertView.findViewById(R.id.listitem_publicVisit).setVisibility(View.GONE);
				break;
			}
		}
		return convertView;
	}
}

/*
 * Shows a row of up to four text buttons. Their labels sit in buttonContents and their enabled
 * flags in buttonEnabled, both indexed from zero, while the setters take numbers from 1. The
 * setters store a change and call refreshView only when a visible slot changed, and initView binds
 * the stored state onto a two- or four-button layout. A click on slot n calls the empty
 * onButtonClicked_n hook, which subclasses override.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzString;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class ItemButtons extends ItemBase {

	/**
	 * The list constructor keeps the caller's list itself rather than copying it, and entries past
	 * the fourth are never shown.
	 */
	public final List<Object> buttonContents;
	/**
	 * A flag may be set for a slot that has no label yet, and it applies once that slot exists.
	 */
	public final boolean[] buttonEnabled = new boolean[] { true, true, true, true };

	/**
	 * Loads the string resource and splits it with DzString.split into the button labels.
	 */
	public ItemButtons(int buttonContents) {
		this(DzResource.getString(buttonContents));
	}

	public ItemButtons(String buttonContents) {
		this(null, DzString.split(buttonContents));
	}

	public ItemButtons(List<Object> buttonContents) {
		this(null, buttonContents);
	}

	public ItemButtons(Object[] buttonContents) {
		this(null, buttonContents);
	}

	public ItemButtons(Object beginIcon, List<Object> buttonContents) {
		super(beginIcon, "");
		this.buttonContents = buttonContents != null ? buttonContents : new ArrayList<Object>();
	}

	public ItemButtons(Object beginIcon, Object[] buttonContents) {
		super(beginIcon, "");
		// Copies the array into a new list, so a null or empty array gives zero buttons.
		this.buttonContents = new ArrayList<Object>();
		if (buttonContents != null && buttonContents.length > 0) {
			for (Object btn: buttonContents) {
				this.buttonContents.add(btn);
			}
		}
	}

	/**
	 * A number outside 1 to 4 throws InvalidParameterException. A number past the list size is
	 * ignored rather than appended, and a label equal to the current one under DzString.equals
	 * skips the refresh.
	 */
	public void setButtonContent(int buttonNum, Object buttonContent) {
		if ((buttonNum <= 0) || (buttonNum > 4)) {
			throw new InvalidParameterException();
		}
		if (buttonNum > buttonContents.size()) {
			return;
		} else if (DzString.equals(buttonContent, buttonContents.get(buttonNum - 1))) {
			return;
		}
		buttonContents.set(buttonNum - 1, buttonContent);
		refreshView();
	}

	/**
	 * With two labels, for example, disabling button 3 stores false but returns without
	 * refreshing, since that slot is not drawn.
	 */
	public void setButtonEnabled(int buttonNum, boolean enabled) {
		if ((buttonNum <= 0) || (buttonNum > 4)) {
			throw new InvalidParameterException();
		} else if (buttonEnabled[buttonNum - 1] == enabled) {
			return;
		}
		buttonEnabled[buttonNum - 1] = enabled;
		if (buttonNum > buttonContents.size()) {
			return;
		}
		refreshView();
	}

	public View getButtonView(int buttonNum) {
		View buttonView = null;
		switch (buttonNum) {
		case 1:
			buttonView = getChild(R.id.listitem_button_1);
			break;

		case 2:
			buttonView = getChild(R.id.listitem_button_2);
			break;

		case 3:
			buttonView = getChild(R.id.listitem_button_3);
			break;

		case 4:
			buttonView = getChild(R.id.listitem_button_4);
			break;
		}
		return buttonView;
	}

	protected void onButtonClicked_1(View v) {
	}

	protected void onButtonClicked_2(View v) {
	}

	protected void onButtonClicked_3(View v) {
	}

	protected void onButtonClicked_4(View v) {
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		// A recycled two-button view has no button 3, so it is dropped when three or more labels
		// need the four-button layout. A four-button view is kept for fewer labels, because the
		// unused slots are hidden below.
		if (convertView != null && (buttonContents.size() > 2) && (convertView.findViewById(R.id.listitem_button_3) == null)) {
			convertView = null;
		}

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(buttonContents.size() > 2 ? R.layout.layout_item_buttons_4_ios : R.layout.layout_item_buttons_2_ios, null);
		}

		TextView buttonView = (TextView) convertView.findViewById(R.id.listitem_button_1);
		// Slot n is shown, labelled, enabled per its flag and wired to its hook when the list has
		// at least n entries; otherwise it is hidden along with its separator. Three labels, for
		// example, hide only button 4 and separator 4.
		if (this.buttonContents.size() >= 1) {
			DzView.setViewContent(buttonView, this.buttonContents.get(0));
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setEnabled(this.buttonEnabled[0]);
			// The listener is set on every bind, so a recycled view calls this item's hook rather
			// than the hook of the item that used the view before.
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonClicked_1(view);
				}
			});
		} else if (buttonView != null) {
			buttonView.setVisibility(View.GONE);
		}

		buttonView = (TextView) convertView.findViewById(R.id.listitem_button_2);
		if (this.buttonContents.size() >= 2) {
			convertView.findViewById(R.id.listitem_sep_2).setVisibility(View.VISIBLE);
			DzView.setViewContent(buttonView, this.buttonContents.get(1));
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setEnabled(this.buttonEnabled[1]);
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonClicked_2(view);
				}
			});
		} else if (buttonView != null) {
			convertView.findViewById(R.id.listitem_sep_2).setVisibility(View.GONE);
			buttonView.setVisibility(View.GONE);
		}

		buttonView = (TextView) convertView.findViewById(R.id.listitem_button_3);
		if (this.buttonContents.size() >= 3) {
			convertView.findViewById(R.id.listitem_sep_3).setVisibility(View.VISIBLE);
			DzView.setViewContent(buttonView, this.buttonContents.get(2));
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setEnabled(this.buttonEnabled[2]);
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonClicked_3(view);
				}
			});
		} else if (buttonView != null) {
			convertView.findViewById(R.id.listitem_sep_3).setVisibility(View.GONE);
			buttonView.setVisibility(View.GONE);
		}

		buttonView = (TextView) convertView.findViewById(R.id.listitem_button_4);
		if (this.buttonContents.size() >= 4) {
			convertView.findViewById(R.id.listitem_sep_4).setVisibility(View.VISIBLE);
			DzView.setViewContent(buttonView, this.buttonContents.get(3));
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setEnabled(this.buttonEnabled[3]);
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonClicked_4(view);
				}
			});
		} else if (buttonView != null) {
			convertView.findViewById(R.id.listitem_sep_4).setVisibility(View.GONE);
			buttonView.setVisibility(View.GONE);
		}
		return convertView;
	}
}

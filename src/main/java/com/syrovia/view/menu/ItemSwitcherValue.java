/*
 * A list row holding a name, an optional leading icon, an optional value text and an on/off switch
 * image. The state and the enabled flag live in public fields. initView paints them into a new or
 * recycled row, and setValue and setSwitcherEnabled repaint the switch and value text in place
 * once a row is bound. Tapping the switch, wired up in onAttachedToWindow, flips the state and
 * reports it through the onChanged hook.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView;

@SuppressLint("InflateParams")
public class ItemSwitcherValue extends ItemBase
{
	public ItemSwitcherValue(int itemName, boolean itemValue) {
		// Boxes the string resource ID so the general constructor gets an Integer name, with no
		// leading icon and the switch enabled.
		this(null, Integer.valueOf(itemName), itemValue, true);
	}

	public ItemSwitcherValue(int itemName, boolean itemValue, boolean itemEnabled) {
		// The null is cast only to pick a call; the int name is boxed into the Object parameter of
		// the four-argument constructor.
		this((CharSequence) null, itemName, itemValue, itemEnabled);
	}

	public ItemSwitcherValue(CharSequence itemName, boolean itemValue) {
		this(itemName, itemValue, true);
	}

	public ItemSwitcherValue(CharSequence itemName, boolean itemValue, boolean itemEnabled) {
		this(null, itemName, itemValue, itemEnabled);
	}

	public ItemSwitcherValue(int beginIcon, int itemName, boolean itemValue) {
		this(beginIcon, Integer.valueOf(itemName), itemValue, true);
	}

	public ItemSwitcherValue(int beginIcon, CharSequence itemName, boolean itemValue) {
		this(beginIcon, itemName, itemValue, true);
	}

	/**
	 * The other constructors all end here, and icon and name reach ItemBase as plain Objects, so
	 * either a resource ID or a CharSequence may be passed.
	 */
	public ItemSwitcherValue(Object beginIcon, Object itemName, boolean itemValue, boolean itemEnabled) {
		super(beginIcon, itemName);
		this.itemValue = itemValue;
		this.itemEnabled = itemEnabled;
	}

	public boolean getValue() {
		return itemValue;
	}

	/**
	 * Does nothing when the value is unchanged. Otherwise the field is stored first, and the row
	 * is repainted only if a switch view is found, so a call made before the row exists just keeps
	 * the value for initView.
	 */
	public void setValue(boolean value) {
		if (this.itemValue != value) {
			this.itemValue = value;
			ImageView sv = getSwitcherView();
			if (sv != null) {
				sv.setImageResource(itemValue ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
				TextView vv = (TextView) getChild(R.id.listitem_value);
				// getShownValue depends on the new state, so the value text is recomputed and
				// hidden when setViewContent returns false.
				vv.setVisibility(DzView.setViewContent(vv, getShownValue()) ? View.VISIBLE : View.GONE);
			}
		}
	}

	public boolean isSwitcherEnabled() {
		return itemEnabled;
	}

	/**
	 * Disabling makes getShownValue return null, so the value text is refreshed along with the
	 * switch's enabled state.
	 */
	public void setSwitcherEnabled(boolean enabled) {
		if (this.itemEnabled != enabled) {
			this.itemEnabled = enabled;
			ImageView sv = getSwitcherView();
			if (sv != null) {
				sv.setEnabled(itemEnabled);
				TextView vv = (TextView) getChild(R.id.listitem_value);
				vv.setVisibility(DzView.setViewContent(vv, getShownValue()) ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * setValue, setSwitcherEnabled and the attach and detach hooks all test this for null before
	 * touching the row.
	 */
	public IOSImageView getSwitcherView() {
		return (IOSImageView) getChild(R.id.listitem_switcher);
	}

	/**
	 * 取得分类条目右侧文字内容。
	 * 
	 * @return 值信息少于两条或开关不可用时返回 null；否则开关状态为开时返回第二条值信息，为关时返回第一条。
	 */
	protected Object getShownValue() {
		// Example: with valueDescs {"Off", "On"}, itemValue true and the switch enabled, the
		// result is "On"; the same item with itemEnabled false gives null.
		return valueDescs == null || valueDescs.length < 2 || !itemEnabled ? null : valueDescs[itemValue ? 1 : 0];
	}

	/**
	 * Reuses convertView when given and otherwise inflates the layout with no parent. If the view
	 * has no listitem_name child, null is returned instead of a filled row.
	 */
	@Override
	protected View initView(View convertView, ViewGroup parent) {
		ImageView beginIconView = null;
		TextView itemName = null;
		TextView itemValue = null;
		ImageView switcherView = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_item_switchervalue, null);
		}
		beginIconView = (ImageView) convertView.findViewById(R.id.listitem_icon_begin);
		itemName = (TextView) convertView.findViewById(R.id.listitem_name);
		itemValue = (TextView) convertView.findViewById(R.id.listitem_value);
		switcherView = (ImageView) convertView.findViewById(R.id.listitem_switcher);
		if (itemName == null) {
			convertView = null;
		} else {
			beginIconView.setVisibility(DzView.setViewContent(beginIconView, beginIcon) ? View.VISIBLE : View.GONE);
			DzView.setViewContent(itemName, getShownName());
			itemValue.setVisibility(DzView.setViewContent(itemValue, getShownValue()) ? View.VISIBLE : View.GONE);
			// The local TextView named itemValue shadows the field, so the switch state must be
			// read as this.itemValue here.
			switcherView.setImageResource(this.itemValue ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
			switcherView.setEnabled(itemEnabled);
		}
		return convertView;
	}

	/**
	 * A tap is ignored while the switch is disabled or getView() is null. Otherwise it stores the
	 * flipped value and repaints through setValue, then calls onChanged with the new value and
	 * UIClick.
	 */
	@Override
	protected void onAttachedToWindow(View view) {
		super.onAttachedToWindow(view);
		ImageView sv = getSwitcherView();
		if (sv != null) {
			sv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (getView() != null && isSwitcherEnabled()) {
						boolean r = !getValue();
						setValue(r);
						onChanged(v, r, IOSStyleView.OnChangeType.UIClick);
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow(View view) {
		// Removes the click listener installed on attach, before the superclass detach hook runs.
		ImageView sv = getSwitcherView();
		if (sv != null)
			sv.setOnClickListener(null);
		super.onDetachedFromWindow(view);
	}

	/**
	 * Called only after a tap has already stored and shown the new value; setValue never calls it,
	 * so changes made in code are not reported.
	 */
	protected void onChanged(View sender, boolean newValue, IOSStyleView.OnChangeType type) {
	}

	/**
	 * Writing this field directly skips the repaint that setValue does.
	 */
	public boolean itemValue;
	public boolean itemEnabled;
	/**
	 * Value texts indexed by state: entry 0 is shown when off, entry 1 when on; with fewer than
	 * two entries no value text is shown.
	 */
	public Object[] valueDescs;
}

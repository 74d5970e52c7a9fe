/*
 * Picks the date format of date controls from the fixed list DateControl.sDateFormats. Index 0
 * stands for no format: the picker shows it under the none label, it is stored as an empty string,
 * and getShownValue displays that as none. The chosen format is stored in the item and written to
 * every DateControl.
 */
package com.syrovia.editor.label.prop.date;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.DzResource;
import com.syrovia.view.menu.ItemNameValue;

import java.util.List;

public class PDateFormat extends PropertyItem {

	public PDateFormat(PropertyGroup group) {
		super(group);
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_dateFormat_prop_name) {
			@Override
			protected Object getShownValue() {
				String format = (String) itemValue;
				return TextUtils.isEmpty(format) ? R.string.str_none : super.getShownValue();
			}
			@Override
			public void onClick(View v) {
				List<String> dateFormats = DzArrayList.getList(DateControl.sDateFormats);
				// The index is looked up before entry 0 gets the none label, so the lookup
				// compares against the real entries; no match gives -1.
				int selectedIndex = dateFormats.indexOf(
						((DateControl) getOwner()).getDateFormat());
				dateFormats.set(0, DzResource.getString(R.string.str_none));
				getOwner().getEditorManager().selectIterable(getOwner(),
						R.string.DzLabelEditor_dateFormat_prop_name,
						dateFormats, selectedIndex, new GlobalManager.OnSelectionListener() {
							@Override
							public void onOk(Object sender, Object result) {
								DzInteger newValue = DzInteger.parse(result);
								// An unparsable or negative index leaves the format unchanged.
								if (newValue == null || newValue.value < 0) return;
								String dateFormat = newValue.value == 0 ? "" : DateControl.sDateFormats[newValue.value];
								// The item is updated together with the controls, so the shown
								// value matches the choice.
								setValue(dateFormat);
								for (BaseControl control : getControls()) {
									if (control instanceof DateControl) {
										((DateControl) control).setDateFormat(dateFormat);
									}
								}
							}
							@Override
							public void onCancel(Object sender) {
							}
						});
			}
		};
	}

	@Override
	public void onPropertyChanged(int selectState) {
		((ItemNameValue)mItemBase).setValue(((DateControl) getOwner()).getDateFormat());
	}

}

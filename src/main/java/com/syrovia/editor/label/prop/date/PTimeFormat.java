/*
 * Picks the time format of date controls from DateControl.sTimeFormats, in the same way as the
 * date format item. Index 0 means no time format: the picker lists it under the none label, the
 * choice is stored as an empty string, and getShownValue turns empty or null back into none. The
 * chosen string goes into the item and to every DateControl.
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

public class PTimeFormat extends PropertyItem {

	public PTimeFormat(PropertyGroup group) {
		super(group);
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_timeFormat_prop_name) {
			@Override
			protected Object getShownValue() {
				String format = (String) itemValue;
				return TextUtils.isEmpty(format) ? R.string.str_none : super.getShownValue();
			}
			@Override
			public void onClick(View v) {
				List<String> timeFormats = DzArrayList.getList(DateControl.sTimeFormats);
				// Looked up against the real entries before entry 0 is relabelled; a format not in
				// the list gives -1.
				int selectedIndex = timeFormats.indexOf(
						((DateControl) getOwner()).getTimeFormat());
				timeFormats.set(0, DzResource.getString(R.string.str_none));
				getOwner().getEditorManager().selectIterable(getOwner(),
						R.string.DzLabelEditor_timeFormat_prop_name,
						timeFormats, selectedIndex, new GlobalManager.OnSelectionListener() {
							@Override
							public void onOk(Object sender, Object result) {
								DzInteger newValue = DzInteger.parse(result);
								// Nothing changes when the result does not parse or is negative.
								if (newValue == null || newValue.value < 0) return;
								String timeFormat = newValue.value == 0 ? "" : DateControl.sTimeFormats[newValue.value];
								// Index 2 stores sTimeFormats[2], while index 0 stores an empty
								// string.
								setValue(timeFormat);
								for (BaseControl control : getControls()) {
									if (control instanceof DateControl) {
										((DateControl) control).setTimeFormat(timeFormat);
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
		((ItemNameValue)mItemBase).setValue(((DateControl) getOwner()).getTimeFormat());
	}

}

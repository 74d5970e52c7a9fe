/*
 * Edits which data-sheet column feeds content controls. The item stores the 1-based column number,
 * and getShownValue turns it into the matching header name. A tap opens the column picker, and its
 * result is written to every ContentControl.
 */
package com.syrovia.editor.label.prop.content;

import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.data.DataInfo;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.ILabelDataManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemNameValue;

public class PDataColumn extends PropertyItem {

	public PDataColumn(PropertyGroup group) {
		super(group);
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_dataColumn_prop_name) {
			@Override
			protected Object getShownValue() {
				Integer column = (Integer) itemValue;
				DataInfo dataSheet = getOwner().getRootContainer().getDataSheet();
				// The column is 1-based, so with headers [Name, Price] column 2 shows Price. A
				// null, zero or past-the-end column, or a missing sheet, shows null.
				return column == null || dataSheet == null || dataSheet.mSheet == null
						|| column <= 0 || column > dataSheet.mSheet.headers.size() ? null
						: dataSheet.mSheet.headers.get(column - 1);
			}
			@Override
			public void onClick(View v) {
				ILabelDataManager.Helper.selectDataColumn(
						getOwner().getEditorManager(),
						getOwner(),
						false,
						((ContentControl) getOwner()).getDataColumn(),
						new GlobalManager.OnSelectionListener() {
							@Override
							public void onOk(Object sender, Object result) {
								// An unparsable result is ignored and no control changes; cancel
								// also leaves everything as it is.
								DzInteger newValue = DzInteger.parse(result);
								if (newValue != null) {
									for (BaseControl control : getControls()) {
										if (control instanceof ContentControl) {
											((ContentControl) control).setDataColumn(newValue.value);
										}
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
		((ItemNameValue)mItemBase).setValue(((ContentControl) getOwner()).getDataColumn());
	}

}

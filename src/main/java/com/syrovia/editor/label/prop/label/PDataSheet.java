/*
 * Shows and switches the data sheet used by label controls. The row holds the owner's DataInfo and
 * shows its sheet name. Tapping it opens a sheet selection that starts at the current sheet id.
 * Each label control covered then looks the chosen id up in its own workbook and gets a new
 * DataInfo built from its old one and that sheet.
 */
package com.syrovia.editor.label.prop.label;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.data.DataInfo;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.ILabelDataManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.menu.ItemNameValue;

public class PDataSheet extends PropertyItem {

	public PDataSheet(PropertyGroup group) {
		super(group);
		mItemBase = new ItemNameValue(R.string.DzLabelEditor_dataSheet_prop_name) {

			@Override
			protected Object getShownValue() {
				DataInfo di = (DataInfo) itemValue;
				// A DataInfo that is present and has a sheet shows that sheet's sheetName. A null
				// DataInfo or a missing sheet shows the generic "none" string.
				return (di != null && di.mSheet != null) ? di.mSheet.sheetName : Integer.valueOf(R.string.str_none);
			}

			@Override
			public void onClick(View v) {
				DataInfo di = (DataInfo) itemValue;
				// The current sheet's sheetId is used as the starting selection. If there is no
				// sheet, null is passed.
				String tabIndex = (di != null && di.mSheet != null) ? di.mSheet.sheetId : null;
				ILabelDataManager.Helper.selectDataSheet(PDataSheet.this.getOwner().getEditorManager(), PDataSheet.this.getOwner(), tabIndex, new GlobalManager.OnSelectionListener() {

					@Override
					public void onOk(Object sender, Object result) {
						// The result is cast to String and treated as a sheet id in each control's
						// workbook.
						for (BaseControl c : PDataSheet.this.getControls()) {
							if (c instanceof LabelControl) {
								// Controls with no data sheet have no workbook to look in, so they
								// are skipped.
								DataInfo di = ((LabelControl) c).getDataSheet();
								if (di == null) {
									continue;
								}

								// The id is resolved against this control's own mExcel. A control
								// whose workbook has no such sheet keeps its current sheet.
								DzExcel.DzSheet sheet = di.mExcel.getSheet((String) result);
								if (sheet == null) {
									continue;
								}

								((LabelControl) c).setDataSheet(new DataInfo(di, sheet));
							}
						}
					}

					// Cancelling leaves every control's sheet unchanged.
					@Override
					public void onCancel(Object sender) {
					}

				});
			}

		};
	}

	@Override
	public void onPropertyChanged(int vid) {
		((ItemNameValue) mItemBase).setValue(((LabelControl) getOwner()).getDataSheet());
	}

}

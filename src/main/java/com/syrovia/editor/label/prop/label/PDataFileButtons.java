/*
 * Offers buttons to select, change or clear a label control's data file. Button 1 hands the owner
 * and its current data file to the editor manager's data-file selection. Button 2 sets the data
 * file to null on every label control covered. onPropertyChanged updates the button text and
 * button 2's enabled state from the owner's hasDataFile result.
 */
package com.syrovia.editor.label.prop.label;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemButtons;

import java.util.ArrayList;
import java.util.List;

public class PDataFileButtons extends PropertyItem {

	public PDataFileButtons(PropertyGroup group) {
		super(group);
		// The first entry is button 1 and the second is button 2, matching the 1-based indices in
		// onPropertyChanged.
		List<Object> contents = new ArrayList<Object>();
		contents.add(R.string.DzLabelEditor_dataFile_select);
		contents.add(R.string.DzLabelEditor_dataFile_clear);
		mItemBase = new ItemButtons(contents) {

			@Override
			protected void onButtonClicked_1(View v) {
				// The owner's current data file is passed as the starting choice. No listener is
				// given, so this button handles no result itself.
				PDataFileButtons.this.getOwner().getEditorManager().selectDataFile(PDataFileButtons.this.getOwner(), ((LabelControl) PDataFileButtons.this.getOwner()).getDataFile(), null);
			}

			@Override
			protected void onButtonClicked_2(View v) {
				// Clearing passes null to setDataFile on each LabelControl. Other controls are
				// skipped.
				for (BaseControl c : PDataFileButtons.this.getControls()) {
					if (c instanceof LabelControl) {
						((LabelControl) c).setDataFile(null);
					}
				}
			}

		};
	}

	@Override
	public void onPropertyChanged(int vid) {
		// If hasDataFile(false) is true, button 1 reads "change" and button 2 is enabled.
		// Otherwise, button 1 reads "select" and button 2 is disabled.
		if (((LabelControl) getOwner()).hasDataFile(false)) {
			((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_dataFile_change);
			((ItemButtons) mItemBase).setButtonEnabled(2, true);
		} else {
			((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_dataFile_select);
			((ItemButtons) mItemBase).setButtonEnabled(2, false);
		}
	}

}

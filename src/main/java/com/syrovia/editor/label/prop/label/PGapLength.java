/*
 * Edits a label control's gap length through a numeric input dialog. getValue reads the owner's
 * gap length for the dimension row. inputValue opens a dialog prefilled with that value. On
 * confirm, the typed number is checked, stored in the row and set on every label control covered.
 */
package com.syrovia.editor.label.prop.label;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.prop.PropertyDimension;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;

public class PGapLength extends PropertyDimension {

	public PGapLength(PropertyGroup group) {
		super(group, R.string.dzp_label_gaplength);
	}

	/**
	 * Supplies the value that the dimension row shows. The owner must be a LabelControl.
	 */
	@Override
	public float getValue() {
		return ((LabelControl) getOwner()).getGapLength();
	}

	@Override
	public void inputValue(View v) {
		// The row's current value, converted with toInput, prefills the dialog.
		String inputValue = ((PropertyDimension.ItemDimensionValue) mItemBase).getValue().toInput();
		// The keyboard allows decimals but has no sign flag.
		DzInputDialog.show(v.getContext(), R.string.dzp_label_gaplength, R.string.DzLabelEditor_general_hint_mm, new DzInputDialog.InputInfo(Integer.valueOf(R.string.dzp_label_gaplength), inputValue,
				DzResource.getPleaseInputSomething(Integer.valueOf(R.string.dzp_label_gaplength)), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL), new DzInputDialog.Callback() {

			// Returns true only when the value was applied. Every rejection shows a toast and
			// returns false.
			@Override
			public boolean confirm(DzInputDialog d) {
				String strValue = d.mEditor.getText().toString();
				if (TextUtils.isEmpty(strValue)) {
					DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
				} else {
					DzFloat value = DzFloat.parse(strValue);
					// Unparsable text is rejected, and so is anything below -0.01. So "-0.005" and
					// "0" pass, while "-0.02" shows the invalid-value toast.
					if (value == null || value.value < -0.01F) {
						DzToast.show(R.string.DzLabelEditor_invalid_value);
					} else {
						((PropertyDimension.ItemDimensionValue) PGapLength.this.mItemBase).setValue(value.value);
						for (BaseControl c : PGapLength.this.getControls()) {
							if (c instanceof LabelControl) {
								((LabelControl) c).setGapLength(value.value);
							}
						}
						return true;
					}
				}

				return false;
			}

		});
	}

}

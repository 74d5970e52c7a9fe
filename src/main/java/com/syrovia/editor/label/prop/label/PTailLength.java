/*
 * Edits a label's tail length through a decimal-number dialog. getValue reads the length from the
 * owning LabelControl. The confirm callback refuses empty or unparsable text and negative values.
 * It then stores the number in the shown item and applies it to every LabelControl among the
 * property's controls.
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

public class PTailLength extends PropertyDimension {

	public PTailLength(PropertyGroup owner) {
		super(owner, R.string.DzLabelEditor_tailLength_prop_name);
	}

	/**
	 * 获得当前的值（由各个子类重载）
	 *
	 * @return 指定尺寸值
	 */
	public float getValue() {
		return ((LabelControl)getOwner()).getTailLength();
	}

	/**
	 * 启动输入尺寸的对话框
	 * @param owner 显示对话框的视图
	 */
	@Override
	public void inputValue(View owner) {
		// The dialog is always prefilled with the current tail length.
		String value = ((ItemDimensionValue)mItemBase).getValue().toInput();
		DzInputDialog.show(owner.getContext(), R.string.DzLabelEditor_tailLength_prop_name, R.string.DzLabelEditor_general_hint_mm,
				new DzInputDialog.InputInfo(R.string.DzLabelEditor_tailLength_prop_name, value, DzResource.getPleaseInputSomething(R.string.DzLabelEditor_tailLength_prop_name),
						InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
				new DzInputDialog.Callback() {
					@Override
					public boolean confirm(DzInputDialog dialog) {
						String value = dialog.mEditor.getText().toString();
						if (TextUtils.isEmpty(value)) {
							DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
						} else {
							DzFloat parse = DzFloat.parse(value);
							// The -0.01 floor lets 0 and slightly negative values such as -0.005
							// through, while -0.02 or less is rejected. There is no upper bound.
							if (parse == null || parse.value < -0.01f) {
								DzToast.show(R.string.DzLabelEditor_invalid_value);
							} else {
								((ItemDimensionValue)mItemBase).setValue(parse.value);
								for (BaseControl c : getControls()) {
									if (c instanceof LabelControl) {
										((LabelControl)c).setTailLength(parse.value);
									}
								}
								// Returning true closes the dialog. Returning false keeps it open
								// so the user can correct the entry.
								return true;
							}
						}
						return false;
					}
				});
	}


}

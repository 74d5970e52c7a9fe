/*
 * Edits a label's height through a decimal-number input dialog. getValue reads the height from the
 * owning LabelControl. inputValue opens the dialog, and its confirm callback checks the text and
 * accepts only values from 1 to 1000. An accepted value is stored in the shown dimension item and
 * written to every LabelControl among the controls the property applies to. The mInputted flag
 * decides whether the dialog opens prefilled.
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
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;

public class PLabelHeight extends PropertyDimension {
	/**
	 * When false, the dialog opens empty. It becomes true after the first accepted entry, so later
	 * dialogs show the current height.
	 */
	protected boolean mInputted;

	/**
	 *
	 * @param owner 属性组
	 */
	public PLabelHeight(PropertyGroup owner) {
		this(owner, true);
	}

	/**
	 *
	 * @param owner 属性组
	 * @param inputed 显示输入框时是否需要显示已输入的值，默认为true，如果为false则每次重新输入尺寸值
	 */
	public PLabelHeight(PropertyGroup owner, boolean inputed) {
		super(owner, R.string.dzp_label_height);
		mInputted = inputed;
	}

	/**
	 * 获得当前的值（由各个子类重载）
	 *
	 * @return 指定尺寸值
	 */
	@Override
	public float getValue() {
		return ((LabelControl)getOwner()).getLabelHeight();
	}

	/**
	 * 启动输入尺寸的对话框
	 * @param owner 显示对话框的视图
	 */
	@Override
	public void inputValue(View owner) {
		// A null text leaves the input box empty instead of showing the current height.
		String value = mInputted ? ((ItemDimensionValue)mItemBase).getValue().toInput() : null;
		DzInputDialog.show(owner.getContext(), R.string.dzp_label_height, EditorLength.getRangeHint(1,
						1000), new DzInputDialog.InputInfo(R.string.dzp_label_height, value,
						DzResource.getPleaseInputSomething(R.string.dzp_label_height),
						InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
				new DzInputDialog.Callback() {
					@Override
					public boolean confirm(DzInputDialog dialog) {
						String value = dialog.mEditor.getText().toString();
						if (TextUtils.isEmpty(value)) {
							DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
						} else {
							DzFloat parse = DzFloat.parse(value);
							// Bounds are inclusive, so 1 and 1000 pass while 0.5 or 1200 are
							// rejected with a toast. Returning false keeps the dialog open so the
							// user can correct the entry.
							if (parse == null || parse.value < 1.0f
									|| parse.value > 1000.0f) {
								DzToast.show(R.string.DzLabelEditor_invalid_value);
							} else {
								mInputted = true;
								((ItemDimensionValue)mItemBase).setValue(parse.value);
								for (BaseControl c : getControls()) {
									if (c instanceof LabelControl) {
										((LabelControl) c).setLabelHeight(parse.value);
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

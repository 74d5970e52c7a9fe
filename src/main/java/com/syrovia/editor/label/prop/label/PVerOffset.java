/*
 * Edits a label's vertical offset with a signed-number dialog and displays it as a direction plus
 * a distance. getValue reads the offset from the owning LabelControl, and getShownValue turns it
 * into display text. The confirm callback parses the input and clamps it to plus or minus
 * MaxVerOffset. It then stores the value in the item and applies it to each LabelControl among the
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
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;

public class PVerOffset extends PropertyDimension {
    /**
     * Largest allowed offset magnitude. Entries beyond it are clamped rather than rejected.
     */
    public static final float MaxVerOffset = 10.0f;

	public PVerOffset(PropertyGroup owner) {
		super(owner, R.string.DzLabelEditor_verOffset_prop_name);
	}

	/**
	 * 获得当前的值（由各个子类重载）
	 *
	 * @return 指定尺寸值
	 */
	public float getValue() {
		return ((LabelControl)getOwner()).getVerticalOffset();
	}

	/**
	 * 转换指定的值用于界面显示：0 显示为“无”，正值为向下偏移，负值为向上偏移
	 *
	 * @param value 指定的尺寸值，见{@link #getValue()}
	 * @return 要显示用的对象(String或者资源ID)
	 */
	@Override
	public Object getShownValue(EditorLength value) {
		// Returns a resource ID for zero and a String otherwise. Positive values get the down text
		// before the distance, negative ones the up text, each followed by the value's toShown
		// form.
		return value.equals(0.0f) ? R.string.str_none : value.value > 0 ? "" + DzResource.getString(R.string.DzLabelEditor_verOffset_down)
				+ " " + value.toShown() : "" + DzResource.getString(R.string.DzLabelEditor_verOffset_up) + " " + value.toShown();
	}

	/**
	 * 启动输入尺寸的对话框
	 * @param owner 显示对话框的视图
	 */
	@Override
	public void inputValue(View owner) {
		String value = ((ItemDimensionValue)mItemBase).getValue().toInput();
		// TYPE_NUMBER_FLAG_SIGNED lets the keyboard enter a minus sign, which negative (upward)
		// offsets need.
		DzInputDialog.show(owner.getContext(), R.string.DzLabelEditor_verOffset_prop_name, R.string.DzLabelEditor_general_hint_mm,
				new DzInputDialog.InputInfo(R.string.DzLabelEditor_verOffset_prop_name, value, DzResource.getPleaseInputSomething(R.string.DzLabelEditor_verOffset_prop_name),
						InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED),
				new DzInputDialog.Callback() {
					@Override
					public boolean confirm(DzInputDialog dialog) {
						String value = dialog.mEditor.getText().toString();
						if (TextUtils.isEmpty(value)) {
							DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
						} else {
							DzFloat parse = DzFloat.parse(value);
							if (parse == null) {
								DzToast.show(R.string.DzLabelEditor_invalid_value);
							} else {
                                // For example, 12.5 becomes 10, -15 becomes -10, and 3 passes
                                // unchanged.
                                if(parse.value > MaxVerOffset ) parse.value = MaxVerOffset ;
                                else if(parse.value < -MaxVerOffset) parse.value = -MaxVerOffset;
								((ItemDimensionValue)mItemBase).setValue(parse.value);
								for (BaseControl c : getControls()) {
									if (c instanceof LabelControl) {
										((LabelControl)c).setVerticalOffset(parse.value);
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

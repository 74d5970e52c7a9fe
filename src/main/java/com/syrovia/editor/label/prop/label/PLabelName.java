/*
 * Edits a label's name with a text dialog opened from an ItemNameValue click handler. On confirm,
 * an empty name is refused. A name already in use is also refused when a global name manager
 * exists. Otherwise the name is written to the owning LabelControl and shown in the item.
 * onPropertyChanged copies the control's current name back into the item so the display follows
 * outside changes.
 */
package com.syrovia.editor.label.prop.label;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzString;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.global.ILabelNameManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;
import com.syrovia.view.menu.ItemNameValue;

public class PLabelName extends PropertyItem {
	protected boolean mInputted;

	/**
	 *
	 * @param owner 属性组
	 */
	public PLabelName(PropertyGroup owner) {
		this(owner, true);
	}

	/**
	 *
	 * @param owner 属性组
	 * @param inputed 显示输入框时是否需要显示已输入的值，默认为true，如果为false则每次重新输入
	 */
	public PLabelName(PropertyGroup owner, boolean inputed) {
		super(owner);

		mInputted = inputed;
		mItemBase = new ItemNameValue(R.string.dzp_label_name) {
			@Override
			public void onClick(View owner) {
				final String value = mInputted ? ((LabelControl)getOwner()).getLabelName() : null;
                // Keeps the name shown when the dialog opened, so confirm can compare the new text
                // against it.
                final String valueTest = value;
				DzInputDialog.show(owner.getContext(), R.string.dzp_label_name, R.string.DzLabelEditor_label_name_cant_empty,
						new DzInputDialog.InputInfo(R.string.dzp_label_name, value, DzResource.getPleaseInputSomething(R.string.dzp_label_name)),
						new DzInputDialog.Callback() {
							@Override
							public boolean confirm(DzInputDialog dialog) {
								String value = dialog.mEditor.getText().toString();
								ILabelNameManager lnm = getOwner().getGlobalManager();
								// If the new text matches the opening name ignoring case, the
								// uniqueness check is skipped, so re-confirming the unchanged name
								// is accepted. A null name manager also skips the check, and any
								// non-empty name then passes.
								if (TextUtils.isEmpty(value)) {
									DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
								} else if (lnm != null && !DzString.equalsIgnoreCase(valueTest, value)
										&& lnm.isLabelNameUsed(getOwner(), value)) {
									DzToast.show(R.string.DzLabelEditor_label_name_already_exist);
								} else {
									mInputted = true;
									((LabelControl)getOwner()).setLabelName(value);
									setValue(value);
									return true;
								}
								return false;
							}
						});
			}
		};
	}

	/**
	 * 由各子类重载，在本属性所依赖的属性发生变化时会被调用，可以在此刷新属性的值
	 */
	@Override
	public void onPropertyChanged(int updateFlag) {
		String labelName = ((LabelControl)getOwner()).getLabelName();
		((ItemNameValue)mItemBase).setValue(labelName);
	}

}

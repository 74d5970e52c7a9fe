/*
 * Edits the character spacing of font controls through a stepper row and a numeric input dialog.
 * The stepper holds thousandths of a millimetre in the range 0..MaxCharSpaceSteps, and each step
 * snaps to a multiple of CharSpaceStepSize. Both paths convert back to millimetres before calling
 * setCharSpace on each FontControl. onPropertyChanged loads the owner's spacing through
 * setEditValue, which rounds and clamps it.
 */
package com.syrovia.editor.label.prop.font;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.common.DzToast;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.DzResource;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemStepperValue;

public class PCharSpace extends PropertyItem {
    public PCharSpace(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemCharSpaceValue(0);
    }

    @Override public void onPropertyChanged(int version) {
        ((ItemCharSpaceValue)mItemBase).setEditValue(((FontControl)getOwner()).getCharSpace());
    }

    // 内部值以千分之一毫米为单位
    public static final int CharSpaceStepSize   = 200; // 每格步进的单位数
    /**
     * Passed in as the stepper's maximum, so 10000 thousandths caps the spacing at 10 mm.
     */
    public static final int MaxCharSpaceSteps   = Math.round(10000.0f);

    class ItemCharSpaceValue extends ItemStepperValue {
        public ItemCharSpaceValue(int itemValue) {
            super(R.string.DzLabelEditor_charSpace_prop_name, itemValue, 0, MaxCharSpaceSteps);
        }

        /**
         * Only the direction of newValue is used. Stepping up adds a full step and rounds down,
         * e.g. 350 → 550 → 400. Stepping down subtracts one and rounds down, e.g. 400 → 399 → 200
         * and 350 → 349 → 200. Anything below 200 goes to 0. setValue corrects the stepper
         * whenever its own newValue disagrees.
         */
        @Override protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
            // 根据步进的方向，调整当前值（每CharSpaceStepSize个单位作为一格）
            int value;
            if (oldValue < newValue) {
                value = oldValue + CharSpaceStepSize;
            } else if (oldValue >= CharSpaceStepSize) {
                value = oldValue - 1;
            } else {
                value = 0;
            }
            value /= CharSpaceStepSize;
            value *= CharSpaceStepSize;
            if (value != newValue) {
                setValue(value);
            }
            // Converts back to millimetres for the controls, e.g. 400 → 0.4f.
            float fValue = value / 1000.0f;
            for(BaseControl control : PCharSpace.this.getControls()) {
                if (control instanceof FontControl) {
                    ((FontControl)control).setCharSpace(fValue);
                }
            }
        }

        @Override protected Object getShownValue() {
            return getEditValue().toShown();
        }

        public EditorLength getEditValue() {
            return new EditorLength(itemValue / 1000.0);
        }

        /**
         * Takes millimetres, rounds to thousandths and clamps to 0..MaxCharSpaceSteps, e.g. 0.75 →
         * 750 and 12 → 10000. Unlike stepping, it does not snap to CharSpaceStepSize, so values
         * such as 750 can be held.
         */
        public void setEditValue(float value) {
            int intValue = Math.round(value * 1000);
            if (intValue > MaxCharSpaceSteps) {
                intValue = MaxCharSpaceSteps;
            } else if (intValue < 0) {
                intValue = 0;
            }
            super.setValue(intValue);
        }

        // 点击后弹出输入框编辑字符间距
        @Override public void onClick(View sender) {
            String oldValue = getEditValue().toInput();

            DzInputDialog.show(
                    sender.getContext(), R.string.DzLabelEditor_charSpace_prop_name, R.string.DzLabelEditor_general_hint_mm,
                    new DzInputDialog.InputInfo(
                            R.string.DzLabelEditor_charSpace_prop_name,
                            oldValue,
                            DzResource.getPleaseInputSomething(R.string.DzLabelEditor_charSpace_prop_name),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    ),
                    new DzInputDialog.Callback() {
                        // Empty input, unparseable input and negative input (compared to three
                        // decimals) each show a toast and return false without applying anything.
                        @Override public boolean confirm(DzInputDialog dialog) {
                            String newValue = dialog.mEditor.getText().toString();
                            // 确定按键
                            if (TextUtils.isEmpty(newValue)) {
                                DzToast.show(R.string.DzLabelEditor_input_value_cant_empty);
                                return false;
                            }

                            DzFloat value = DzFloat.parse(newValue);
                            if ((value == null) || (DzFloat.compare(value.value, 0, 3) < 0)) {
                                DzToast.show(R.string.DzLabelEditor_invalid_value);
                                return false;
                            }

                            setEditValue(value.value);

                            // Reads the value back after setEditValue so the controls get the
                            // clamped amount, e.g. an input of 12 yields 10.0 mm rather than 12.
                            float fValue = getEditValue().value;
                            for(BaseControl control : PCharSpace.this.getControls()) {
                                if (control instanceof FontControl) {
                                    ((FontControl)control).setCharSpace(fValue);
                                }
                            }
                            return true;
                        }
                    }
            );
        }
    }
}

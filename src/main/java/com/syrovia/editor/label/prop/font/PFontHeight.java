/*
 * Edits the font size in points through a stepper over FontPoundList.sFontPoundDescs and through
 * the font manager's size picker. The row keeps the exact size in mLength and its table index in
 * mActualIndex, where a negative index marks a size that is not in the table. From such a size,
 * the stepper moves to a neighbouring table entry. Every change converts points to millimetres
 * with FontControl.FontPound2MM before calling setFontHeight on each FontControl.
 */
package com.syrovia.editor.label.prop.font;

import android.view.View;

import com.syrovia.common.DzFloat;
import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.IFontManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontPoundList;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemStepperValue;

public class PFontHeight extends PropertyItem {
    public PFontHeight(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemFontPoundValue();
    }

    @Override public void onPropertyChanged(int version) {
        ((ItemFontPoundValue)mItemBase).setValue(((FontControl)getOwner()).getFontPound());
    }

    class ItemFontPoundValue extends ItemStepperValue {
        public ItemFontPoundValue() {
            super(R.string.DzLabelEditor_fontSize_prop_name, 0, 0, FontPoundList.sFontPoundDescs.length - 1);
        }

        /**
         * Ignores a size equal to the current one at two decimals. A matched size sets the stepper
         * to its index. An unmatched one parks the stepper on a derived position, e.g. -1 → 1 and
         * -3 → 2.
         */
        public void setValue(float pound) {
            if (!DzFloat.equals(mLength.value, pound, 2)) {
                mLength.value = pound;
                mActualIndex  = FontPoundList.getMatchedIndex(mLength.value);
                if (mActualIndex >= 0) {
                    super.setValue(mActualIndex);
                } else if (mActualIndex == -1){
                    super.setValue(1);
                } else {
                    super.setValue(-mActualIndex - 1);
                }

                refreshView();
            }
        }

        @Override protected Object getShownValue() {
            // Shows the table's label for a matched size; otherwise shows the raw point value to
            // one decimal.
            return mActualIndex >= 0 ? FontPoundList.sFontPoundDescs[mActualIndex].toString() : DzFloat.toString(mLength.value, 1);
        }

        /**
         * When the current size is not in the table, the step direction picks the neighbour
         * instead of newValue. From -3, stepping up gives index 2 and stepping down gives 1. From
         * -1, stepping down gives -1, which is clamped to 0.
         */
        @Override protected void onChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
            if (mActualIndex < 0) {
                if (oldValue < newValue) {
                    mActualIndex = -mActualIndex -1;
                } else {
                    mActualIndex = -mActualIndex - 2;
                }

                if (mActualIndex < 0) {
                    mActualIndex = 0;
                }
            } else {
                mActualIndex = newValue;
            }

            float pound = FontPoundList.sFontPoundDescs[mActualIndex].mPound;
            // Updates mLength and mActualIndex for the chosen entry before the controls are
            // changed.
            setValue(pound);

            float mm = FontControl.FontPound2MM(pound);
            for (BaseControl control : PFontHeight.this.getControls()) {
                if (control instanceof FontControl) {
                    ((FontControl)control).setFontHeight(mm);
                }
            }
        }

        @Override public void onClick(View sender) {
            IFontManager.Helper.selectPound(PFontHeight.this.getOwner().getEditorManager(), PFontHeight.this.getOwner(),
                    mLength.value, new GlobalManager.OnSelectionListener() {
                        // result is read as a table index. An unparseable or negative result is
                        // ignored; otherwise the size is applied the same way as in onChanged.
                        @Override public void onOk(Object source, Object result) {
                            DzInteger value = DzInteger.parse(result);
                            if ((value != null) && (value.value >= 0)) {
                                float pound = FontPoundList.sFontPoundDescs[value.value].mPound;
                                setValue(pound);

                                float mm = FontControl.FontPound2MM(pound);
                                for (BaseControl control : PFontHeight.this.getControls()) {
                                    if (control instanceof FontControl) {
                                        ((FontControl)control).setFontHeight(mm);
                                    }
                                }
                            }
                        }

                        @Override public void onCancel(Object source) {
                        }
                    }
            );
        }

        protected final EditorLength mLength      = new EditorLength(); // 当前字号（磅）
        protected       int          mActualIndex = 0;                  // 标准磅数组的索引，负数表示不在数组中
    }
}

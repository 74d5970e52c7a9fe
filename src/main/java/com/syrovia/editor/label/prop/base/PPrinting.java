/*
 * Toggles whether the selected controls are printed, with one switch applied to all of them and
 * refreshed from the owner control.
 */
package com.syrovia.editor.label.prop.base;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;

public class PPrinting extends PropertyItem {
    public PPrinting(PropertyGroup grp) {
        super(grp);
        // The switch starts off. onPropertyChanged then sets it from the owner's getPrinting().
        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_printing_prop_name, false) {
            @Override
            protected void onChanged(View sender, boolean value, IOSStyleView.OnChangeType type) {
                // 将该属性作用到每一个控件
                for (BaseControl c : getControls()) {
                    c.setPrinting(value);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int pid) {
        ((ItemSwitcherValue)mItemBase).setValue(getOwner().getPrinting());
    }
}

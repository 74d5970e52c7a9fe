/*
 * Offers an on/off switch that locks or unlocks movement for every selected control, with the
 * switch refreshed from the owner control.
 */
package com.syrovia.editor.label.prop.base;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;

public class PLockMovement extends PropertyItem {
    public PLockMovement(PropertyGroup grp) {
        this(grp, R.string.DzLabelEditor_lockMovement_prop_name);
    }

    /**
     * The label resource is a parameter so a subclass can reuse the same switch behaviour under
     * another name. The switch starts off until onPropertyChanged reads the owner.
     */
    protected PLockMovement(PropertyGroup grp, int name) {
        super(grp);
        mItemBase = new ItemSwitcherValue(name, false) {
            @Override
            protected void onChanged(View sender, boolean value, IOSStyleView.OnChangeType type) {
                // 将该属性作用到每一个控件
                for (BaseControl c : getControls()) {
                    c.setLockMovement(value);
                }
            }
        };
    }

    /**
     * This syncs the switch with the owner's current lock state.
     */
    @Override
    public void onPropertyChanged(int pid) {
        ((ItemSwitcherValue)mItemBase).setValue(getOwner().getLockMovement());
    }
}

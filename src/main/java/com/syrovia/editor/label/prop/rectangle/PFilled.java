/*
 * Toggles whether rectangles are filled. Flipping the switch sets the fill flag on each
 * RectangleControl from getControls(), and onPropertyChanged reloads the switch from the owner's
 * current flag.
 */
package com.syrovia.editor.label.prop.rectangle;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;

/**
 * 矩形是否填充。
 */
public class PFilled extends PropertyItem {
    public PFilled(PropertyGroup owner) {
        super(owner);
        // The switch starts unchecked until onPropertyChanged sets it from the owner.
        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_filled_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean isChecked, IOSStyleView.OnChangeType changeType) {
                for (BaseControl i : getControls()) {
                    if (i instanceof RectangleControl) {
                        ((RectangleControl) i).setFilled(isChecked);
                    }
                }
            }
        };
    }

    /**
     * Runs on every change notification whatever the flag, and the owner must be a
     * RectangleControl.
     */
    @Override
    public void onPropertyChanged(int changed) {
        ((ItemSwitcherValue) mItemBase).setValue(((RectangleControl) getOwner()).getFilled());

    }
}

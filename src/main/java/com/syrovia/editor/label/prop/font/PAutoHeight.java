/*
 * Binds the auto-height flag of font controls to an on/off switch row, and sets the footer hint of
 * the group passed in. Flipping the switch writes the new flag to each FontControl returned by
 * getControls() and skips other control types. onPropertyChanged reads the flag back from
 * getOwner(), so the switch mirrors the model.
 */
package com.syrovia.editor.label.prop.font;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;

public class PAutoHeight extends PropertyItem {
    public PAutoHeight(PropertyGroup owner) {
        super(owner);
        // Set on the group passed in, not on this row, so the hint belongs to the whole group.
        owner.mFooterHint     = R.string.DzLabelEditor_autoHeight_footerHint;

        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_autoHeight_prop_name, false) {
            @Override protected void onChanged(View sender, boolean newValue, IOSStyleView.OnChangeType type) {
                for (BaseControl control : PAutoHeight.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl)control).setAutoHeight(newValue);
                    }
                }
            }
        };
    }

    /**
     * getOwner() must be a FontControl here, or the cast throws.
     */
    @Override public void onPropertyChanged(int version) {
        ((ItemSwitcherValue)mItemBase).setValue(((FontControl)getOwner()).getAutoHeight());
    }
}

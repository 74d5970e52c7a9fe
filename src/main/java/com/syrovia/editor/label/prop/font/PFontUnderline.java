/*
 * Binds the underline style of font controls to an on/off switch row. Each toggle calls
 * setFontUnderline on the FontControl entries of getControls() and passes over any other control.
 * onPropertyChanged pulls getFontUnderline() from getOwner() into the switch.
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

public class PFontUnderline extends PropertyItem {
    public PFontUnderline(PropertyGroup group) {
        super(group);

        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_fontUnderline_prop_name, false) {
            @Override protected void onChanged(View sender, boolean newValue, IOSStyleView.OnChangeType type) {
                for (BaseControl control : PFontUnderline.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl)control).setFontUnderline(newValue);
                    }
                }
            }
        };
    }

    /**
     * The cast assumes getOwner() is a FontControl and throws if it is not.
     */
    @Override public void onPropertyChanged(int version) {
        ((ItemSwitcherValue)mItemBase).setValue(((FontControl)getOwner()).getFontUnderline());
    }
}

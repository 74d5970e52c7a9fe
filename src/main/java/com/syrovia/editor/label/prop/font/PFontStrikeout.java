/*
 * Binds the strikeout style of font controls to an on/off switch row. Flipping it calls
 * setFontStrikeout with the new state on every FontControl in getControls() and skips other
 * control types. onPropertyChanged reloads the switch from getOwner().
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

public class PFontStrikeout extends PropertyItem {
    public PFontStrikeout(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_fontStrikeout_prop_name, false) {
            @Override protected void onChanged(View sender, boolean newValue, IOSStyleView.OnChangeType type) {
                for (BaseControl control : PFontStrikeout.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl)control).setFontStrikeout(newValue);
                    }
                }
            }
        };
    }

    /**
     * Throws a ClassCastException if getOwner() is not a FontControl.
     */
    @Override public void onPropertyChanged(int version) {
        ((ItemSwitcherValue)mItemBase).setValue(((FontControl)getOwner()).getFontStrikeout());
    }
}

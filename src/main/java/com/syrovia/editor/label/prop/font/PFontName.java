/*
 * Lets the user pick a font name from the global font manager and applies it to the selected font
 * controls. Tapping the row opens the manager's selection with the owner and its current name. On
 * confirmation, the chosen name is set on each FontControl in getControls(); cancelling changes
 * nothing. onPropertyChanged shows the owner's current name.
 */
package com.syrovia.editor.label.prop.font;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.IFontManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemNameValue;

public class PFontName extends PropertyItem {
    public PFontName(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemNameValue(R.string.DzLabelEditor_fontName_prop_name) {
            @Override public void onClick(View sender) {
                IFontManager fontManager = PFontName.this.getOwner().getGlobalManager();
                fontManager.selectFont((FontControl)PFontName.this.getOwner(), ((FontControl)PFontName.this.getOwner()).getFontName(), new GlobalManager.OnSelectionListener() {
                    // The result is cast to String, so the manager must deliver the font name as a
                    // String.
                    @Override public void onOk(Object source, Object result) {
                        for (BaseControl control : PFontName.this.getControls()) {
                            if (control instanceof FontControl) {
                                ((FontControl)control).setFontName((String)result);
                            }
                        }
                    }

                    @Override public void onCancel(Object source) {
                    }
                });
            }
        };
    }

    /**
     * getOwner() must be a FontControl for this cast to succeed.
     */
    @Override public void onPropertyChanged(int version) {
        ((ItemNameValue)mItemBase).setValue(((FontControl)getOwner()).getFontName());
    }
}

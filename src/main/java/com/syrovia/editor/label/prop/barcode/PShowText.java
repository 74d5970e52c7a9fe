/*
 * Switch row that turns barcode text on or off through the text position value that PTextPosition
 * also sets.
 */
package com.syrovia.editor.label.prop.barcode;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;

/**
 * 条码显示字符属性项目。
 *
 */
public class PShowText extends PropertyItem {
    public PShowText(PropertyGroup group) {
        super(group);
        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_showText_prop_name, true) {
            @Override
            protected void onChanged(View sender, boolean value, IOSStyleView.OnChangeType type) {
                // On writes position 2 and off writes 0. A barcode at position 1 that is switched
                // off and then on again ends at 2.
                for (BaseControl control : PShowText.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setTextPosition(value ? 2 : 0);
                    }
                }
            }
        };
    }

    /**
     * Any nonzero position counts as on.
     */
    @Override
    public void onPropertyChanged(int flags) {
        ((ItemSwitcherValue) mItemBase).setValue(((BarcodeControl) getOwner()).getTextPosition() != 0);
    }
}

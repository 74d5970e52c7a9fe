/*
 * Switch row for showing start and stop characters on barcodes. Flipping it writes the new state
 * to every BarcodeControl in the group, and a refresh copies the owner's current setting back onto
 * the switch.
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
 * 条码显示起止符属性项目。
 *
 */
public class PShowStartStop extends PropertyItem {
    public PShowStartStop(PropertyGroup group) {
        super(group);
        // Starts on until a refresh loads the owner's setting. The owner must be a BarcodeControl
        // for that refresh's cast.
        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_showStartStop_prop_name, true) {
            @Override
            protected void onChanged(View sender, boolean value, IOSStyleView.OnChangeType type) {
                for (BaseControl control : PShowStartStop.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setShowStartStop(value);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int flags) {
        ((ItemSwitcherValue) mItemBase).setValue(((BarcodeControl) getOwner()).getShowStartStop());
    }
}

/*
 * Selects the QR code error-correction level with a segmented item. A change is applied to each
 * QRCodeControl from getControls(), and onPropertyChanged re-selects the segment that matches the
 * owner's current level.
 */
package com.syrovia.editor.label.prop.qrcode;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSegmentSValue;
import com.syrovia.view.menu.ItemSegmentValue;

/**
 * 选择QRCode纠错等级。
 */
public class PEccLevel extends PropertyItem {
    public PEccLevel(PropertyGroup owner) {
        super(owner);

        mItemBase = new ItemSegmentSValue(R.string.DzLabelEditor_eccLevel_prop_name,
                0,
                R.string.DzLabelEditor_eccLevel_values) {
            @Override
            protected void onChanged(View item, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                // The segment index is used as a QRCodeControl.EccLevel ordinal in both
                // directions, so the labels in eccLevel_values must keep the enum's declaration
                // order.
                for (BaseControl i : getControls()) {
                    if (i instanceof QRCodeControl) {
                        ((QRCodeControl) i).setEccLevel(QRCodeControl.EccLevel.values()[newValue]);
                    }
                }
            }
        };
    }

    /**
     * The changed flag is not examined; every call re-reads the level from the owner, which must
     * be a QRCodeControl.
     */
    @Override
    public void onPropertyChanged(int changed) {
        ((ItemSegmentValue) mItemBase).setSelectedIndex(((QRCodeControl) getOwner()).getEccLevel().ordinal());
    }
}

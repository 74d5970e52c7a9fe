/*
 * Centers each selected control inside its own parent's getBoundAlign() rectangle, horizontally
 * with the first button and vertically with the second. Each control is measured against its own
 * parent, so controls with different parents are centered independently. The other axis is left
 * unchanged.
 */
package com.syrovia.editor.label.prop.base;

import android.graphics.RectF;
import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemButtons;

public class PAdjustPosition extends PropertyItem {
    public PAdjustPosition(PropertyGroup grp) {
        super(grp);
        mItemBase = new ItemButtons(R.string.DzLabelEditor_adjustPosition_buttons) {
            @Override
            protected void onButtonClicked_1(View sender) {
                for (BaseControl c : getControls()) {
                    RectF r =  c.getParent().getBoundAlign();
                    // Half the control's real width is taken from the rectangle's center. For a
                    // bound from 0 to 100 and a width of 20, the new X is 40.
                    float newX = r.centerX() - c.getWidthReal() / 2;
                    c.setX(newX);
                }
            }

            @Override
            protected void onButtonClicked_2(View sender) {
                for (BaseControl c : getControls()) {
                    RectF r =  c.getParent().getBoundAlign();
                    float newY = r.centerY() - c.getHeightReal() / 2;
                    c.setY(newY);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int pid) {
    }
}

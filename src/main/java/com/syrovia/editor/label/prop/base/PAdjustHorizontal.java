/*
 * Aligns the selected controls horizontally to the group's left edge, shared center or right edge,
 * one button each. Every handler makes two passes over getControls(): the first finds the group's
 * edges from getX() and getWidthReal(), the second moves each control with setX. Only X changes;
 * widths and Y stay as they are.
 */
package com.syrovia.editor.label.prop.base;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemButtons;

public class PAdjustHorizontal extends PropertyItem {
    public PAdjustHorizontal(PropertyGroup grp) {
        super(grp);
        mItemBase = new ItemButtons(R.string.DzLabelEditor_adjustHorizontal_buttons) {
            @Override
            protected void onButtonClicked_1(View sender) {
                // The smallest X becomes every control's X, so the leftmost control does not move.
                float minLeft = Float.MAX_VALUE;
                for (BaseControl c : getControls()) {
                    if (minLeft > c.getX()) {
                        minLeft = c.getX();
                    }
                }

                for (BaseControl c : getControls()) {
                    c.setX(minLeft );
                }
            }

            @Override
            protected void onButtonClicked_2(View sender) {
                float minLeft = Float.MAX_VALUE;
                float maxRight = Float.MIN_VALUE;

                for (BaseControl c : getControls()) {
                    if (minLeft > c.getX()) {
                        minLeft = c.getX();
                    }
                    float right = c.getX() + c.getWidthReal();
                    if (maxRight < right) {
                        maxRight = right;
                    }
                }
                // Midpoint of the group's span. Controls at x=10 (width 20) and x=40 (width 10)
                // span 10..50, so the center is 30 and they move to x=20 and x=25.
                float centerH = (minLeft + maxRight) / 2;
                for (BaseControl c : getControls()) {
                    c.setX(centerH  - c.getWidthReal() / 2);
                }
            }

            @Override
            protected void onButtonClicked_3(View sender) {
                float maxRight = Float.MIN_VALUE;
                for (BaseControl c : getControls()) {
                    float right = c.getX() + c.getWidthReal();
                    if (maxRight < right) {
                        maxRight = right;
                    }
                }
                for (BaseControl c : getControls()) {
                    // Subtracting each control's own width puts every right edge on the largest
                    // right edge found.
                    c.setX(maxRight - c.getWidthReal());
                }
            }
        };
    }

    /**
     * Nothing to refresh, because the buttons show no value read from a control.
     */
    @Override
    public void onPropertyChanged(int pid) {
    }
}

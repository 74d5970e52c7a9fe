/*
 * Aligns the selected controls vertically to the group's top edge, shared middle or bottom edge,
 * one button each. Every handler first scans getControls() for the extreme edges from getY() and
 * getHeightReal(), then moves each control with setY. X and sizes are left unchanged.
 */
package com.syrovia.editor.label.prop.base;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemButtons;

public class PAdjustVertical extends PropertyItem {
    public PAdjustVertical(PropertyGroup grp) {
        super(grp);
        mItemBase = new ItemButtons(R.string.DzLabelEditor_adjustVertical_buttons) {
            @Override
            protected void onButtonClicked_1(View sender) {
                // The smallest Y becomes every control's Y, so the topmost control does not move.
                float minTop = Float.MAX_VALUE;
                for (BaseControl c : getControls()) {
                    if (minTop > c.getY()) {
                        minTop = c.getY();
                    }
                }

                for (BaseControl c : getControls()) {
                    c.setY(minTop);
                }
            }

            @Override
            protected void onButtonClicked_2(View sender) {
                float minTop = Float.MAX_VALUE;
                float maxBottom = Float.MIN_VALUE;
                for (BaseControl c : getControls()) {
                    if (minTop > c.getY()) {
                        minTop = c.getY();
                    }
                    float bottom = c.getY() + c.getHeightReal();
                    if (maxBottom < bottom) {
                        maxBottom = bottom;
                    }
                }

                // Midpoint of the group's vertical span. Controls at y=0 (height 10) and y=20
                // (height 20) span 0..40, so the middle is 20 and they move to y=15 and y=10.
                float centerV  = (minTop + maxBottom) / 2;

                for (BaseControl c : getControls()) {
                    c.setY(centerV - c.getHeightReal() / 2);
                }
            }

            @Override
            protected void onButtonClicked_3(View sender) {
                float maxBottom = Float.MIN_VALUE;
                for (BaseControl c : getControls()) {
                    float bottom = c.getY() + c.getHeightReal();
                    if (maxBottom < bottom) {
                        maxBottom = bottom;
                    }
                }
                for (BaseControl c : getControls()) {
                    // Subtracting each control's own height lands every bottom edge on the largest
                    // bottom edge found.
                    c.setY(maxBottom - c.getHeightReal());
                }
            }
        };
    }

    /**
     * Nothing to refresh, since the buttons show no value from a control.
     */
    @Override
    public void onPropertyChanged(int pid) {
    }
}

/*
 * Spreads the selected controls evenly along X (first button) or Y (second button), keeping the
 * outermost edges where they are. Each handler copies getControls() into a new list and sorts it
 * by control center. It sums the sizes, finds the overall span, and divides the leftover gap
 * equally. Then it lays the controls out one after another in sorted order.
 */
package com.syrovia.editor.label.prop.base;

import android.view.View;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzFloat;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemButtons;

import java.util.Comparator;

public class PAdjustSpace extends PropertyItem {
    public PAdjustSpace(PropertyGroup grp) {
        super(grp);
        mItemBase = new ItemButtons(R.string.DzLabelEditor_adjustSpace_buttons) {
            @Override
            protected void onButtonClicked_1(View sender) {
                // Sorting a copy leaves the order of what getControls() returns untouched.
                DzArrayList<BaseControl> controls = new DzArrayList<>();
                controls.addAll(getControls());
                controls.sort(new Comparator<BaseControl>() {
                    @Override
                    public int compare(BaseControl o1, BaseControl o2) {
                        // Ordering is by center, not by left edge, so a wide control that starts
                        // further left can still come after a narrow one. Centers that
                        // DzFloat.equals reports equal with argument 3 compare as 0.
                        float v1 = o1.getX() + o1.getWidthReal() / 2;
                        float v2 = o2.getX() + o2.getWidthReal() / 2;
                        if (DzFloat.equals(v1, v2, 3)) {
                            return 0;
                        }
                        if (v1 < v2) {
                            return -1;
                        }
                        return 1;
                    }
                });
                float minLeft = Float.MAX_VALUE;
                float maxRight = Float.MIN_VALUE;
                float target = 0;
                float all = 0;
                for (BaseControl c : controls) {
                    if (minLeft > c.getX()) {
                        minLeft = c.getX();
                    }
                    // The widths are summed so the free space is whatever the span leaves after
                    // subtracting the controls.
                    all += c.getWidthReal();
                    float right = c.getX() + c.getWidthReal();
                    if (maxRight < right) {
                        maxRight = right;
                    }
                }
                target = minLeft;
                // The leftover span is split over the gaps between neighbours, which number one
                // less than the controls. Take x=0 (w10), x=30 (w10) and x=50 (w20): the span is
                // 70 and the widths sum to 40. That gives a space of 15, and the controls are
                // placed at 0, 25 and 50.
                float space = (maxRight - minLeft - all) / (controls.size() - 1);
                for (BaseControl c : controls) {
                    c.setX(target);
                    // Each next control starts after the previous one's width plus the gap. The
                    // first stays at the minimum X, and the last ends at the original right edge.
                    target += c.getWidthReal() + space;
                }
            }

            @Override
            protected void onButtonClicked_2(View sender) {
                DzArrayList<BaseControl> controls = new DzArrayList<>();
                controls.addAll(getControls());
                controls.sort(new Comparator<BaseControl>() {
                    @Override
                    public int compare(BaseControl o1, BaseControl o2) {
                        // Same scheme as the horizontal case, using Y, heights and vertical
                        // centers.
                        float v1 = o1.getY() + o1.getHeightReal() / 2;
                        float v2 = o2.getY() + o2.getHeightReal() / 2;
                        if (DzFloat.equals(v1, v2, 3)) {
                            return 0;
                        }
                        if (v1 < v2) {
                            return -1;
                        }
                        return 1;
                    }
                });
                float minTop = Float.MAX_VALUE;
                float maxBottom = Float.MIN_VALUE;
                float target = 0;
                float all = 0;
                for (BaseControl c : controls) {
                    if (minTop > c.getY()) {
                        minTop = c.getY();
                    }
                    all += c.getHeightReal();
                    float bottom = c.getY() + c.getHeightReal();
                    if (maxBottom < bottom) {
                        maxBottom = bottom;
                    }
                }
                target = minTop;
                // Free vertical space is shared across the gaps, one fewer than the controls, with
                // the first control pinned to the minimum top.
                float space = (maxBottom - minTop - all) / (controls.size() - 1);
                for (BaseControl c : controls) {
                    c.setY(target);
                    target += c.getHeightReal() + space;
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int pid) {
    }
}

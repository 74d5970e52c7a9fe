/*
 * A DzTextView for marquee text that, by default, shifts free space into padding so text and its
 * compound drawables stay together per the gravity. Text changes request a layout, and onLayout
 * measures the wrap-content size to find spare space, then moves it to the side the gravity leaves
 * empty.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * 为了方便处理跑马灯效果
 */
public class DzMarqueeView extends DzTextView {

    public DzMarqueeView(Context context) {
        this(context, null);
    }

    public DzMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DzMarqueeView);

        // Attribute 0 sets the selected state, true by default, since a TextView's marquee runs
        // only while selected or focused; attribute 1 enables the padding adjustment.
        setSelected(ta.getBoolean(0, true));
        adjustDrawablePadding = ta.getBoolean(1, true);

        ta.recycle();
    }

    protected boolean adjustDrawablePadding = true;

    public boolean getAdjustDrawablePadding() {
        return adjustDrawablePadding;
    }

    public void setAdjustDrawablePadding(boolean adjustDrawablePadding) {
        if (this.adjustDrawablePadding != adjustDrawablePadding) {
            this.adjustDrawablePadding = adjustDrawablePadding;
            requestLayout();
        }
    }

    /**
     * Measures at wrap-content, then restores the dimensions from the last layout pass so the
     * view's real size is not disturbed; API 11 and up also keep the measured state bits.
     */
    @SuppressLint("NewApi")
    public Point getWrapContentSize() {
        int width, height;

        if (Build.VERSION.SDK_INT >= 11) {
            width = getMeasuredWidthAndState();
            height = getMeasuredHeightAndState();
        } else {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }

        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Point size = new Point(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(width, height);
        return size;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // A new text width changes the spare space, so layout must run again to recompute padding.
        if (adjustDrawablePadding && isPaddingOffsetRequired()) {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adjustDrawablePadding && isPaddingOffsetRequired()) {
            try {
                int hspace = 0, vspace = 0;
                // Each value is the extra space a compound drawable takes on that side beyond
                // plain padding; all zero means no drawables and nothing to adjust.
                int l = getCompoundPaddingLeft() - getPaddingLeft();
                int r = getCompoundPaddingRight() - getPaddingRight();
                int t = getCompoundPaddingTop() - getPaddingTop();
                int b = getCompoundPaddingBottom() - getPaddingBottom();

                if (l != 0 || r != 0 || t != 0 || b != 0) {
                    Point size = getWrapContentSize();
                    // Spare space between the view's size and its content. For example, width 200
                    // with wrap width 120 gives hspace 80.
                    hspace = getWidth() - size.x;
                    vspace = getHeight() - size.y;

                    switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.LEFT:
                            r = r != 0 ? hspace : 0;
                            l = 0;
                            break;
                        case Gravity.RIGHT:
                            l = l != 0 ? hspace : 0;
                            r = 0;
                            break;
                        default:
                            // Centered: spare space is split, the odd pixel going left; hspace 81
                            // gives r 40 and l 41.
                            if (l != 0 || r != 0) {
                                r = hspace / 2;
                                l = hspace - r;
                            } else {
                                l = r = 0;
                            }
                            break;
                    }

                    switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.TOP:
                            b = b != 0 ? vspace : 0;
                            t = 0;
                            break;
                        case Gravity.BOTTOM:
                            t = t != 0 ? vspace : 0;
                            b = 0;
                            break;
                        default:
                            if (t != 0 || b != 0) {
                                b = vspace / 2;
                                t = vspace - b;
                            } else {
                                t = b = 0;
                            }
                            break;
                    }

                    if (l != 0 || t != 0 || r != 0 || b != 0) {
                        // Added to the current padding and clamped at zero; setPadding itself
                        // requests another layout.
                        l = getPaddingLeft() + l;
                        l = Math.max(0, l);
                        t = getPaddingTop() + t;
                        t = Math.max(0, t);
                        r = getPaddingRight() + r;
                        r = Math.max(0, r);
                        b = getPaddingBottom() + b;
                        b = Math.max(0, b);

                        setPadding(l, t, r, b);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Reports size changes of a frame layout to one listener. Setting a listener reports the current
 * size at once, with old and new sizes equal. Later changes are posted to the view's queue, so the
 * listener runs after the current layout pass rather than inside it.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DzFrameLayout extends FrameLayout {

    public DzFrameLayout(Context context) {
        this(context, null);
    }

    public DzFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnSizeChangedListener {

        void onSizeChanged(FrameLayout view, int w, int h, int oldw, int oldh);

    }

    /**
     * Holds the only listener; setting a new one replaces the old, and null stops reports.
     */
    protected OnSizeChangedListener mListener = null;

    @SuppressLint("NewApi")
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;

        // Below API 19 isAttachedToWindow is unavailable, so the current size is reported
        // unconditionally; an unattached view may report zero.
        if (mListener != null && (Build.VERSION.SDK_INT < 19 || isAttachedToWindow())) {
            int w = getWidth();
            int h = getHeight();
            mListener.onSizeChanged(this, w, h, w, h);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mListener != null) {
            post(new Runnable() {

                @Override
                public void run() {
                    // Re-checked because the listener may be cleared between posting and running.
                    if (mListener != null) {
                        mListener.onSizeChanged(DzFrameLayout.this, w, h, oldw, oldh);
                    }
                }
            });
        }
    }

}

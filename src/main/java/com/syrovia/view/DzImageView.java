/*
 * An ImageView subclass that adds only constructors, chaining down to the three-argument form with
 * null attributes and a zero default style.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DzImageView extends ImageView {

    public DzImageView(Context context) {
        this(context, null);
    }

    public DzImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

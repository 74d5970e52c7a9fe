/*
 * A TextView that tells a listener when the input method finishes composing text, by wrapping each
 * input connection it hands out.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

public class DzTextView extends TextView {
    public interface OnFinishComposingListener {
        void onFinishComposing();
    }

    private OnFinishComposingListener mFinishComposingListener;

    public DzTextView(Context context) {
        this(context, null);
    }

    public DzTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        mFinishComposingListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection the parent provides is wrapped so finishComposingText can be observed.
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // A null from the parent, as TextView returns when it takes no text input, is passed
        // through unwrapped, so no listener call can happen then.
        if (target == null) {
            return null;
        }
        // false means setTarget may not swap the target later.
        return new DzInputConnection(target, false);
    }

    class DzInputConnection extends InputConnectionWrapper {
        public DzInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            // The listener runs before the call is forwarded, and the forwarded result is returned
            // unchanged.
            if (mFinishComposingListener != null) {
                mFinishComposingListener.onFinishComposing();
            }
            return super.finishComposingText();
        }
    }
}

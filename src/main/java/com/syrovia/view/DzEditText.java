/*
 * An EditText whose input connection is wrapped so that each time the input method finishes
 * composing, an optional listener is told before the call goes on. The wrapped connection's result
 * is returned unchanged, and with no listener set the wrapper only delegates.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class DzEditText extends EditText {
	
	public DzEditText(Context context) {
		this(context, null);
	}

	public DzEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DzEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnFinishComposingListener mFinishComposingListener;

	public void setOnFinishComposingListener(OnFinishComposingListener listener) {
		this.mFinishComposingListener = listener;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The wrapper is created with mutable false around whatever connection EditText builds.
		return new DzInputConnection(super.onCreateInputConnection(outAttrs),
				false);
	}

	public interface OnFinishComposingListener {
		public void onFinishComposing();
	}

	class DzInputConnection extends InputConnectionWrapper {

		public DzInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean finishComposingText() {
			// The listener is called before the target connection finishes composing, so it runs
			// while the composing text is still in place.
			if (mFinishComposingListener != null) {
				mFinishComposingListener.onFinishComposing();
			}
			return super.finishComposingText();
		}
	}
}

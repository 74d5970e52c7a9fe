/*
 * A numeric stepper built from two segments: a prev button at index 0 that steps the value down
 * and a next button at index 1 that steps it up. Three fields hold the minimum, maximum and
 * current value, and every change to them ends in updateEnableState, which turns each button on or
 * off by comparing the value with its bounds. next and prev act only while their button is
 * enabled, so the enabled state is the bound check. After each step the selection listener gets
 * the old and the new value.
 */
package com.syrovia.view.ios;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.view.DzRepeatClickListener;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class IOSStepperView extends IOSSegmentView implements IOSStyleView {

	// 最小值
	protected int stepperMinValue = -2147483647;
	// 最大值
	protected int stepperMaxValue = Integer.MAX_VALUE;
	// 当前值
	protected int stepperCurValue = 0;

	public IOSStepperView(Context context) {
		this(context, null);
	}

	public IOSStepperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public IOSStepperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		// The two segments added below must be the first two, because enablePrev and enableNext
		// find them by index 0 and 1.
		clearSegments();

		final IOSTextView prevView = addSegment("");
		DzView.setTextViewIcon(prevView, R.drawable.icon_prev);
		// A click on the prev segment steps the value down, tagged as UIPrev.
		new DzRepeatClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prev(OnChangeType.UIPrev);
			}
		}, prevView);

		final IOSTextView nextView = addSegment("");
		DzView.setTextViewIcon(nextView, R.drawable.icon_next);
		// A click on the next segment steps the value up, tagged as UINext.
		new DzRepeatClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				next(OnChangeType.UINext);
			}
		}, nextView);

		// 属性顺序：最小值、最大值、当前值
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IOSStepperView);
		// Minimum and maximum are read before the current value, because the default for the
		// current value is derived from them.
		stepperMinValue = ta.getInt(0, stepperMinValue);
		stepperMaxValue = ta.getInt(1, stepperMaxValue);
		// With no current value given, it starts at the midpoint; with the default bounds this is
		// (-2147483647 + 2147483647) / 2 = 0, and since the sum is taken as a long it cannot
		// overflow.
		stepperCurValue = ta.getInt(2, (int) (((long) stepperMinValue + stepperMaxValue) / 2));
		ta.recycle();

		// Sets both buttons from the values just read; the attribute values are stored as given,
		// without any clamping.
		updateEnableState();
	}

	public int getMinValue() {
		return stepperMinValue;
	}

	/**
	 * The maximum and the current value are raised to the new minimum when they lie below it.
	 * Example: min 0, max 5, value 3, setMinValue(4) gives value 4 and disables prev. The listener
	 * is not called.
	 */
	public void setMinValue(int value) {
		stepperMinValue = value;
		if (stepperMaxValue < value) {
			stepperMaxValue = value;
		}
		if (stepperCurValue < value) {
			stepperCurValue = value;
			updateEnableState();
		} else {
			updateEnableState();
		}
	}

	public int getMaxValue() {
		return stepperMaxValue;
	}

	/**
	 * The minimum and the current value are lowered to the new maximum when they lie above it.
	 * Example: min 0, max 10, value 8, setMaxValue(6) gives value 6 and disables next. The
	 * listener is not called.
	 */
	public void setMaxValue(int value) {
		stepperMaxValue = value;
		if (stepperMinValue > value) {
			stepperMinValue = value;
		}
		if (stepperCurValue > value) {
			stepperCurValue = value;
			updateEnableState();
		} else {
			updateEnableState();
		}
	}

	public int getValue() {
		return stepperCurValue;
	}

	/**
	 * The range is widened to take the value in; the value itself is never clamped. Example: min
	 * 0, max 10, setValue(15) sets max to 15 and disables next. The listener is not called.
	 */
	public void setValue(int value) {
		if (stepperMinValue > value) {
			stepperMinValue = value;
		}
		if (stepperMaxValue < value) {
			stepperMaxValue = value;
		}
		if (stepperCurValue != value) {
			stepperCurValue = value;
			updateEnableState();
		} else {
			updateEnableState();
		}
	}

	public void updateEnableState() {
		enablePrev(stepperCurValue > stepperMinValue);
		enableNext(stepperCurValue < stepperMaxValue);
	}

	/**
	 * Left empty, so the stepper's segments never take the selected look; they act as buttons.
	 */
	@Override
	protected void setSegmentSelected(int index, boolean selected) {}

	public boolean isPrevEnabled() {
		return getSegmentView(0).isEnabled();
	}

	public void enablePrev(boolean enabled) {
		getSegmentView(0).setEnabled(enabled);
	}

	public boolean isNextEnabled() {
		return getSegmentView(1).isEnabled();
	}

	public void enableNext(boolean enabled) {
		getSegmentView(1).setEnabled(enabled);
	}

	public void next() {
		next(OnChangeType.UINext);
	}

	/**
	 * Segment 1 is enabled only while value < max, so the increment cannot pass the maximum or
	 * overflow. Example: value 4, max 5 gives 5, next is disabled, and the listener gets (4, 5).
	 */
	protected void next(OnChangeType changeType) {
		if (isNextEnabled()) {
			stepperCurValue++;
			updateEnableState();
			// The listener is copied to a local, so the null check and the call use the same
			// reference.
			OnSelectionChanged listener = onSelectionChanged;
			if (listener != null) {
				listener.onChanged(this, stepperCurValue - 1, stepperCurValue, changeType);
			}
		}
	}

	public void prev() {
		prev(OnChangeType.UIPrev);
	}

	/**
	 * Mirror of next: it runs only while value > min. Example: value 1, min 0 gives 0, and the
	 * listener gets (1, 0).
	 */
	protected void prev(OnChangeType changeType) {
		if (isPrevEnabled()) {
			stepperCurValue--;
			updateEnableState();
			OnSelectionChanged listener = onSelectionChanged;
			if (listener != null) {
				listener.onChanged(this, stepperCurValue + 1, stepperCurValue, changeType);
			}
		}
	}

}

/*
 * A text view that tints its text and compound drawables with a lighting color that depends on its
 * state. Five colors come from the IOSImageView styleable, with resource colors as defaults.
 * drawableStateChanged picks one color, with disabled first, then pressed, focused, selected and
 * normal. It multiplies the stored base text color by that color and sets it as a color filter on
 * the drawables. lightingColorCurrent caches the color last applied, and refreshDrawableState
 * clears it so that the next state change applies the tint again.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.view.DzMarqueeView;
import com.syrovia.view.R;

public class IOSTextView extends DzMarqueeView implements IOSStyleView {

	/**
	 * Lighting color last applied; 0 means none, so the next state change applies one.
	 */
	protected int lightingColorCurrent = 0;
	protected int lightingColorNormal;
	protected int lightingColorPressed;
	protected int lightingColorFocused;
	protected int lightingColorSelected;
	protected int lightingColorDisabled;
	/**
	 * Untinted base text color. It is kept apart because the color written by the tint is already
	 * multiplied, and tinting that again would compound.
	 */
	protected int currentTextColor;

	public IOSTextView(Context context) {
		this(context, null);
	}

	public IOSTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IOSTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 属性顺序：1 正常、2 按下、3 焦点、4 选中、5 禁用
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IOSImageView);
		Resources r = context.getResources();

		int color = r.getColor(R.color.iOS_lightingColorNormal);
		color = ta.getColor(1, color);
		lightingColorNormal = color;
		color = r.getColor(R.color.iOS_lightingColorPressed);
		color = ta.getColor(2, color);
		lightingColorPressed = color;
		color = r.getColor(R.color.iOS_lightingColorFocused);
		color = ta.getColor(3, color);
		lightingColorFocused = color;
		color = r.getColor(R.color.iOS_lightingColorSelected);
		color = ta.getColor(4, color);
		lightingColorSelected = color;
		color = r.getColor(R.color.iOS_lightingColorDisabled);
		color = ta.getColor(5, color);
		lightingColorDisabled = color;

		ta.recycle();

		// Passes the current colors back through the override below, so a non-stateful color is
		// stored as the base and the tint gets applied.
		setTextColor(getTextColors());
	}

	public int getLightingColorNormal() {
		return lightingColorNormal;
	}

	public void setLightingColorNormal(int value) {
		// Each setter recomputes at once; if the changed color is the one now in use, it no longer
		// equals the cached value, so it is applied again.
		if (lightingColorNormal != value) {
			lightingColorNormal = value;
			drawableStateChanged();
		}
	}

	public int getLightingColorPressed() {
		return lightingColorPressed;
	}

	public void setLightingColorPressed(int value) {
		if (lightingColorPressed != value) {
			lightingColorPressed = value;
			drawableStateChanged();
		}
	}

	public int getLightingColorFocused() {
		return lightingColorFocused;
	}

	public void setLightingColorFocused(int value) {
		if (lightingColorFocused != value) {
			lightingColorFocused = value;
			drawableStateChanged();
		}
	}

	public int getLightingColorSelected() {
		return lightingColorSelected;
	}

	public void setLightingColorSelected(int value) {
		if (lightingColorSelected != value) {
			lightingColorSelected = value;
			drawableStateChanged();
		}
	}

	public int getLightingColorDisabled() {
		return lightingColorDisabled;
	}

	public void setLightingColorDisabled(int value) {
		if (lightingColorDisabled != value) {
			lightingColorDisabled = value;
			drawableStateChanged();
		}
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		currentTextColor = color;
		refreshDrawableState();
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		// A stateful list is left for the framework to resolve; only a single color becomes the
		// base for tinting, which matches the check in drawableStateChanged.
		if (colors != null && !colors.isStateful()) {
			currentTextColor = colors.getDefaultColor();
		}
		refreshDrawableState();
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// mutate() keeps the color filter set later from changing other users of the same drawable
		// resource.
		super.setCompoundDrawables(left != null ? left.mutate() : null, //
				top != null ? top.mutate() : null, //
				right != null ? right.mutate() : null, //
				bottom != null ? bottom.mutate() : null);
		refreshDrawableState();
	}

	@Override
	public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
		super.setCompoundDrawablesRelative(start != null ? start.mutate() : null, //
				top != null ? top.mutate() : null, //
				end != null ? end.mutate() : null, //
				bottom != null ? bottom.mutate() : null);
		refreshDrawableState();
	}

	@Override
	public void refreshDrawableState() {
		// Clearing the cache makes the next drawableStateChanged apply the tint again, even when
		// the state color is unchanged; new text colors or drawables have not been tinted yet.
		lightingColorCurrent = 0;
		super.refreshDrawableState();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		int[] state = getDrawableState();
		int color = lightingColorDisabled;

		// do/while(false) works as a breakable block, so the first match wins. The disabled color
		// applies even when it is 0, but a state color of 0 is skipped. Example: enabled and
		// pressed with a pressed color of 0 falls through to the focused check.
		do {
			if (!StateSet.stateSetMatches(ENABLED_STATE_SET, state)) {
				break;
			}
			color = lightingColorPressed;
			if (color != 0 && StateSet.stateSetMatches(PRESSED_STATE_SET, state)) {
				break;
			}
			color = lightingColorFocused;
			if (color != 0 && StateSet.stateSetMatches(FOCUSED_STATE_SET, state)) {
				break;
			}
			color = lightingColorSelected;
			if (color != 0 && StateSet.stateSetMatches(SELECTED_STATE_SET, state)) {
				break;
			}
			color = lightingColorNormal;
			break;
		} while (false);

		if (color != lightingColorCurrent) {
			lightingColorCurrent = color;
			ColorFilter filter = IOSImageView.obtainColorFilter(color);
			ColorStateList csl = getTextColors();
			// The text is tinted only when it has one plain color: the base color multiplied by
			// the lighting color.
			if (csl == null || !csl.isStateful()) {
				super.setTextColor(IOSImageView.colorProduct(currentTextColor, color));
			}

			Drawable[] cds = getCompoundDrawables();
			if (null != cds && cds.length > 0) {
				for (Drawable cd : cds) {
					// One filter object is shared by all the non-stateful compound drawables;
					// stateful ones are left as they are.
					if (null != cd && !cd.isStateful()) {
						cd.setColorFilter(filter);
					}
				}
			}
		}

	}

}

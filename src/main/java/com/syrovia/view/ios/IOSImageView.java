/*
 * Tints a non-stateful image by combining a foreground color with a lighting color chosen from the
 * view's current drawable state. The constructor reads six colors from styled attributes, falling
 * back to resource defaults. Each setter stores its value and reruns drawableStateChanged, which
 * picks the lighting color, multiplies it with the foreground in colorProduct, and turns the
 * product into a filter through obtainColorFilter. Filters are cached in a static map shared by
 * every instance. lightingColorCurrent remembers the last applied lighting color, so a state pass
 * that picks the same color skips rebuilding the filter.
 */
package com.syrovia.view.ios;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.common.DzColor;
import com.syrovia.view.DzImageView;
import com.syrovia.view.R;

import java.util.HashMap;

/**
 * 模仿iOS风格的ImageView控件（带前景色及不同状态高光色）
 *
 */
public class IOSImageView extends DzImageView implements IOSStyleView {

    // 保存所有的ColorFilter
    @SuppressLint("UseSparseArrays")
    static protected final HashMap<Integer, ColorFilter> sColorFilterMap = new HashMap<>(7);

    // 前景色
    protected int foregroundColor;
    // 各个状态的高光色，按下/焦点/选中状态为0时不使用该状态的高光色
    protected int lightingColorNormal;
    protected int lightingColorPressed;
    protected int lightingColorFocused;
    protected int lightingColorSelected;
    protected int lightingColorDisabled;
    /**
     * Reset to 0 by refreshDrawableState and setForegroundColor, so that the next state pass
     * recomputes and reapplies the filter for any non-zero lighting color.
     */
    protected int lightingColorCurrent = 0;

    public IOSImageView(Context context) {
        this(context, null);
    }

    public IOSImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indexes 0 to 5 of this styleable hold, in order, the foreground and then the normal,
        // pressed, focused, selected and disabled lighting colors; a missing attribute keeps the
        // resource color read just before it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSImageView);

        Resources res = context.getResources();

        int color = res.getColor(R.color.iOS_foregroundColor);
        foregroundColor = a.getColor(0, color);

        color = res.getColor(R.color.iOS_lightingColorNormal);
        lightingColorNormal = a.getColor(1, color);
        color = res.getColor(R.color.iOS_lightingColorPressed);
        lightingColorPressed = a.getColor(2, color);
        color = res.getColor(R.color.iOS_lightingColorFocused);
        lightingColorFocused = a.getColor(3, color);
        color = res.getColor(R.color.iOS_lightingColorSelected);
        lightingColorSelected = a.getColor(4, color);
        color = res.getColor(R.color.iOS_lightingColorDisabled);
        lightingColorDisabled = a.getColor(5, color);

        a.recycle();
    }

    /**
     * 获得当前的前景色
     */
    public int getForegroundColor() {
        return foregroundColor;
    }

    /**
     * 设置当前的前景色
     */
    public void setForegroundColor(int foregroundColor) {
        if (this.foregroundColor != foregroundColor) {
            this.foregroundColor = foregroundColor;
            // The foreground is not part of the lightingColorCurrent comparison, so the cached
            // value is cleared; otherwise drawableStateChanged would skip the new product whenever
            // the state's lighting color is unchanged.
            lightingColorCurrent = 0;
            drawableStateChanged();
        }
    }


    /**
     * 获得正常状态下的高光色
     */
    public int getLightingColorNormal() {
        return lightingColorNormal;
    }

    /**
     * 设置正常状态下的高光色
     */
    public void setLightingColorNormal(int lightingColorNormal) {
        if (this.lightingColorNormal != lightingColorNormal) {
            this.lightingColorNormal = lightingColorNormal;
            // No reset is needed here: if the changed color is the one the current state picks, it
            // now differs from lightingColorCurrent and the filter is rebuilt.
            drawableStateChanged();
        }
    }

    /**
     * 获得按下状态下的高光色
     */
    public int getLightingColorPressed() {
        return lightingColorPressed;
    }

    /**
     * 设置按下状态下的高光色
     */
    public void setLightingColorPressed(int lightingColorPressed) {
        if (this.lightingColorPressed != lightingColorPressed) {
            this.lightingColorPressed = lightingColorPressed;
            drawableStateChanged();
        }
    }

    /**
     * 获得获得焦点状态下的高光色
     */
    public int getLightingColorFocused() {
        return lightingColorFocused;
    }

    /**
     * 设置获得焦点状态下的高光色
     */
    public void setLightingColorFocused(int lightingColorFocused) {
        if (this.lightingColorFocused != lightingColorFocused) {
            this.lightingColorFocused = lightingColorFocused;
            drawableStateChanged();
        }
    }

    /**
     * 获得选中状态下的高光色
     */
    public int getLightingColorSelected() {
        return lightingColorSelected;
    }

    /**
     * 设置选中状态下的高光色
     */
    public void setLightingColorSelected(int lightingColorSelected) {
        if (this.lightingColorSelected != lightingColorSelected) {
            this.lightingColorSelected = lightingColorSelected;
            drawableStateChanged();
        }
    }

    /**
     * 获得不可用状态下的高光色
     */
    public int getLightingColorDisabled() {
        return lightingColorDisabled;
    }

    /**
     * 设置不可用状态下的高光色
     */
    public void setLightingColorDisabled(int lightingColorDisabled) {
        if (this.lightingColorDisabled != lightingColorDisabled) {
            this.lightingColorDisabled = lightingColorDisabled;
            drawableStateChanged();
        }
    }

    @Override
    public void refreshDrawableState() {
        // Clearing the cached color makes the drawableStateChanged pass that super triggers
        // rebuild and reapply the filter.
        lightingColorCurrent = 0;
        super.refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // 父类刷新了View的状态，我们的View需要刷新高光及前景
        Drawable drawable = getDrawable();
        // Stateful drawables handle their own states, so only plain drawables are tinted; with no
        // drawable nothing happens.
        if ((drawable != null) && !drawable.isStateful()) {
            int[] stateSet = getDrawableState();

            int lightingColor;
            // Priority is disabled, pressed, focused, selected, normal. A pressed, focused or
            // selected color of 0 skips that state, so a pressed and selected view with
            // lightingColorPressed 0 gets lightingColorSelected.
            if (!StateSet.stateSetMatches(ENABLED_STATE_SET, stateSet)) {
                // 非使能状态
                lightingColor = lightingColorDisabled;
            } else if (
                    lightingColorPressed != 0
                            && StateSet.stateSetMatches(PRESSED_STATE_SET, stateSet)
                    ) {
                // 按下状态
                lightingColor = lightingColorPressed;
            } else if (
                    lightingColorFocused != 0
                            && StateSet.stateSetMatches(FOCUSED_STATE_SET, stateSet)
                    ) {
                // 获得焦点状态
                lightingColor = lightingColorFocused;
            } else if (
                    lightingColorSelected != 0
                            && StateSet.stateSetMatches(SELECTED_STATE_SET, stateSet)
                    ) {
                // 选中状态
                lightingColor = lightingColorSelected;
            } else {
                // 其他状态
                lightingColor = lightingColorNormal;
            }

            if (lightingColor != lightingColorCurrent) {
                lightingColorCurrent = lightingColor;

                // 刷新前景色合成色
                int colorFilter = colorProduct(lightingColor, foregroundColor);
                // A product of opaque white yields a null filter, which clears any tint.
                this.setColorFilter(obtainColorFilter(colorFilter));
            }
        }
    }

    /**
     * 返回两个颜色值的乘积结果
     */
    static public int colorProduct(int color1, int color2) {
        // A color whose RGB part equals 0x010201 requests grayscale: the result is a gray with r,
        // g and b all set to DzColor.gray of the other color, and alpha set to the product of both
        // alphas.
        if ((color1 & 0x00FFFFFF) == 0x00010201) {
            int v = DzColor.gray(color2);
            color2 = Color.argb(Color.alpha(color1) * Color.alpha(color2) / 255, v, v, v);
        } else if ((color2 & 0x00FFFFFF) == 0x00010201) {
            int v = DzColor.gray(color1);
            color2 = Color.argb(Color.alpha(color1) * Color.alpha(color2) / 255, v, v, v);
        } else if (color1 == 0xFFFFFFFF) {
            // 什么都不变
        } else if (color2 == 0xFFFFFFFF) {
            // Opaque white on either side acts as identity and returns the other color unchanged.
            color2 = color1;
        } else {
            // Each channel is multiplied and scaled back into 0..255. For example, 0xFF808080
            // times 0xFFFF0000 gives alpha 255, red 128*255/255 = 128, green and blue 0, so
            // 0xFF800000.
            int alpha = Color.alpha(color1) * Color.alpha(color2) / 255;
            int red = Color.red(color1) * Color.red(color2) / 255;
            int green = Color.green(color1) * Color.green(color2) / 255;
            int blue = Color.blue(color1) * Color.blue(color2) / 255;
            color2 = Color.argb(alpha, red, green, blue);
        }

        return color2;
    }

    /**
     * 根据color生产一个ColorFilter对象
     */
    @SuppressWarnings("deprecation")
    static public ColorFilter obtainColorFilter(int color) {
        // Opaque white would give an identity matrix, so null is returned instead and this value
        // is never cached.
        if (color == 0xFFFFFFFF) {
            // 没有变化，返回空
            return null;
        }

        final ColorFilter colorFilter;

        // The lock covers only the lookup and the insert; the filter is built outside it, and if
        // two callers build one color at once, the later put replaces the earlier entry.
        synchronized (sColorFilterMap) {
            if (sColorFilterMap.containsKey(color)) {
                return sColorFilterMap.get(color);
            }
        }

        // 指定颜色为灰度图转换的特殊定义
        if ((color & 0x00FFFFFF) == 0x00010201) {
            // Saturation 0 maps every pixel to gray; entry 18 of the 4x5 matrix scales alpha, so
            // the alpha byte of the requested color sets the output opacity.
            ColorMatrix cmatrix = new ColorMatrix();
            cmatrix.setSaturation(0);
            float a = (float) ((color >>> 24) & 0xFF) / 255;
            cmatrix.getArray()[18] = a;
            colorFilter = new ColorMatrixColorFilter(cmatrix);
        } else {
            float r = (float) ((color >>> 16) & 0xFF) / 255;
            float g = (float) ((color >>> 8) & 0xFF) / 255;
            float b = (float) ((color >>> 0) & 0xFF) / 255;
            float a = (float) ((color >>> 24) & 0xFF) / 255;

            // Channels become 0..1 scales on the diagonal of the 4x5 matrix (entries 0, 6, 12 and
            // 18 multiply R, G, B and A) with zero offsets. For example, 0x80FF0000 keeps red,
            // removes green and blue, and scales alpha by 128/255, about 0.5.
            float[] matrix = new float[20];
            matrix[0] = r;
            matrix[6] = g;
            matrix[12] = b;
            matrix[18] = a;
            colorFilter = new ColorMatrixColorFilter(matrix);
        }

        synchronized (sColorFilterMap) {
            sColorFilterMap.put(color, colorFilter);
        }

        return colorFilter;
    }
}

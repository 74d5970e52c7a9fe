/*
 * Base for property rows that show a length. Subclasses supply the current number through getValue
 * and an input action through inputValue, and the inner row item stores the number as an
 * EditorLength and formats it through the overridable getShownValue.
 */
package com.syrovia.editor.label.prop;

import android.view.View;

import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.menu.ItemNameValue;

/**
 * 尺寸属性项目基类。
 *
 */
public abstract class PropertyDimension extends PropertyItem {
    public PropertyDimension(PropertyGroup group, Object title) {
        super(group);
        mItemBase = new ItemDimensionValue(title);
    }

    public abstract void inputValue(View sender);

    public abstract float getValue();

    public void onPropertyChanged(int flags) {
        ((ItemDimensionValue) mItemBase).setValue(getValue());
    }

    public Object getShownValue(EditorLength value) {
        return value.toShown();
    }

    public class ItemDimensionValue extends ItemNameValue {
        public ItemDimensionValue(Object name) {
            super(name, EditorLength.sZero);
        }

        @Override
        protected Object getShownValue() {
            return PropertyDimension.this.getShownValue(getValue());
        }

        public EditorLength getValue() {
            return (EditorLength) itemValue;
        }

        /**
         * Replaces the stored length only when EditorLength.compare, called with 3, reports a
         * difference, so a refresh with an equal value leaves the item as it is.
         */
        public void setValue(float value) {
            if (EditorLength.compare(getValue().value, value, 3) != 0) {
                super.setValue(new EditorLength(value));
            }
        }

        @Override
        public void onClick(View sender) {
            PropertyDimension.this.inputValue(sender);
        }
    }
}

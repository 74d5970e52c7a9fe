/*
 * Finds the highest attribute index whose name equals name, giving -1 when absent or when attrs or
 * name is null or empty.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.AttributeSet;

public abstract class DzAttributeSet {
	public static int findAttribute(AttributeSet attrs, String name) {
		if (attrs == null || TextUtils.isEmpty(name)) return -1;

		for (int i = attrs.getAttributeCount() - 1; i >= 0; --i) {
			if (name.equals(attrs.getAttributeName(i))) {
				return i;
			}
		}
		return -1;
	}
}

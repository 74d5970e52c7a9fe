/*
 * A mutable boolean holder whose parsing accepts loose text: after trimming, the first character
 * decides the value, and a leading 'o' is checked further for "on". toString writes "yes" or "no",
 * which valueOf reads back as true or false. The equals overloads compare against Boolean, String
 * and DzString values through the same parsing.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 布尔类。<p>
 *     获取该类的值时，使用value成员。
 */
public class DzBoolean {
	/**
	 * The value is a public mutable field that callers read and assign directly.
	 */
	public boolean value;

	/**
	 * 获取字符串所表示的布尔值
	 *
	 * @param value 字符串
	 *
	 * @return 布尔值
	 */
	public static boolean valueOf(String value) {
		return valueOf(value, false);
	}

	/**
	 * 获取字符串的布尔值
	 *
	 * @param value        字符串
	 * @param defaultValue 默认值
	 *
	 * @return 布尔值，当字符串为空或无法识别时，返回defaultValue，否则返回字符串中存储的值
	 */
	public static boolean valueOf(String value, boolean defaultValue) {
		if (!TextUtils.isEmpty(value)) {
			value = value.trim();
			if (!TextUtils.isEmpty(value)) {
				// Only the first trimmed character is examined, so "10", "+x" and "yes" are true,
				// "0.5", "-1" and "no" are false, and any other start such as "abc" returns
				// defaultValue.
				switch (value.charAt(0)) {
					case '+':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
					case 'T':
					case 't':
					case 'Y':
					case 'y':
						defaultValue = true;
						break;

					case '-':
					case '0':
					case 'F':
					case 'f':
					case 'N':
					case 'n':
						defaultValue = false;
						break;
					case 'O':
					case 'o':
						// "on" 为真，其他（如 "off"）为假
						switch (value.length()) {
							case 1:
								defaultValue = false;
								break;
							default:
								if (value.charAt(1) == 'n' || value.charAt(1) == 'N') {
									defaultValue = true;
								} else {
									defaultValue = false;
								}
						}
						break;
					default:
				}
			}
		}
		return defaultValue;
	}

	/**
	 * 获取字符串的布尔值
	 *
	 * @param value 字符串
	 *
	 * @return 布尔值
	 */
	public static boolean parse(String value) {
		return parse(value, false);
	}

	/**
	 * 获取字符串的布尔值
	 *
	 * @param value        字符串
	 * @param defaultValue 默认值
	 *
	 * @return 布尔值，当字符串为空或无法识别时，返回defaultValue，否则返回字符串中存储的值
	 */
	public static boolean parse(String value, boolean defaultValue) {
		return valueOf(value, defaultValue);
	}

	/**
	 * 获取对象所表示的布尔值
	 *
	 * @param obj 对象
	 *
	 * @return 布尔值，无法转换时返回null
	 */
    public static DzBoolean parse(Object obj) {
		if (obj == null) {
			return null;
		}

		if (obj instanceof DzBoolean) {
			return new DzBoolean(((DzBoolean) obj).value);
		}

		if (obj instanceof Boolean) {
			return new DzBoolean((Boolean) obj);
		}

		if (obj instanceof DzInteger) {
			return new DzBoolean(((DzInteger) obj).value != 0);
		}

		if (obj instanceof Integer) {
			return new DzBoolean(((Integer) obj) != 0);
		}

		if (obj instanceof DzString) {
			String value = ((DzString) obj).value;
			if (!TextUtils.isEmpty(value)) {
				// A DzString with an empty value falls through to the final null, since it is not
				// a String.
				return new DzBoolean(DzBoolean.valueOf(value));
			}
		}

		if (obj instanceof String) {
			// A string that is blank after trimming gives null, but any other text gives a
			// DzBoolean, with unrecognised text becoming false rather than null.
			String value = ((String) obj).trim();
			if (!TextUtils.isEmpty(value)) {
				return new DzBoolean(DzBoolean.valueOf(value));
			}
		}

		return null;
	}

	public DzBoolean() {
	}

	public DzBoolean(boolean value) {
		this.value = value;
	}

	public DzBoolean(String value) {
		this.value = DzBoolean.valueOf(value);
	}

	public DzBoolean(DzBoolean clone) {
		value = clone.value;
	}

	@Override
	public String toString() {
		return value ? "yes" : "no";
	}

	public boolean equals(DzBoolean o) {
		return o != null && value == o.value;
	}

	public boolean equals(Boolean o) {
		return o != null && value == o;
	}

	public boolean equals(DzString o) {
		// This calls the String overload of parse, so an unrecognised or empty value counts as
		// false.
		return o != null && value == DzBoolean.parse(o.value);
	}

	public boolean equals(String o) {
		return !TextUtils.isEmpty(o) && value == DzBoolean.parse(o);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o instanceof DzBoolean) {
			return equals((DzBoolean) o);
		}

		if (o instanceof Boolean) {
			return equals((Boolean) o);
		}

		if (o instanceof DzString) {
			return equals(((DzString) o).value);
		}

		if (o instanceof String) {
			return equals((String) o);
		}

		// Any other type falls back to Object identity, which is never true for a different
		// object.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// The constants match those of java.lang.Boolean.hashCode.
		return value ? 1231 : 1237;
	}
}

/*
 * Turns loose input into enum constants and falls back to a default when nothing matches. The
 * input can be an enum instance, a name string or a digit string. The class-based overloads
 * resolve names with Enum.valueOf, which is case-sensitive. The array-based overloads match names
 * ignoring case and map digits to ValueEnum.value() or to a position. nextValue and prevValue step
 * through the constants cyclically.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 枚举相关的工具类
 */
public class DzEnum {
	/**
	 * 解析一个枚举类
	 * @param cls 枚举类
	 * @param obj 解析对象（可以为枚举对象或枚举对象的名字）
	 * @return	解析的结果
	 */
	static public <T extends Enum<T>> T valueOf(Class<T> cls, Object obj) {
		return valueOf(cls, obj, null);
	}
	static public <T extends Enum<T>> T valueOf(Object obj, T defT) {
		// The enum class comes from the default. With a null default there is no class, so only
		// enum instances get through.
		return valueOf((defT == null) ? (Class<T>)null : defT.getDeclaringClass(), obj, defT);
	}
	static public<T extends Enum<T>> T valueOf(Class<T> cls, Object obj, T defT) {
		T result = defT;

		do {
			if (obj == null) break;

			// Any enum instance is returned as is.
			if(obj instanceof Enum) {
				try {
					result = (T)obj;
					break;
				} catch(Throwable e) {
				}
			}

			String s = obj.toString().trim();

			// Digit-only strings keep the default here, since this path does not resolve by
			// number. "-1" is not digit-only and goes to name lookup.
			if(TextUtils.isEmpty(s) || TextUtils.isDigitsOnly(s)) break;

			if (cls == null) break;

			try {
				// The name must match exactly in case; a failed lookup leaves the default.
				result = Enum.valueOf(cls, s);
			} catch(Exception e) {
			}
		} while(false);

		return result;
	}

	static public <T extends Enum<T>> T valueOf(T[] values, Object obj) {
		return valueOf(values, obj, null);
	}
	static public<T extends Enum<T>> T valueOf(T[] values, Object obj, T defT) {
		T result = defT;

		do {
			if ((obj == null) || (values == null) || (values.length <= 0)) break;

			if(obj instanceof Enum) {
				try {
					result = (T)obj;
					break;
				} catch(Throwable e) {
				}
			}

			String s = obj.toString().trim();

			if(TextUtils.isEmpty(s)) break;

			// For [A,B,C] without ValueEnum, "2" gives C and "5" keeps the default. Values too
			// large for int fail to parse and also keep the default.
			if(TextUtils.isDigitsOnly(s)) {
				try {
					int v = Integer.parseInt(s);

					// Only the first constant is tested. If it is a ValueEnum, digits are matched
					// against value() instead of position.
					if(values[0] instanceof ValueEnum) {
						for(T val : values) {
							if(v == ((ValueEnum)val).value()) {
								result = val;
								break;
							}
						}
					} else if((v >= 0) && (v < values.length)) {
						result = values[v];
					}
				} catch (Exception e) {
				}
			} else {
				// Case-insensitive, and the first matching name wins.
				for(T val : values) {
					if (val.name().compareToIgnoreCase(s) == 0) {
						result = val;
						break;
					}
				}
			}
		} while(false);

		return result;
	}

	// 获取输入枚举对象的下一个枚举值
	static public <T extends Enum<T>> T nextValue(T t, T[] values) {
		// Wraps from last to first. t's ordinal is used as an index, so values must be the full
		// values() array in order.
		int n = t.ordinal() + 1;
		if (n >= values.length) n = 0;
		return values[n];
	}

	// 获取输入枚举对象的前一个枚举值
	static public <T extends Enum<T>> T prevValue(T t, T[] values) {
		// Wraps from first to last: ordinal 0 of 3 constants gives index 2.
		int n = t.ordinal() - 1;
		if (n < 0) n = values.length - 1;
		return values[n];
	}

	/**
	 * Enums implementing this are parsed from digit strings by value() rather than by position.
	 */
	public static interface ValueEnum {
		public int value();
	}
}

/*
 * Static helpers for strings that accept null and empty input, plus a small mutable holder whose
 * public value field toKeyValue fills. The splitting helpers turn a list of separator characters
 * into one regex character class, and splitUnique and compareToVersion build on them.
 * Case-insensitive keys are made by uppercasing with the default locale. Numbers can be
 * zero-padded or written in base 36, and zero-terminated byte buffers can be decoded. As a holder,
 * a null value and an empty value compare equal and hash alike.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DzString {
	public static final DzLog Log = DzLog.getLog("DzCommon");

	// ===============================================================================================================================================================
	// public static constants & fields

	public static final String PreferJoinSeperator = ";";

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static boolean equals(Object o1, Object o2) {
		if (o1 == null) {
			return o2 == null;
		} else {
			return o2 != null && o1.equals(o2);
		}
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}

	public static Comparator<String> sComparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			return compareTo(lhs, rhs);
		}
	};

	public static Comparator<String> sComparatorIgnoreCase = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			return compareToIgnoreCase(lhs, rhs);
		}
	};

	public static int compareTo(String str1, String str2) {
		// A null string sorts before any non-null string and two nulls are equal; otherwise
		// String.compareTo decides.
		return str1 == null ? str2 == null ? 0 : -1 : str2 == null ? 1 : str1.compareTo(str2);
	}

	public static int compareToIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null ? 0 : -1 : str2 == null ? 1 : str1.compareToIgnoreCase(str2);
	}

	public static boolean endsWithIgnoreCase(String str, String end) {
		// If either argument is null or empty the result is false; otherwise the last end.length()
		// characters are compared ignoring case, so ("photo.JPG", ".jpg") is true.
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(end))
			return false;
		int l1 = str.length();
		int l2 = end.length();
		return l1 >= l2 && str.regionMatches(true, l1 - l2, end, 0, l2);
	}

	public static String noNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Removes ASCII space, tab, CR, LF and the full-width ideographic space everywhere in the
	 * string, not just at the ends; null or empty input is returned unchanged.
	 */
	public static String noSpace(String str) {
		if (!TextUtils.isEmpty(str)) {
			str = str.replace(" ", "");
			str = str.replace("\t", "");
			str = str.replace("\r", "");
			str = str.replace("\n", "");
			str = str.replace("　", "");
		}

		return str;
	}

	/**
	 * A begin index at or past the end gives "", and an end index that is negative or not below
	 * the length runs to the end: ("abcdef", 2, -1) gives "cdef" and ("abc", 5, 7) gives "".
	 */
	public static String substring(String str, int beginIndex, int endIndex) {
		if (!TextUtils.isEmpty(str)) {
			if (beginIndex >= str.length()) {
				str = "";
			} else if (endIndex < 0 || endIndex >= str.length()) {
				str = str.substring(beginIndex);
			} else {
				str = str.substring(beginIndex, endIndex);
			}
		}
		return str;
	}

	public static String format(int resId, Object... args) {
		return format(DzApplication.getContext(), resId, args);
	}

	/**
	 * Any failure, such as a missing resource or an argument that does not fit the format, is
	 * logged and gives "" instead of throwing.
	 */
	public static String format(Context context, int resId, Object... args) {
		String ret = "";
		try {
			Resources res = context.getResources();
			ret = String.format(res.getString(resId), args);
		} catch (Throwable t) {
			Log.e("", "DzString.format(.., %d, ..) failed for %s", resId, t.toString());
		}
		return ret;
	}

	public static String toUpperCase(String str) {
		return !TextUtils.isEmpty(str) ? str.toUpperCase(Locale.getDefault()) : str;
	}

	public static String toLowerCase(String str) {
		return !TextUtils.isEmpty(str) ? str.toLowerCase(Locale.getDefault()) : str;
	}

	// 不区分大小写的键值
	public static String toKey(String str) {
		return toUpperCase(str);
	}

	/**
	 * 判断邮箱是否正确
	 */
	public static boolean isEmail(String email) {
		return !TextUtils.isEmpty(email) && Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
	}

	public static String createStringWithTailZero(byte[] input) {
		return input == null ? null : createStringWithTailZero(input, 0, input.length);
	}

	public static String createStringWithTailZero(byte[] input, int start, int count) {
		return createStringWithTailZero(input, start, count, "GBK");
	}

	/**
	 * Decodes up to count bytes from start but stops at the first zero byte, so zero padding is
	 * dropped: bytes 'a','b',0,'c' give "ab". A null array, a negative start or count, or a range
	 * past the end gives null, as does an unknown charset, whose exception is printed. The shorter
	 * overloads use GBK.
	 */
	public static String createStringWithTailZero(byte[] input, int start, int count, String charsetName) {
		String ret = null;
		if (input != null && start >= 0 && count >= 0 && start + count <= input.length) {
			try {
				int i;
				for (i = 0; i < count; i++) {
					if (input[start + i] == 0) {
						count = i;
						break;
					}
				}
				ret = new String(input, start, count, charsetName);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return ret;
	}

	public static boolean isHex36(char ch) {
		return ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z';
	}

	public static boolean isHex36(String ss) {
		boolean ret = false;
		if (!TextUtils.isEmpty(ss)) {
			ret = true;
			for (int i = 0; i < ss.length(); ++i) {
				char ch = ss.charAt(i);
				if (!isHex36(ch)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Writes base-36 digits from the lowest up, putting each one in front: 71 gives 35 ('Z'), then
	 * 1, so the result is "1Z". Because the loop is a do-while, 0 gives "0" rather than "".
	 */
	public static String toHex36(int d) {
		String ret = "";
		do {
			int n = d % 36;
			if (n < 10) {
				ret = (char) ('0' + n) + ret;
			} else {
				ret = (char) ('A' + n - 10) + ret;
			}
			d /= 36;
		} while (d > 0);

		return ret;
	}

	public static String toString(Object o) {
		return o == null ? "(null)" : o.toString();
	}

	// 按缺省的字符拆分成数组
	public static String[] split(String text) {
		// 默认按 | 和 ; 拆分
		return text == null ? null : split(text, "\\|;");
	}

	/**
	 * Trims each item, skips empty ones and keeps only the first spelling among items that are
	 * equal ignoring case: "a;B|A; b" gives [a, B]. Null text gives an empty list, not null.
	 */
	public static ArrayList<String> splitUnique(String text) {
		// 默认按 | 和 ; 拆分，去除空项及不区分大小写的重复项
		ArrayList<String> ret = new ArrayList<String>();
		if (text != null) {
			String[] items = split(text);
			if (items != null && items.length > 0) {
				HashMap<String, String> hm = new HashMap<String, String>();
				for (String item : items) {
					item = item.trim();
					if (!TextUtils.isEmpty(item)) {
						String key = toKey(item);
						if (!hm.containsKey(key)) {
							hm.put(key, item);
							ret.add(item);
						}
					}
				}
			}
		}
		return ret;
	}

	public static String[] split(String text, char chars) {
		return text == null ? null : text.split("[" + chars + "]");
	}

	/**
	 * Each separator character is joined with "|" and the result is wrapped in brackets to form
	 * one regex character class, so the text splits on any single one of them. Null or empty chars
	 * returns the whole text as the only element.
	 */
	public static String[] split(String text, CharSequence chars) {
		if (text == null)
			return null;

		if (TextUtils.isEmpty(chars))
			return new String[] { text.toString() };

		String str = "";
		for (int i = 0; i < chars.length(); ++i) {
			str += "|" + chars.charAt(i);
		}
		return text.split("[" + str.substring(1) + "]");
	}

	public static String join(Iterable<?> items) {
		return join(PreferJoinSeperator, items);
	}

	/**
	 * Puts sep before every item and then drops the first sep, so [1, null, "x"] with ";" becomes
	 * "1;;x". Null items become empty fields, an empty iterable gives "" and a null one gives
	 * null.
	 */
	public static String join(String sep, Iterable<?> items) {
		if (items != null) {
			String ret = "";
			for (Object n : items)
				ret += sep + (n == null ? "" : n.toString());
			return TextUtils.isEmpty(ret) ? "" : ret.substring(sep.length());
		} else {
			return null;
		}
	}

	public static String join(int[] items) {
		return join(PreferJoinSeperator, items);
	}

	public static String join(String sep, int[] items) {
		if (items != null) {
			String ret = "";
			for (Integer n : items)
				ret += sep + (n == null ? "" : n.toString());
			return TextUtils.isEmpty(ret) ? "" : ret.substring(sep.length());
		} else {
			return null;
		}
	}

	public static String getString(char ch, int nLength) {
		if (nLength > 0) {
			StringBuilder ret = new StringBuilder(nLength);
			for (int i = 0; i < nLength; ++i) {
				ret.append(ch);
			}
			return ret.toString();
		}
		return "";
	}

	/**
	 * Left-pads with zeros up to nLength and leaves longer values as they are: (7, 3) gives "007"
	 * and (1234, 3) gives "1234".
	 */
	public static String getString(int n, int nLength) {
		String ret = Integer.toString(n);
		if (ret.length() < nLength) {
			ret = getString('0', nLength - ret.length()) + ret;
		}
		return ret;
	}

	public static String getString(long n, int nLength) {
		String ret = Long.toString(n);
		if (ret.length() < nLength) {
			ret = getString('0', nLength - ret.length()) + ret;
		}
		return ret;
	}

	public static String urlEncode(String str) {
		return !TextUtils.isEmpty(str) ? URLEncoder.encode(str) : str;
	}

	/**
	 * Null or empty versions sort first, and strings equal ignoring case compare equal; only the
	 * sign of the result matters, not its size.
	 */
	public static int compareToVersion(String version1, String version2) {
		if (isEmpty(version1))
			return isEmpty(version2) ? 0 : -1;
		if (isEmpty(version2))
			return 1;
		if (version1.compareToIgnoreCase(version2) == 0)
			return 0;

		try {
			String[] d1 = split(version1, ".,-#*");
			String[] d2 = split(version2, ".,-#*");
			int i, n;

			// Compares segment by segment, numeric pairs by value, so "1.10" is greater than "1.9"
			// (10 - 9 = 1), and other pairs ignoring case. If every shared segment matches, the
			// version with more segments is greater.
			for (i = 0, n = Math.min(d1.length, d2.length); i < n; i++) {
				int r;
				d1[i] = d1[i].trim();
				d2[i] = d2[i].trim();
				// TextUtils.isDigitsOnly is true for an empty segment, and parseInt then throws;
				// that case and numbers too large for an int reach the catch, which compares the
				// whole strings ignoring case.
				if (TextUtils.isDigitsOnly(d1[i]) && TextUtils.isDigitsOnly(d2[i])) {
					r = Integer.parseInt(d1[i]) - Integer.parseInt(d2[i]);
				} else {
					r = d1[i].compareToIgnoreCase(d2[i]);
				}
				if (r != 0) {
					return r;
				}
			}

			return d1.length - d2.length;
		} catch (Exception e) {
			return version1.compareToIgnoreCase(version2);
		}
	}

	protected static final String sSimpleHashSeed = "BgZvPNjyXiH0fJGoEAuDkxR5U4bMrhOsa8_2WQznmC1T96KqedFwlSV$I3pL7cYt";

	/**
	 * Replaces each character by an entry of the 64-character table: digits use positions 0-9,
	 * uppercase letters 10-35, lowercase letters 36-61, '_' 62 and '$' 63. Any other character is
	 * copied as is, so the length stays the same.
	 */
	public static String simpleHash(String source) {
		if (!TextUtils.isEmpty(source)) {
			StringBuilder sb = new StringBuilder(source.length());
			for (int i = 0; i < source.length(); ++i) {
				char ch = source.charAt(i);
				if (ch >= '0' && ch <= '9')
					ch = sSimpleHashSeed.charAt(ch - '0');
				else if (ch >= 'A' && ch <= 'Z')
					ch = sSimpleHashSeed.charAt(ch - 'A' + 10);
				else if (ch >= 'a' && ch <= 'z')
					ch = sSimpleHashSeed.charAt(ch - 'a' + 36);
				else if (ch == '_')
					ch = sSimpleHashSeed.charAt(62);
				else if (ch == '$')
					ch = sSimpleHashSeed.charAt(63);

				sb.append(ch);
			}
			source = sb.toString();
		}
		return source;
	}

	/**
	 * Appends "@" to the input, treating null as "", and passes the result to DzMD5.getMD5.
	 */
	public static String dothanHash(String source) {
		return DzMD5.getMD5(noNull(source) + "@");
	}

	/**
	 * Splits at the first '=' and trims both sides, so "a = b=c" gives key "a" and value "b=c".
	 * With no '=', the whole trimmed string is the key and the value is null. A null string
	 * returns false and leaves both holders untouched.
	 */
	public static boolean toKeyValue(String str, DzString key, DzString value) {
		if (str != null) {
			int i = str.indexOf('=');
			if (i < 0) {
				key.value = str.trim();
				value.value = null;
			} else {
				key.value = str.substring(0, i).trim();
				value.value = str.substring(i + 1).trim();
			}
			return true;
		}
		return false;
	}

	public boolean toKeyValue(DzString key, DzString value) {
		return toKeyValue(this.value, key, value);
	}

	// ===============================================================================================================================================================
	// public constructors & methods

	public DzString() {
		this.value = null;
	}

	public DzString(String str) {
		this.value = str;
	}

	@Override
	public String toString() {
		return noNull(value);
	}

	public String value;

	public boolean equals(DzString other) {
		// A null other and an empty value count as equal; otherwise both values must be non-empty
		// and match exactly.
		return other == null ? isEmpty() : isEmpty() ? other.isEmpty() : other.isEmpty() ? false : value.equals(other.value);
	}

	public boolean equals(String other) {
		return TextUtils.isEmpty(other) ? isEmpty() : isEmpty() ? false : value.equals(other);
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(value);
	}

	@Override
	public int hashCode() {
		return value == null ? "".hashCode() : value.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// A null argument equals a holder whose value is empty; Strings and other holders go to
		// the overloads above.
		if (other == null)
			return isEmpty();
		else if (other instanceof DzString)
			return equals((DzString) other);
		else if (other instanceof String)
			return equals((String) other);
		else
			return super.equals(other);
	}
}

/*
 * Converts between byte arrays and text using a 32-character alphabet of the digits 0-9 followed
 * by the letters A-V, with no padding characters. encode splits each 5-byte group into eight 5-bit
 * values, most significant bits first, and emits 2, 4, 5 or 7 characters for a trailing 1 to 4
 * bytes, filling the low bits of the last value with zeros. decode reverses this, sizing its
 * output from the text length and rejecting lengths that no encoding produces; any character
 * outside the alphabet makes it return null.
 */
package com.syrovia.common;

import java.security.InvalidParameterException;

/**
 * Base32编解码类
 */
public abstract class DzBase32 {

	/**
	 * 编码一个数据缓冲区为Base32文本
	 * @param data 要编码的数据
	 * @return 编码后的文本
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}

		// Capacity rounds up to whole 8-character groups, e.g. 6 bytes reserves 16 characters
		// although only 8 + 2 = 10 are written.
		StringBuilder sb = new StringBuilder(((data.length + 4) / 5) * 8);
		int i = 0;
		int left = data.length;
		while (i + 5 <= left) {
			// Masking with 0xff stops sign extension of negative bytes before the unsigned shift;
			// the forms using >>> 1 and >>> 2 work without it because & 31 keeps only bits that
			// came from the byte itself.
			sb.append(toBase32Char((data[i] & 0xff) >>> 3));
			sb.append(toBase32Char(((data[i] & 7) << 2) | ((data[i + 1] & 0xff) >>> 6)));
			sb.append(toBase32Char((data[i + 1] >>> 1) & 31));
			sb.append(toBase32Char(((data[i + 1] & 1) << 4) | ((data[i + 2] & 0xff) >>> 4)));
			sb.append(toBase32Char(((data[i + 2] & 15) << 1) | ((data[i + 3] & 0xff) >>> 7)));
			sb.append(toBase32Char((data[i + 3] >>> 2) & 31));
			sb.append(toBase32Char(((data[i + 3] & 3) << 3) | ((data[i + 4] & 0xff) >>> 5)));
			sb.append(toBase32Char(data[i + 4] & 31));

			i += 5;
		}

		// Example: the single byte 0xFF gives 0xFF >>> 3 = 31 ('V') and 7 << 2 = 28 ('S'), so the
		// text is "VS".
		switch (left - i) {
		case 1:
			sb.append(toBase32Char((data[i] & 0xff) >>> 3));
			sb.append(toBase32Char((data[i] & 7) << 2));
			break;

		case 2:
			sb.append(toBase32Char((data[i] & 0xff) >>> 3));
			sb.append(toBase32Char(((data[i] & 7) << 2) | ((data[i + 1] & 0xff) >>> 6)));
			sb.append(toBase32Char((data[i + 1] >>> 1) & 31));
			sb.append(toBase32Char((data[i + 1] & 1) << 4));
			break;

		case 3:
			sb.append(toBase32Char((data[i] & 0xff) >>> 3));
			sb.append(toBase32Char(((data[i] & 7) << 2) | ((data[i + 1] & 0xff) >>> 6)));
			sb.append(toBase32Char((data[i + 1] >>> 1) & 31));
			sb.append(toBase32Char(((data[i + 1] & 1) << 4) | ((data[i + 2] & 0xff) >>> 4)));
			sb.append(toBase32Char((data[i + 2] & 15) << 1));
			break;

		case 4:
			sb.append(toBase32Char((data[i] & 0xff) >>> 3));
			sb.append(toBase32Char(((data[i] & 7) << 2) | ((data[i + 1] & 0xff) >>> 6)));
			sb.append(toBase32Char((data[i + 1] >>> 1) & 31));
			sb.append(toBase32Char(((data[i + 1] & 1) << 4) | ((data[i + 2] & 0xff) >>> 4)));
			sb.append(toBase32Char(((data[i + 2] & 15) << 1) | ((data[i + 3] & 0xff) >>> 7)));
			sb.append(toBase32Char((data[i + 3] >>> 2) & 31));
			sb.append(toBase32Char((data[i + 3] & 3) << 3));
			break;
		}

		return sb.toString();
	}

	/**
	 * 将一个Base32文本解码为数据缓冲区
	 * @param text 要解码的Base32文本
	 * @return 解码后的数据
	 */
	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}

		byte[] ret = null;
		// Each full group of 8 characters yields 5 bytes, and a partial group of 2, 4, 5 or 7
		// characters yields 1 to 4 more, so "VS" gives a length of 1.
		int len = text.length() / 8 * 5;
		switch (text.length() % 8) {
		case 0:
			break;
		case 2:
			len += 1;
			break;
		case 4:
			len += 2;
			break;
		case 5:
			len += 3;
			break;
		case 7:
			len += 4;
			break;
		default:
			// 非法的Base32，因为8个Base32字符必定对应5个数据字节，因此不可能存在除以8余1、3或6的情况
			return null;
		}

		ret = new byte[len];
		byte[] buf = new byte[8];
		try {
			int i = 0;
			int j = 0;
			while (i + 8 <= text.length()) {
				for (int k = 0; k < 8; k++) {
					buf[k] = toBase32Byte(text.charAt(i + k));
				}
				ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 7));
				ret[j++] = (byte) (((buf[1] & 3) << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 1));
				ret[j++] = (byte) (((buf[3] & 15) << 4) | ((buf[4] >>> 1) & 15));
				ret[j++] = (byte) (((buf[4] & 1) << 7) | (buf[5] << 2) | ((buf[6] >>> 3) & 3));
				ret[j++] = (byte) (((buf[6] & 7) << 5) | buf[7]);

				i += 8;
			}

			// k restarts at 0 so the leftover characters fill buf from its start; the zero bits
			// that encode added at the end are read but not used.
			for (int k = 0; i < text.length(); i++, k++) {
				buf[k] = toBase32Byte(text.charAt(i));
			}
			switch (text.length() % 8) {
			case 2:
				// Decoding "VS": (31 << 3) | ((28 >>> 2) & 7) = 248 | 7 = 255, which gives back
				// the byte 0xFF.
				ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 7));
				break;

			case 4:
				ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 7));
				ret[j++] = (byte) (((buf[1] & 3) << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 1));
				break;

			case 5:
				ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 7));
				ret[j++] = (byte) (((buf[1] & 3) << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 1));
				ret[j++] = (byte) (((buf[3] & 15) << 4) | ((buf[4] >>> 1) & 15));
				break;

			case 7:
				ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 7));
				ret[j++] = (byte) (((buf[1] & 3) << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 1));
				ret[j++] = (byte) (((buf[3] & 15) << 4) | ((buf[4] >>> 1) & 15));
				ret[j++] = (byte) (((buf[4] & 1) << 7) | (buf[5] << 2) | ((buf[6] >>> 3) & 3));
				break;
			}
		} catch (InvalidParameterException e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * 字节转Base32字符
	 * @param value [in] 要转换的字节。注意：该字节值必须大于等于0，小于32
	 * @return 转换后的字符
	 */
	public static char toBase32Char(byte value) {
		// Values from 10 to 31 map to 'A' through 'V', and values of 32 or more give 'Z'.
		return (value < 10 ? (char) (value + '0') : value < 32 ? (char) (value + 'A' - 10) : 'Z');
	}

	/**
	 * @param value [in] 要转换的整型。注意：该整型值必须大于等于0，小于32
	 * @return 转换后的字符
	 */
	public static char toBase32Char(int value) {
		// Unlike the byte overload, negative values also give 'Z' here.
		if ((value >= 0) && (value < 10)) {
			return (char) (value + '0');
		} else if ((value >= 10) && (value < 32)) {
			return (char) (value + 'A' - 10);
		} else {
			return 'Z';
		}
	}

	/**
	 * 遇到非法Base32字符会抛出 InvalidParameterException 异常
	 * @param ch [in] Base32字符，必须为以下范围字符：0-9, a-v, A-V。其他字符为非法字符
	 * @return 转换后的字节
	 */
	public static byte toBase32Byte(char ch) throws InvalidParameterException {
		byte ret;
		// Lowercase a-v decodes to the same values as uppercase, so decoding ignores letter case.
		if ((ch >= '0') && (ch <= '9')) {
			ret = (byte) (ch - '0');
		} else if ((ch >= 'A') && (ch <= 'V')) {
			ret = (byte) (ch - 'A' + 10);
		} else if ((ch >= 'a') && (ch <= 'v')) {
			ret = (byte) (ch - 'a' + 10);
		} else {
			throw new InvalidParameterException();
		}
		return ret;
	}
}

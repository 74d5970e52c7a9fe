/*
 * Turns a 13-digit EAN-13 string into its 95 bar modules and prepares raw input by padding it and
 * then appending or correcting the check digit. normalize builds the digit string from user text,
 * and encode(String) requires exactly 13 characters, which it lays out as start guard, six left
 * digits whose patterns the first digit selects, middle guard, six right digits and end guard. The
 * five-argument encode only checks the format before handing over to the parent writer. ISBNWriter
 * prefixes 978 to shorter input and then reuses the same normalization.
 */
package com.syrovia.zxing.oned;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.common.DzString;
import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.EncodeHintType;
import com.syrovia.zxing.FormatException;
import com.syrovia.zxing.WriterException;
import com.syrovia.zxing.common.BitMatrix;

import java.util.Map;

/**
 * 该类将EAN_13码内容编码为boolean数组来表示计算后条码二进制值. <br>
 * <br>
 * Supports 13-digit EAN.<br/>
 * <br/>
 */
public class EAN13Writer extends UPCEANWriter {

	/**
	 * 3 + 42 + 5 + 42 + 3 = 95 modules, one array slot per module.
	 */
	private static final int CODE_WIDTH = 3 + // start guard
			(7 * 6) + // left bars
			5 + // middle guard
			(7 * 6) + // right bars
			3; // end guard

	// 首位数字对应的左侧6位奇偶编码方式
	static final int[] FIRST_DIGIT_ENCODINGS = { 0, 11, 13, 14, 19, 25, 28, 21, 22, 26 };

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
		// Only EAN_13 may reach the parent encode; any other format, null included, throws first.
		if (format != BarcodeFormat.EAN_13) {
			throw new IllegalArgumentException("Can only encode EAN_13, but got " + format);
		}
		return super.encode(contents, format, width, height, hints);
	}

	@Override
	public boolean[] encode(String contents) {
		// Only the length is checked here, so a non-digit makes Integer.parseInt throw
		// NumberFormatException further down.
		if (contents.length() != 13) {
			throw new IllegalArgumentException("Requested contents should be 13 digits long, but got " + contents.length());
		}
		int firstDigit = Integer.parseInt(contents.substring(0, 1));
		// The first digit is not drawn as bars. Its FIRST_DIGIT_ENCODINGS entry is a 6-bit mask
		// read from the high bit for digit 1 down to the low bit for digit 6. For first digit 4
		// the mask is 19 = 010011, so digits 2, 5 and 6 use index digit + 10 in L_AND_G_PATTERNS,
		// and the others use the plain digit.
		int parities = FIRST_DIGIT_ENCODINGS[firstDigit];
		boolean[] result = new boolean[CODE_WIDTH];
		int pos = 0;
		pos += appendPattern(result, pos, START_END_PATTERN, true);
		// 首位数字通过左侧6位的奇偶编码方式体现
		for (int i = 1; i <= 6; i++) {
			int digit = Integer.parseInt(contents.substring(i, i + 1));
			if (((parities >> (6 - i)) & 1) == 1) {
				digit += 10;
			}
			pos += appendPattern(result, pos, L_AND_G_PATTERNS[digit], false);
		}
		pos += appendPattern(result, pos, MIDDLE_PATTERN, false);
		for (int i = 7; i <= 12; i++) {
			int digit = Integer.parseInt(contents.substring(i, i + 1));
			pos += appendPattern(result, pos, L_PATTERNS[digit], true);
		}
		// The returned width is dropped because pos is not read again.
		appendPattern(result, pos, START_END_PATTERN, true);
		return result;
	}

	/**
	 * 调整EAN-13原始输入串并验证.
	 * <p>
	 * 从给出的contents里取出前12位，计算出校验位，然后组成13位字符串输出.<br>
	 * 不足12位时前面补0.
	 * </p>
	 * 
	 * @return {@link BaseEncoder.RealContents}.
	 */
	@Override
	public BaseEncoder.RealContents normalize(String contents) {
		// Starts from the base normalize for EAN_13 with length 13 and pad '0', then settles the
		// check digit according to the length of the string it returns.
		BaseEncoder.RealContents realContents = normalize(BarcodeFormat.EAN_13, contents, 13, '0');
		contents = realContents.contents;
		// Fewer than 12 digits are left-padded to 12 before the check digit is added; for example,
		// "123" becomes "000000000123" and then "0000000001236".
		if (contents.length() < 12) {
			// Pad with 0s
			contents = DzString.getString('0', 12 - contents.length()) + contents;
			try {
				contents = contents + calcChecksum(contents);
			} catch (FormatException fe) {
				// Should not occur in the 12 length string
			}
			realContents = new BaseEncoder.RealContents(realContents, contents, true, false);
		} else if (contents.length() == 12) {
			try {
				contents = contents + calcChecksum(contents);
			} catch (FormatException fe) {
				// Should not occur in the 12 length string
			}
			realContents = new BaseEncoder.RealContents(realContents, contents, false, false);
		} else if (contents.length() == 13) {
			try {
				char c = calcChecksum(contents.substring(0, 12));
				// A 13-digit string is kept unless its last digit is wrong; for example,
				// 4006381333930 becomes 4006381333931 because the first 12 digits give check digit
				// 1. Longer strings fall through unchanged.
				if (c != contents.charAt(12)) {
					// Wrong checkdigit given by the caller, change it to the
					// correct one
					realContents = new BaseEncoder.RealContents(realContents, contents.substring(0, 12) + c, true);
				}
			} catch (FormatException fe) {
				// Should not occur in the 12 length string
			}
		}

		return realContents;
	}

	/**
	 * 计算给定的12位EAN数字的校验位
	 * 
	 * @param contents
	 *            12位EAN数字。
	 * @return 返回校验位字符.
	 * @throws FormatException
	 *             如果输入的不是数字
	 */
	public static char calcChecksum(String contents) throws FormatException {
		int odd = 0;
		for (int i = 0; i < contents.length(); i++) {
			// A character outside '0' to '9' gives a value below 0 or above 9 and raises the
			// shared FormatException instance.
			int value = contents.charAt(i) - '0';
			if ((value < 0) || (value > 9)) {
				throw FormatException.getFormatInstance();
			}
			// Even positions weigh 1 and odd positions weigh 3, counted from the left starting at
			// 0.
			int weight = (i & 1) != 0 ? 3 : 1;
			odd += weight * value;
		}

		// The check digit brings the weighted sum up to a multiple of 10: a sum of 89 gives 10 - 9
		// = 1, and a sum of 90 gives 10, which the next test turns into 0.
		odd = 10 - (odd % 10);
		if (odd == 10) {
			odd = 0;
		}

		return (char) (odd + '0');
	}

	/**
	 * 该类将ISBN码内容编码为boolean数组来表示计算后条码二进制值. <br>
	 * <br>
	 * ISBN is a special cased EAN-13 barcode with the "978" prefix.<br/>
	 * <br/>
	 */
	public static class ISBNWriter extends EAN13Writer {

		@Override
		public BaseEncoder.RealContents normalize(String contents) {
			// Null is treated as empty, which then takes the zero-padding path.
			if (contents == null) {
				contents = "";
			}
			
			boolean variableLength = false;
			int length = contents.length();
			// Pad with 0s
			switch (length) {
			case 9:
			case 10:
				contents = "978" + contents;
				break;
			default:
				if (length < 9) {
					contents = "978" + DzString.getString('0', 9 - length) + contents;
					variableLength = true;
				}
				break;
			}

			BaseEncoder.RealContents realContents = super.normalize(contents);
			// Padded input is rebuilt with format ISBN, the parent's digit string and its invalid
			// flag; otherwise the parent's result is copied with its format switched to ISBN.
			return variableLength
					? new BaseEncoder.RealContents(BarcodeFormat.ISBN, realContents.contents, true, false, false, realContents.invalid)
					: new BaseEncoder.RealContents(realContents, BarcodeFormat.ISBN);
		}
	}
}

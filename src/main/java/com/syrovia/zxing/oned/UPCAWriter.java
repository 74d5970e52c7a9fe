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
 * 该类将UPC-A码内容编码为boolean数组来表示计算后条码二进制值.
 * <p>
 * Implemented as a wrapper around {@link EAN13Writer}.
 */
public final class UPCAWriter extends OneDimensionalCodeWriter {

	/**
	 * UPC-A is encoded as EAN-13 with a leading '0', so all bar drawing is delegated here.
	 */
	private final EAN13Writer subWriter = new EAN13Writer();

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
		if (format != BarcodeFormat.UPC_A) {
			throw new IllegalArgumentException("Can only encode UPC_A, but got " + format);
		}
		// Transform a UPC-A code into the internal EAN-13 code and pass to the
		// sub-writer
		return subWriter.encode(preencode(contents), format, width, height, hints);
	}

	@Override
	public boolean[] encode(String contents) {
		// preencode turns the 11 or 12 digits into 13 digits before EAN-13 encoding.
		return subWriter.encode(preencode(contents));
	}

	/**
	 * 调整UPC-A原始输入串并验证.
	 * <p>
	 * 从给出的contents里取出前11位，计算出校验位，然后组成12位字符串输出.<br>
	 * 不足11位时前面补0.
	 * </p>
	 * 
	 * @return {@link BaseEncoder.RealContents}.
	 */
	@Override
	public BaseEncoder.RealContents normalize(String contents) {
		BaseEncoder.RealContents realContents = normalize(BarcodeFormat.UPC_A, contents, 12, '0');
		contents = realContents.contents;
		if (contents.length() < 11) {
			// Pad with 0s
			contents = DzString.getString('0', 11 - contents.length()) + contents;
			try {
				// Short input is zero-padded on the left to 11 digits. For example, "12345"
				// becomes "00000012345" plus its check digit.
				contents = contents + calcChecksum(contents);
			} catch (FormatException fe) {
				// Should not occur in the 11 length string
			}
			realContents = new BaseEncoder.RealContents(realContents, contents, true, false);
		} else if (contents.length() == 11) {
			try {
				// If calcChecksum throws, contents stays at 11 characters with no check digit
				// appended.
				contents = contents + calcChecksum(contents);
			} catch (FormatException fe) {
				// Should not occur in the 11 length string
			}
			realContents = new BaseEncoder.RealContents(realContents, contents, false, false);
		} else if (contents.length() == 12) {
			try {
				// A correct 12th digit leaves realContents unchanged. A wrong one is replaced with
				// the computed digit.
				char c = calcChecksum(contents.substring(0, 11));
				if (c != contents.charAt(11)) {
					// Wrong checkdigit given by the caller, change it to the
					// correct one
					realContents = new BaseEncoder.RealContents(realContents, contents.substring(0, 11) + c, true);
				}
			} catch (FormatException fe) {
				// Should not occur in the 11 length string
			}
		}

		return realContents;
	}

	/**
	 * 执行原始输入串预处理.
	 * <p>
	 * 为11位的后面补校验位，然后在前面补0.
	 * </p>
	 * 
	 * @param msg
	 *            11或12位的数字文本串.
	 * @return 处理后的13位EAN-13输入串.
	 * @throws IllegalArgumentException
	 *             如果contens长度不是11或者12位，抛出错误.
	 */
	private static String preencode(String msg) {
		// Null is treated as empty, which then fails the length check with
		// IllegalArgumentException.
		if (msg == null) {
			msg = "";
		}

		int length = msg.length();
		if (length == 11) {
			// No checksum digit. Calculate checksum and add.
			int sum = 0;
			for (int i = 0; i < 11; i++) {
				int digit = msg.charAt(i) - '0';
				// Even indexes have weight 3. For example, "00000000001" gives a sum of 3, and
				// (1000 - 3) % 10 = 7. The sum is at most 207, so 1000 - sum never goes negative.
				sum += ((i % 2) == 0 ? 3 : 1) * digit;
			}
			msg += ((1000 - sum) % 10);
		} else if (length != 12) {
			// Twelve digits are used as given, and their check digit is not verified here.
			throw new IllegalArgumentException("Requested contents should be 11 or 12 digits long, but got " + msg.length());
		}

		// Pad with zeros for EAN-13
		return '0' + msg;
	}

	/**
	 * 计算给定的11位UPC-A数字的校验位
	 * 
	 * @param contents
	 *            前11位 UPC-A数字。
	 * @return 返回校验位字符.
	 * @throws FormatException
	 *             如果输入的不是数字
	 */
	public static char calcChecksum(String contents) throws FormatException {
		int odd = 0;
		for (int i = 0; i < contents.length(); i++) {
			int value = contents.charAt(i) - '0';
			if ((value < 0) || (value > 9)) {
				throw FormatException.getFormatInstance();
			}
			// The weights start at 3, the reverse of EAN13Writer, because the implied leading '0'
			// shifts every position by one. The result equals EAN13Writer.calcChecksum("0" +
			// contents).
			int weight = (i & 1) != 0 ? 1 : 3;
			odd += weight * value;
		}

		odd = 10 - (odd % 10);
		if (odd == 10) {
			odd = 0;
		}

		return (char) (odd + '0');
	}

}

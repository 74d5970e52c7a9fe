/*
 * Builds and parses command frames laid out as start byte, command, length, content and checksum,
 * and also wraps raw byte runs that are sent without framing. A package whose command is zero
 * counts as raw: toBytes returns its content as is, and every obtain factory produces such a
 * package, putting any command byte inside the content. Encoding writes the host-to-device start
 * byte and decoding checks the device-to-host one. Both start bytes are static and shared, so
 * switching them affects every later call. The pop methods read big-endian values from the content
 * through an optional cursor, and the static push methods write the same layouts into a caller's
 * buffer.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class DataPackage {
	public static final int MAX_EBV_VALUE = 0x3FFF;
	public static final byte FIXED_NDEF_INTENT_START = (byte) 0xAA;
	public static final byte FIXED_NDEF_INTENT_END = (byte) 0xBB;
	public static final byte FIXED_PACKAGE_CRC_RESULT = (byte) 0x88;

	/**
	 * Mutable and shared by all packages: toBytes writes the first and valueOf requires the
	 * second, so changing them during an exchange changes how every later frame is built and
	 * checked.
	 */
	public static byte HOST_TO_DEVICE_DATA_START = 0x1F;
	public static byte DEVICE_TO_HOST_DATA_START = 0x1F;

	@SuppressWarnings("unused")
	public static void setNewPackageStart() {
		HOST_TO_DEVICE_DATA_START = 0x1F;
		DEVICE_TO_HOST_DATA_START = 0x1F;
	}

	@SuppressWarnings("unused")
	public static void setOldPackageStart() {
		// This mode uses a different start byte for each direction, while the mode above uses 0x1F
		// for both.
		HOST_TO_DEVICE_DATA_START = FIXED_NDEF_INTENT_START;
		DEVICE_TO_HOST_DATA_START = FIXED_NDEF_INTENT_END;
	}

	@SuppressWarnings("unused")
	public static boolean isNewPackageStart() {
		// Only the host-to-device byte is tested, so the answer holds only while both bytes were
		// set together by one of the setters above.
		return HOST_TO_DEVICE_DATA_START == 0x1F;
	}

	public final byte mCMD;
	public final byte[] mData;

	/**
	 * Shared zero-length array used for packages with no content, so getDataLen and the pop
	 * methods see no data.
	 */
	public static final byte[] sDataNull = new byte[0];

	/**
	 * validLen is the end index of valid bytes in buf, not a count from offset. Returns null when
	 * the bytes after offset do not yet hold a whole frame, so callers can retry once more data
	 * arrives. Throws when the start byte is wrong or the checksum fails. Only the first frame at
	 * offset is decoded.
	 */
	public static DataPackage valueOf(byte[] buf, int offset, int validLen) throws InvalidObjectException {
		DataPackage ret = null;

		// The start byte is read before any length check, so offset must index into buf.
		if (buf[offset] != DEVICE_TO_HOST_DATA_START) {
			throw new InvalidObjectException("Package should start with 0x" + DzInteger.toHexString(DEVICE_TO_HOST_DATA_START));
		}
		validLen -= offset;
		// Runs at most once, because every path breaks or throws. Four bytes is the smallest
		// frame: start, command, one length byte and checksum.
		while (validLen >= 4) {
			int buflen;
			// A length byte with both top bits set (0xC0 or more) starts a two-byte length.
			if (DzInteger.toInteger(buf[offset + 2]) >= 192) {
				// 扩展数据长度，不含数据起始字符、命令和数据长度和CRC
				if (validLen < 5) {
					break;
				}
				// The mask keeps the low six bits of the first length byte as the high part; for
				// example 0xC1 0x00 gives 256 content bytes and a 261-byte frame.
				buflen = ((DzInteger.toInteger(buf[offset + 2]) & (short) ~0xC0) << 8)
						+ DzInteger.toInteger(buf[offset + 3]);
				if (validLen < (buflen + 5)) {
					break;
				}
				// The checksum byte sits right after the content. A byte equal to
				// FIXED_PACKAGE_CRC_RESULT is accepted without summing. Otherwise calcCRC over the
				// command through the checksum must be zero, which holds exactly when the checksum
				// is the calcCRC of the command, length and content.
				if (buf[offset + buflen + 4] != FIXED_PACKAGE_CRC_RESULT && calcCRC(buf, offset + 1, offset + buflen + 5) != 0) {
					throw new InvalidObjectException("Package CRC error!");
				} else if (buflen <= 0) {
					// Empty content keeps the shared empty array instead of copying zero bytes.
					ret = new DataPackage(buf[offset + 1]);
				} else {
					ret = new DataPackage(buf[offset + 1], Arrays.copyOfRange(buf, offset + 4, offset + buflen + 4));
				}
			} else {
				// 正常数据长度，不含数据起始字符、命令和数据长度和CRC
				buflen = DzInteger.toInteger(buf[offset + 2]);
				// A normal frame is start, command, one length byte, content and checksum, so
				// buflen + 4 bytes are needed.
				if (validLen < (buflen + 4)) {
					break;
				}
				if (buf[offset + buflen + 3] != FIXED_PACKAGE_CRC_RESULT && calcCRC(buf, offset + 1, offset + buflen + 4) != 0) {
					throw new InvalidObjectException("Package CRC error!");
				} else if (buflen <= 0) {

					ret = new DataPackage(buf[offset + 1]);
				} else {
					ret = new DataPackage(buf[offset + 1], Arrays.copyOfRange(buf, offset + 3, offset + buflen + 3));
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * The varargs array is stored without a copy, and command zero makes toBytes send it unframed.
	 */
	public static DataPackage obtain(byte... data) {
		return new DataPackage((byte) 0, data);
	}

	public static DataPackage obtain(byte[] dataBuf, int endIndex) {
		return obtain(dataBuf, 0, endIndex);
	}

	public static DataPackage obtain(byte[] dataBuf, int startIndex, int endIndex) {
		// The whole array is used as is, while any sub-range is copied into a new array.
		if (startIndex == 0 && endIndex == dataBuf.length) {
			return obtain(dataBuf);
		}

		byte[] data = new byte[endIndex - startIndex];
		DzArrays.copyTo(data, 0, dataBuf, startIndex, endIndex);
		return obtain(data);
	}

	/**
	 * The result still has command zero: cmd becomes the first content byte, so toBytes emits cmd
	 * followed by data with no start byte, length or checksum. Null or empty data gives the single
	 * byte cmd.
	 */
	public static DataPackage obtain(byte cmd, byte[] data) {
		int dataLen = data == null ? 0 : data.length;
		byte[] buf = new byte[dataLen + 1];

		buf[0] = cmd;
		if (dataLen > 0) {
			DzArrays.copyTo(buf, 1, data);
		}

		return new DataPackage((byte) 0, buf);
	}

	public static DataPackage obtain(byte cmd, byte subCmd, byte[] data) {
		int dataLen = data == null ? 0 : data.length;
		byte[] buf = new byte[dataLen + 2];

		buf[0] = cmd;
		buf[1] = subCmd;
		if (dataLen > 0) {
			DzArrays.copyTo(buf, 2, data);
		}

		return new DataPackage((byte) 0, buf);
	}

	public DataPackage(byte cmd) {
		mCMD = cmd;
		mData = sDataNull;
	}

	public DataPackage(byte cmd, byte[] data) {
		mCMD = cmd;
		// Keeps the caller's array itself, so later changes to it show up in this package; null
		// becomes the shared empty array.
		mData = data == null ? sDataNull : data;
	}

	public DataPackage(byte cmd, byte[] dataBuf1, int startIndex1, int endIndex1, byte[] dataBuf2, int startIndex2, int endIndex2) {
		mCMD = cmd;
		// Content is the first range followed by the second, each range running from its start
		// index up to but not including its end index.
		mData = new byte[(endIndex1 - startIndex1) + (endIndex2 - startIndex2)];
		DzArrays.copyTo(mData, 0, dataBuf1, startIndex1, endIndex1);
		DzArrays.copyTo(mData, endIndex1 - startIndex1, dataBuf2, startIndex2, endIndex2);
	}

	public DataPackage(byte cmd, byte[] dataBuf, int startIndex, int endIndex) {
		mCMD = cmd;
		mData = new byte[endIndex - startIndex];
		DzArrays.copyTo(mData, 0, dataBuf, startIndex, endIndex);
	}

	public DataPackage(byte cmd, byte data) {
		mCMD = cmd;
		mData = new byte[1];
		mData[0] = data;
	}

	public DataPackage(byte cmd, byte d0, byte d1) {
		mCMD = cmd;
		mData = new byte[2];
		mData[0] = d0;
		mData[1] = d1;
	}

	public DataPackage(byte cmd, short data) {
		this(cmd, data, false);
	}

	public DataPackage(byte cmd, short data, boolean isEBV) {
		mCMD = cmd;
		// Values from 0xC0 up take two bytes with the top two bits of the first byte set, matching
		// popEBV. For example, 0x0123 gives 0xC1 0x23 and 0x00C8 gives 0xC0 0xC8, while 0x3F gives
		// the single byte 0x3F.
		if (isEBV) {
			if (data >= 0xC0) {
				mData = new byte[2];
				mData[0] = (byte) ((data >>> 8) | 0xC0);
				mData[1] = (byte) (data & 0xFF);
			} else {
				mData = new byte[1];
				mData[0] = (byte) (data & (short) 0xFF);
			}
		} else {
			mData = new byte[2];
			mData[0] = (byte) (data >>> 8);
			mData[1] = (byte) (data & 0xFF);
		}
	}

	public DataPackage(byte cmd, int data) {
		mCMD = cmd;
		mData = new byte[4];
		mData[0] = (byte) (data >>> 24);
		mData[1] = (byte) ((data >>> 16) & 0xFF);
		mData[2] = (byte) ((data >>> 8) & 0xFF);
		mData[3] = (byte) (data & 0xFF);
	}

	public byte popByte() {
		return popByte((byte) 0);
	}

	public byte popByte(byte defvalue) {
		return popByte((DzInteger) null, defvalue);
	}

	/**
	 * A given cursor is read and then advanced past the byte. With no cursor the read is always at
	 * index 0. When no byte is left, the default comes back and the cursor does not move.
	 */
	public byte popByte(DzInteger offset, byte defvalue) {
		int offsetv = (offset == null ? 0 : offset.value);
		if (offsetv < getDataLen()) {
			defvalue = mData[offsetv];
			if (offset != null)
				offset.value = offsetv + 1;
		}
		return defvalue;
	}

	public short popShort() {
		return popShort((short) 0);
	}

	public short popShort(short defvalue) {
		return popShort((DzInteger) null, defvalue);
	}

	public short popShort(DzInteger offset, short defvalue) {
		int offsetv = (offset == null ? 0 : offset.value);
		// With two bytes left the value is big-endian. With only one left, that byte alone is
		// returned and the cursor moves by one.
		if (offsetv + 2 <= getDataLen()) {
			defvalue = (short) (DzInteger.toInteger(mData[offsetv]) << 8
					| DzInteger.toInteger(mData[offsetv + 1]));
			if (offset != null)
				offset.value = offsetv + 2;
		} else if (offsetv < getDataLen()) {
			defvalue = (short) DzInteger.toInteger(mData[offsetv]);
			if (offset != null)
				offset.value = offsetv + 1;
		}
		return defvalue;
	}

	public short popEBV() {
		return popEBV((short) 0);
	}

	public short popEBV(short defvalue) {
		return popEBV((DzInteger) null, defvalue);
	}

	/**
	 * The first byte alone is the value when its top two bits are not both set or it is the last byte.
	 * Otherwise its low six bits join the next byte, so 0xC1 0x23 gives 0x0123.
	 */
	public short popEBV(DzInteger offset, short defvalue) {
		int offsetv = (offset == null ? 0 : offset.value);
		if (offsetv < getDataLen()) {
			defvalue = (short) DzInteger.toInteger(mData[offsetv]);
			// The cursor moves by two only when the two-byte form is decoded, otherwise by one.
			if ((defvalue & 0xC0) == 0xC0 && offsetv + 2 <= getDataLen()) {
				defvalue = (short) (((defvalue & 0x3F) << 8) | DzInteger.toInteger(mData[offsetv + 1]));
				if (offset != null)
					offset.value = offsetv + 2;
			} else if (offset != null) {
				offset.value = offsetv + 1;
			}
		}
		return defvalue;
	}

	public int popInteger() {
		return popInteger(0);
	}

	public int popInteger(int defvalue) {
		return popInteger((DzInteger) null, defvalue);
	}

	/**
	 * The cursor is a temporary DzInteger, so its advance is lost; reading several values in turn
	 * needs the DzInteger overload.
	 */
	public int popInteger(int offset, int defvalue) {
		return popInteger(new DzInteger(offset), defvalue);
	}

	public int popInteger(DzInteger offset, int defvalue) {
		int offsetv = (offset == null ? 0 : offset.value);
		// Needs all four bytes. Unlike popShort, a shorter tail returns the default without
		// reading anything.
		if (offsetv + 4 <= getDataLen()) {
			defvalue = (DzInteger.toInteger(mData[offsetv]) << 24)
					| (DzInteger.toInteger(mData[offsetv + 1]) << 16)
					| (DzInteger.toInteger(mData[offsetv + 2]) << 8)
					| DzInteger.toInteger(mData[offsetv + 3]);
			if (offset != null)
				offset.value = offsetv + 4;
		}
		return defvalue;
	}

	public String popString() {
		return popString(null);
	}

	/**
	 * Converts the whole content and ignores any cursor position. The default comes back when the
	 * content is empty or the helper returns null.
	 */
	public String popString(String defValue) {
		if (getDataLen() > 0) {
			String dataStr = DzString.createStringWithTailZero(mData);
			if (dataStr != null) {
				defValue = dataStr;
			}
		}
		return defValue;
	}

	/**
	 * Returns null, not an empty array, when there is no content.
	 */
	public int[] popIntArray() {
		int[] ret = null;
		int len = getDataLen();
		if (len > 0) {
			ret = new int[len];
			for (int i = 0; i < len; i++) {
				ret[i] = DzInteger.toInteger(mData[i]);
			}
		}
		return ret;
	}

	public static byte calcCRC(byte[] data) {
		return calcCRC(data, 0, data.length);
	}

	/**
	 * Sums the bytes from offset up to but not including endIndex and keeps the low eight bits of
	 * the complement. For 0x01 0x02 the sum is 3 and the result is 0xFC. Summing 0x01 0x02 0xFC
	 * then gives 0xFF, whose complement is 0x00, the value valueOf checks for.
	 */
	public static byte calcCRC(byte[] data, int offset, int endIndex) {
		int ret = 0;
		while (offset < endIndex) {
			ret += DzInteger.toInteger(data[offset++]);
		}
		return (byte) (~ret);
	}

	public int getDataLen() {
		return mData.length;
	}

	/**
	 * A framed package adds start, command and checksum plus a length of one byte, or two bytes
	 * once the content reaches 0xC0. So 3 content bytes give 7 and 200 give 205.
	 */
	public int getPackageLen() {
		int ret = getDataLen();
		if (mCMD != 0) {
			// 协议为：START CMD LEN [CONTENT...] CRC
			// 协议为：0x1F 0xXX 0xYY 0xYY [CONTENT...] 0xCD
			ret += ret >= 0xC0 ? 5 : 4;
		}
		return ret;
	}

	public byte[] toBytes() {
		// Raw packages return mData itself, not a copy.
		if (mCMD == 0) {
			// 协议为：[CONTENT...]
			return mData;
		}
		// 协议为：START CMD LEN [CONTENT...] CRC
		// 协议为：0x1F 0xXX 0xYY 0xYY [CONTENT...] 0xCD
		final int packLen = getPackageLen();
		final byte[] ret = new byte[packLen];

		ret[0] = HOST_TO_DEVICE_DATA_START;
		ret[1] = mCMD;
		int dataLen = getDataLen();
		if (dataLen >= 0xC0) {
			// 扩展数据长度，不含数据起始字符、命令和数据长度和CRC
			ret[2] = (byte) ((dataLen >>> 8) | 0xC0);
			ret[3] = (byte) (dataLen & 0xFF);
			DzArrays.copyTo(ret, 4, mData, 0, dataLen);
			// The checksum covers the command, the length bytes and the content, skipping the
			// start byte, and fills the last slot.
			ret[4 + dataLen] = calcCRC(ret, 1, 4 + dataLen);
		} else {
			// 正常数据长度，不含数据起始字符、命令和数据长度和CRC
			ret[2] = (byte) dataLen;
			DzArrays.copyTo(ret, 3, mData, 0, dataLen);
			ret[3 + dataLen] = calcCRC(ret, 1, 3 + dataLen);
		}

		return ret;
	}

	@Override
	public String toString() {
		return DzArrays.toString(toBytes(), DzArrays.HexSeperator.WithOx);
	}

	/**
	 * Each push writes at offset and returns the index just after what it wrote, so calls can be
	 * chained; buf must already be large enough.
	 */
	public static int push(byte[] buf, int offset, byte data) {
		buf[offset + 0] = data;
		return offset + 1;
	}

	public static int push(byte[] buf, int offset, short data) {
		buf[offset + 0] = (byte) (data >>> 8);
		buf[offset + 1] = (byte) (data & 0xFF);
		return offset + 2;
	}

	public static int push(byte[] buf, int offset, int data) {
		buf[offset + 0] = (byte) (data >>> 24);
		buf[offset + 1] = (byte) ((data >>> 16) & 0xFF);
		buf[offset + 2] = (byte) ((data >>> 8) & 0xFF);
		buf[offset + 3] = (byte) (data & 0xFF);
		return offset + 4;
	}

	public static int push(byte[] buf, int offset, byte[] data) {
		return push(buf, offset, data, 0, data.length);
	}

	public static int push(byte[] buf, int offset, byte[] data, int valid) {
		return push(buf, offset, data, 0, valid);
	}

	/**
	 * Copies data from start up to but not including end, and advances offset by end - start.
	 */
	public static int push(byte[] buf, int offset, byte[] data, int start, int end) {
		DzArrays.copyTo(buf, offset, data, start, end);
		return offset + (end - start);
	}

	/**
	 * Uses the same one- or two-byte layout as the EBV constructor and popEBV.
	 */
	public static int pushEBV(byte[] buf, int offset, short data) {
		if (data >= 0xC0) {
			buf[offset + 0] = (byte) ((data >>> 8) | 0xC0);
			buf[offset + 1] = (byte) (data & 0xFF);
			offset += 2;
		} else {
			buf[offset + 0] = (byte) data;
			offset += 1;
		}
		return offset;
	}

	public static int pushEBV(byte[] buf, int offset, int data) {
		// The int is cast to short first, so only its low 16 bits are encoded.
		return pushEBV(buf, offset, (short) data);
	}

	/**
	 * Writes the UTF-8 bytes followed by a zero terminator, so the string takes its encoded length
	 * plus one.
	 */
	public static int push(byte[] buf, int offset, String data) {
		try {
			offset = push(buf, offset, data.getBytes("utf-8"));
			offset = push(buf, offset, (byte) 0);
		} catch (UnsupportedEncodingException ignored) {
			// 不会发生
		}
		return offset;
	}
}

/*
 * Helpers inspect the bits of a byte: they find the lowest or highest set bit by scanning, and
 * they count set bits by table lookup.
 */
package com.syrovia.common;

/**
 * 无符号字节类，用于转换无符号的字节
 */
public class DzByte {
	/**
	 * The table has 256 entries, so the index passed in by bitCount must lie in 0..255.
	 */
	public static final int[] sBitCount = { //
			0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4, //
			1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, //

			1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, //
			2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, //

			1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, //
			2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, //

			2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, //
			3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, //

			1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, //
			2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, //

			2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, //
			3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, //

			2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, //
			3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, //

			3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, //
			4, 5, 5, 6, 5, 6, 6, 7, 5, 6, 6, 7, 6, 7, 7, 8, //
	};

	/**
	 * 获取字节位图中右侧第一个1的位置
	 * @param value 字节值
	 * @return 第一个1的位置。二进制数值：0b00000001(1) -> 0, 0b00001000(8) -> 3
	 */
	public static int getLowest1Position(byte value) {
		int i = 0;
		for (i = 0; i < 8; i++) {
			if ((value & (1 << i)) != 0)
				break;
		}
		// With no bit set, the loop ends at 8 and -1 is returned; 0b00001100 gives 2.
		return i > 7 ? -1 : i;
	}

	/**
	 * 获取字节位图中左侧第一个1的位置
	 * @param value 字节值
	 * @return 第一个1的位置。二进制数值：0b00000001(1) -> 0, 0b00001000(8) -> 3
	 */
	public static int getHighest1Position(byte value) {
		int i = 0;
		for (i = 7; i >= 0; i--) {
			if ((value & (1 << i)) != 0)
				break;
		}
		// With no bit set, the loop leaves i at -1; (byte)0x80 gives 7, because bit 7 survives
		// sign extension.
		return i;
	}

	/**
	 * 获取字节的位计数。该字节的位图储存了多少个1
	 * @param b 字节值
	 * @return 返回位计数
	 */
	public static final int bitCount(byte b) {
		// This relies on DzInteger.toInteger mapping every byte, including negative ones, into the
		// table's 0..255 range.
		return sBitCount[DzInteger.toInteger(b)];
	}
}

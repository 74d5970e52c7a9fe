package com.syrovia.common;

import java.lang.reflect.Array;

/**
 * Static helpers for converting, copying, comparing, combining and trimming arrays; the class is
 * final and holds no state.
 */
public final class DzArrays {
	/**
	 * Separator used by the byte-array toString overloads. WithOx is also the default branch, so
	 * any value other than None and Space formats like WithOx.
	 */
	public enum HexSeperator {
		None,
		Space,
		WithOx
	}

	/**
	 * 基础数组辅助函数：把数组转换为字符串，数组单元以逗号加空格分割
	 * @param array 需要转换的数组
	 * @return 转换后的字符串
	 */
	public static <T> String toString(T[] array) {
		return (array == null ? null : toString(array, 0, array.length));
	}

	/**
	 * 基础数组辅助函数：把数组转换为字符串，数组单元以逗号加空格分割
	 * @param array 需要转换的数组
	 * @param startIndex 开始转换的数组下标（0为第一单元）
	 * @param endIndex 结束转换的数组下标，-1为最后一个单元
	 * @return 转换后的字符串
	 */
	public static <T> String toString(T[] array, int startIndex, int endIndex) {
		String temp = null;
		if (array != null) {
			if (endIndex < 0) {
				endIndex = array.length;
			}

			if (startIndex >= endIndex) {
				temp = "";
			} else {
				// The first element gets no leading separator, so the loop can prefix ", " to
				// every later element.
				temp = array[startIndex] == null ? "" : array[startIndex].toString();

				for (int i = startIndex + 1; i < endIndex; i++) {
					temp += ", " + (array[i] == null ? "" : array[i].toString());
				}
			}
		}
		return temp;
	}

	/**
	 * 基础数组辅助函数：把字节数组转换为字符串，数组单元以逗号加空格分割，每个单元均用0x开始
	 * @param array 需要转换的数组
	 * @return 转换后的字符串
	 */
	public static String toString(byte[] array) {
		return (array == null ? null : toString(array, 0, array.length, HexSeperator.WithOx));
	}

	/**
	 * 基础数组辅助函数：把字节数组转换为字符串，单元之间的分隔方式由type决定
	 * @param array 需要转换的数组
	 * @param type 单元之间的分隔方式
	 * @return 转换后的字符串
	 */
	public static String toString(byte[] array, HexSeperator type) {
		return (array == null ? null : toString(array, 0, array.length, type));
	}

	/**
	 * 基础数组辅助函数：把字节数组转换为字符串，数组单元以逗号加空格分割，每个单元均用0x开始
	 * @param array 需要转换的数组
	 * @param startIndex 开始转换的数组下标（0为第一单元）
	 * @param endIndex 结束转换的数组下标，-1为最后一个单元
	 * @return 转换后的字符串
	 */
	public static String toString(byte[] array, int startIndex, int endIndex) {
		return (array == null ? null : toString(array, startIndex, endIndex, HexSeperator.WithOx));
	}

	/**
	 * 基础数组辅助函数：把字节数组转换为字符串，单元之间的分隔方式由type决定
	 * @param array 需要转换的数组
	 * @param startIndex 开始转换的数组下标（0为第一单元）
	 * @param endIndex 结束转换的数组下标，-1为最后一个单元
	 * @param type 单元之间的分隔方式：None表示不需要分隔字符，Space表示以空格分割，否则以逗号加空格分割并以0x作为前导字符串
	 * @return 转换后的字符串
	 */
	public static String toString(byte[] array, int startIndex, int endIndex, HexSeperator type) {
		String temp = null;
		if (array != null) {
			if (endIndex < 0) {
				endIndex = array.length;
			}
			if (startIndex >= endIndex) {
				temp = "";
			} else {
				temp = (type == HexSeperator.WithOx ? "0x" : "") + DzInteger.toHexString(array[startIndex]);
				for (int i = startIndex + 1; i < endIndex; i++) {
					switch (type) {
					case None:
						break;
					case Space:
						temp += " ";
						break;
					default:
						temp += ", 0x";
						break;
					}
					temp += DzInteger.toHexString(array[i]);
				}
			}
		}
		return temp;
	}

	/**
	 * 基础数组辅助函数：从指定的源数组复制元素到目标数组中
	 * @param dest 目标数组
	 * @param destIndex 存放元素的目标数组起始下标（0为第一单元）
	 * @param src 源数组
	 */
	public static <T> void copyTo(T[] dest, int destIndex, T[] src) {
		if ((src == null) || (src.length <= 0)) {
			return;
		}

		copyTo(dest, destIndex, src, 0, src.length);
	}

	/**
	 * 基础数组辅助函数：从指定的源数组复制元素到目标数组中
	 * @param dest 目标数组
	 * @param destIndex 存放元素的目标数组起始下标（0为第一单元）
	 * @param src 源数组
	 * @param srcIndex 复制元素的起始下标（0为第一单元）
	 * @param srcLen 复制元素的结束下标（不包括该下标）
	 */
	public static <T> void copyTo(T[] dest, int destIndex, T[] src, int srcIndex, int srcLen) {
		if (dest == src) {
			// Same array and same start, so every element would land on itself and there is
			// nothing to do.
			if (destIndex == srcIndex) {
				return;
			} else if (destIndex > srcIndex) {
				// Moving data to a higher index copies from the end backwards. Example: shifting
				// [a,b,c,d] range 0..3 to index 1 starts at destIndex 1+3-1=3, writes c, b, a, and
				// gives [a,a,b,c]. A forward copy would spread a over every slot.
				destIndex = destIndex + (srcLen - srcIndex) - 1;
				for (int j = srcLen - 1; j >= srcIndex; j--, destIndex--) {
					dest[destIndex] = src[j];
				}
				return;
			}
		}

		// When dest is a different array, or the data moves to a lower index, a forward copy never
		// overwrites an unread source element.
		while (srcIndex < srcLen) {
			dest[destIndex++] = src[srcIndex++];
		}
	}

	/**
	 * 基础数组辅助函数：从指定的源数组复制元素到目标数组中
	 * @param dest 目标数组
	 * @param destIndex 存放元素的目标数组起始下标（0为第一单元）
	 * @param src 源数组
	 */
	public static void copyTo(byte[] dest, int destIndex, byte[] src) {
		if ((src == null) || (src.length <= 0)) {
			return;
		}

		copyTo(dest, destIndex, src, 0, src.length);
	}

	/**
	 * 基础数组辅助函数：从指定的源数组复制元素到目标数组中
	 * @param dest 目标数组
	 * @param destIndex 存放元素的目标数组起始下标（0为第一单元）
	 * @param src 源数组
	 * @param srcIndex 复制元素的起始下标（0为第一单元）
	 * @param srcLen 复制元素的结束下标（不包括该下标）
	 */
	public static void copyTo(byte[] dest, int destIndex, byte[] src, int srcIndex, int srcLen) {
		if (dest == src) {
			if (destIndex == srcIndex) {
				return;
			} else if (destIndex > srcIndex) {
				destIndex = destIndex + (srcLen - srcIndex) - 1;
				for (int j = srcLen - 1; j >= srcIndex; j--, destIndex--) {
					dest[destIndex] = src[j];
				}
				return;
			}
		}

		while (srcIndex < srcLen) {
			dest[destIndex++] = src[srcIndex++];
		}
	}

	/**
	 * 基础数组辅助函数：从指定的源数组复制元素到目标数组中
	 * @param dest 目标数组
	 * @param destIndex 存放元素的目标数组起始下标（0为第一单元）
	 * @param src 源数组
	 */
	public static void copyTo(int[] dest, int destIndex, int[] src) {
		if ((src == null) || (src.length <= 0)) {
			return;
		}

		copyTo(dest, destIndex, src, 0, src.length);
	}

	/**
	 * 基础数组辅助函数：从指定的源数组复制元素到目标数组中
	 * @param dest 目标数组
	 * @param destIndex 存放元素的目标数组起始下标（0为第一单元）
	 * @param src 源数组
	 * @param srcIndex 复制元素的起始下标（0为第一单元）
	 * @param srcLen 复制元素的结束下标（不包括该下标）
	 */
	public static void copyTo(int[] dest, int destIndex, int[] src, int srcIndex, int srcLen) {
		if (dest == src) {
			if (destIndex == srcIndex) {
				return;
			} else if (destIndex > srcIndex) {
				destIndex = destIndex + (srcLen - srcIndex) - 1;
				for (int j = srcLen - 1; j >= srcIndex; j--, destIndex--) {
					dest[destIndex] = src[j];
				}
				return;
			}
		}

		while (srcIndex < srcLen) {
			dest[destIndex++] = src[srcIndex++];
		}
	}

	/**
	 * 基础数组辅助函数：在一定范围内比较两个数组是否相等，下标范围非法时返回false
	 * @param a1 要比较的第一个数组
	 * @param a2 要比较的第二个数组
	 * @param startIndex 要比较的数组的开始下标（0为第一单元）
	 * @param endIndex 要比较的数组的结束下标（不包括该下标）
	 * @return 判定结果
	 */
	public static <T> boolean equals(T[] a1, T[] a2, int startIndex, int endIndex) {
		// An empty range (startIndex == endIndex) or a range past either array's end counts as
		// unequal, not as trivially equal.
		if ((startIndex < 0) || (startIndex >= endIndex) || (endIndex > a1.length) || (endIndex > a2.length)) {
			return false;
		}

		for (int i = startIndex; i < endIndex; i++) {
			if (!a1[i].equals(a2[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 基础数组辅助函数：在一定范围内比较两个数组是否相等，下标范围非法时返回false
	 * @param a1 要比较的第一个数组
	 * @param a2 要比较的第二个数组
	 * @param startIndex 要比较的数组的开始下标（0为第一单元）
	 * @param endIndex 要比较的数组的结束下标（不包括该下标）
	 * @return 判定结果
	 */
	public static boolean equals(byte[] a1, byte[] a2, int startIndex, int endIndex) {
		if ((startIndex < 0) || (startIndex >= endIndex) || (endIndex > a1.length) || (endIndex > a2.length)) {
			return false;
		}

		for (int i = startIndex; i < endIndex; i++) {
			if (a1[i] != a2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 基础数组辅助函数：在一定范围内比较两个数组是否相等，下标范围非法时返回false
	 * @param a1 要比较的第一个数组
	 * @param a2 要比较的第二个数组
	 * @param startIndex 要比较的数组的开始下标（0为第一单元）
	 * @param endIndex 要比较的数组的结束下标（不包括该下标）
	 * @return 判定结果
	 */
	public static boolean equals(int[] a1, int[] a2, int startIndex, int endIndex) {
		if ((startIndex < 0) || (startIndex >= endIndex) || (endIndex > a1.length) || (endIndex > a2.length)) {
			return false;
		}

		for (int i = startIndex; i < endIndex; i++) {
			if (a1[i] != a2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 合并两个数组的内容
	 * 
	 * @param a1
	 *            第一个数组
	 * @param a2
	 *            第二个数组
	 * @return 合并后生成的新数组。如果其中一个数组为null或为空，则直接返回另一个数组；失败返回null。
	 */
	public static Object combine(Object a1, Object a2) {
		if (a1 == null) {
			return a2;
		} else if (a2 == null) {
			return a1;
		}

		try {
			// Array.getLength throws IllegalArgumentException for a non-array argument, which the
			// catch below turns into null.
			int length1 = Array.getLength(a1);
			int length2 = Array.getLength(a2);
			if (length1 <= 0) {
				return a2;
			} else if (length2 <= 0) {
				return a1;
			}

			// 查找第一个非空元素，新数组的元素类型取自第一个数组的声明类型
			Class<?> cls = null;
			for (int i = 0; i < length1; i++) {
				Object item = Array.get(a1, i);
				if (item != null) {
					cls = item.getClass();
					break;
				}
			}

			// If a1 holds only nulls, a2 is searched for a non-null element. If both hold only nulls,
			// the result is null.
			if (cls == null) {
				for (int i = 0; i < length2; i++) {
					Object item = Array.get(a2, i);
					if (item != null) {
						cls = item.getClass();
						break;
					}
				}
			}

			if (cls == null) {
				return null;
			}

			// The result's component type is the declared component type of a1. Elements of a2 that
			// are not of that type make arraycopy throw, which is caught and reported as null.
			Object result = Array.newInstance(a1.getClass().getComponentType(), length1 + length2);
			System.arraycopy(a1, 0, result, 0, length1);
			System.arraycopy(a2, 0, result, length1, length2);
			return result;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 去掉字节数组尾部为0的字节
	 * @param data 要修剪的字节数组
	 * @return 去掉尾部零字节后的字节数组
	 */
	public static byte[] trimEnd(byte[] data) {
		return trimEnd(data, (byte) 0);
	}

	/**
	 * 去掉字节数组尾部为指定值的字节
	 * @param data 要修剪的字节数组
	 * @param trimValue 指定值
	 * @return 去掉尾部指定值的字节后的字节数组
	 */
	public static byte[] trimEnd(byte[] data, byte trimValue) {
		if (data == null) {
			return null;
		}

		int length = data.length - 1;
		while ((length >= 0) && (data[length] == trimValue)) {
			length--;
		}

		if (length < 0) {
			return new byte[] {};
		}

		byte[] newData = new byte[length + 1];
		copyTo(newData, 0, data, 0, length + 1);
		return newData;
	}

	/**
	 *  提取字节数组的子数组
	 * @param data 要提取子数组的字节数组
	 * @param startIndex 期望的开始下标
	 * @param endIndex 期望的结束下标（不包括该下标）
	 * @return 子数组，失败返回null
	 */
	public static byte[] subArray(byte[] data, int startIndex, int endIndex) {
		if (data == null || startIndex < 0 || endIndex < 0 || startIndex >= endIndex || startIndex >= data.length) {
			return null;
		}

		if (endIndex > data.length) {
			endIndex = data.length;
		}

		byte[] newData = new byte[endIndex - startIndex];
		copyTo(newData, 0, data, startIndex, endIndex);
		return newData;
	}
}

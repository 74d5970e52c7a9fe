/*
 * Converts colors to 8-bit gray and bitmaps to one bit per pixel. A pixel's bit is set when its
 * gray value is at most a shared threshold. Bits are packed most significant first, either as one
 * continuous stream or as one padded byte array per row.
 */
package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DzDrawable {
	static protected final int DEFAULT_THRESHOLD = 192;

	/**
	 * Static and shared by every conversion; it starts at 192.
	 */
	static protected int mThreshold = DEFAULT_THRESHOLD;

	static public int toGray(int color) {
		return toGray(Color.red(color), Color.green(color), Color.blue(color));
	}

	static public int toGray(int r, int g, int b) {
		// The weights 0.3, 0.59 and 0.11 are scaled by 65536 and sum to exactly 65536, so white
		// stays 255. Pure red, 255*19661 >> 16, gives 76.
		int gm = (r * 19661 + g * 38666 + b * 7209) >> 16;

		return gm & 0xFF;
	}

	static public boolean isBlack(int color) {
		return isBlack(Color.red(color), Color.green(color), Color.blue(color));
	}

	static public boolean isBlack(int r, int g, int b) {
		// Inclusive comparison, so with the default a gray of 192 counts as black.
		return toGray(r, g, b) <= mThreshold;
	}

	/**
	 * 把位图转换为连续的点阵数据，每个像素占一位
	 */
	static public byte[] toArrayData(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int pixels[] = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// 一个byte是8个0/1位
		byte[] bmpData = null;
		final int byteSize = 8;
		// 构建一个放置图片点阵数据的byte数组（固定长度）
		if ((pixels.length % byteSize) == 0) {
			// Rounded up, so 10 pixels need 2 bytes.
			bmpData = new byte[pixels.length / byteSize];
		} else {
			bmpData = new byte[pixels.length / byteSize + 1];
		}
		for (int i = 0; i < pixels.length; i++) {
			if (isBlack(pixels[i])) {
				// Pixel i lands in byte i/8 at mask 0x80 >>> (i%8). Pixel 9 sets 0x40 in byte 1.
				bmpData[i / byteSize] |= (0x80 >>> (i % byteSize));
			}
		}
		return bmpData;
	}

	static public List<byte[]> toListData(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int pixels[] = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// Each row starts on a fresh byte: width 10 gives 2 bytes per row, with the last 6 bits
		// left zero.
		final int byteSize = 8;
		// 每行的字节数（向上取整）
		int rowFirstBtye = (width + byteSize - 1) / byteSize;
		List<byte[]> bmpData = new ArrayList<byte[]>();

		int position = 0;
		for (int l = 0; l < height; l++) {
			// 构建一个放置图片点阵数据的byte数组（固定长度）
			byte[] bmpLineData = new byte[rowFirstBtye];
			// position is not reset per row, because pixels is row-major with stride width.
			for (int i = 0; i < width; i++, position++) {
				if (isBlack(pixels[position])) {
					bmpLineData[i / byteSize] |= (0x80 >>> (i % byteSize));
				}
			}
			bmpData.add(bmpLineData);
		}
		return bmpData;
	}
}

package com.syrovia.zxing;

import com.syrovia.zxing.common.BitMatrix;

import java.util.Map;

/**
 * 条码编码器接口.
 */
public interface Writer {

	/**
	 * 编码要生成条码的内容
	 * 
	 * @param contents
	 *            待编码字符串
	 * @param format
	 *            条码格式
	 * @param width
	 *            生成条码宽度
	 * @param height
	 *            生成条码高度
	 * @return BitMatrix 用BitMatrix存放生成的条码矩阵
	 * @throws WriterException
	 */
	BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException;

	/**
	 * 编码要生成条码的内容，可以编码时对条码进行一些参数配置
	 * 
	 * @param contents
	 *            待编码字符串
	 * @param format
	 *            条码格式
	 * @param width
	 *            生成条码宽度
	 * @param height
	 *            生成条码高度
	 * @param hints
	 *            编码参数设置
	 * @return BitMatrix 用BitMatrix存放生成的条码矩阵
	 * @throws WriterException
	 */
	BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException;

}

/*
 * Immutable record of a bound data source: file name, workbook, chosen sheet with its id, and
 * image path.
 */
package com.syrovia.editor.label.data;

import com.syrovia.excel.DzExcel;

/**
 * 绑定数据信息类
 */
public class DataInfo {
	// 数据文件名信息
	public final String mFileName;
	// 当前使用的Excel
	public final DzExcel mExcel;
	// 当前使用的Sheet
	public final DzExcel.DzSheet mSheet;
	// 当前使用的SheetId
	public final String mSheetId;
	// 数据图片地址
	public final String mImagePath;

	public DataInfo(String fileName, DzExcel excel, DzExcel.DzSheet sheet, String sheetId, String imagePath) {
		mFileName = fileName;
		mExcel = excel;
		mSheet = sheet;
		mSheetId = sheetId;
		mImagePath = imagePath;
	}

	/**
	 * Copies every other field from dataInfo but switches to the given sheet, taking the id from
	 * sheet.sheetId, so a null sheet throws.
	 */
	public DataInfo(DataInfo dataInfo, DzExcel.DzSheet sheet) {
		mFileName = dataInfo.mFileName;
		mExcel = dataInfo.mExcel;
		mSheet = sheet;
		mSheetId = sheet.sheetId;
		mImagePath = dataInfo.mImagePath;
	}
}

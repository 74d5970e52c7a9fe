/*
 * Immutable holder pairing a bitmap with its original name and the separate name it is saved
 * under.
 */
package com.syrovia.editor.label.data;

import android.graphics.Bitmap;

/**
 * 图片信息类
 */
public class ImageInfo {
	// 图片名称
	public final String mOriginalName;
	public final String mSaveName;
	// 图片
	public final Bitmap mBitmap;

	public ImageInfo(String originalName, String saveName, Bitmap bitmap) {
		mOriginalName = originalName;
		mSaveName = saveName;
		mBitmap = bitmap;
	}
}

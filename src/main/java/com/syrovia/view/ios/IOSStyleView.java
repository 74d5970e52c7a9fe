/*
 * Shared selection callback and change-source enum for the iOS-style views; the stepper passes old
 * and new values as oldIndex and curIndex.
 */
package com.syrovia.view.ios;

import android.view.View;

/**
 * iOS风格的控件基类
 */
public interface IOSStyleView {

	// 选择改变
	public static interface OnSelectionChanged {
		public abstract void onChanged(View v, int oldIndex, int curIndex, OnChangeType changeType);
	}

	// 数值改变的类型
	public static enum OnChangeType {
		UIClick, // 点击视图激发
		UINext, // 按钮（下一步）激发
		UIPrev, // 按钮（上一步）激发
		UIHome, // 滑动条（到起始地方）激发
		UIEnd, // 滑动条（到底部）激发
		UIOther,
	}

}

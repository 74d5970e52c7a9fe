/*
 * Immutable page position for a control: current page, last page, digit width for display, and a
 * level derived from the owner's control type, which also sets mIsDegree.
 */
package com.syrovia.editor.label.data;

import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;

public class PageInfo {
	public final BaseControl mOwner;
	public final int mPageNo;
	public final int mPageMax;
	public final int mShownLen;
	public final int mLevel;
	public final boolean mIsDegree;

	public PageInfo(BaseControl owner, int pageNo, int pageMax) {
		this(owner, pageNo, pageMax, 0);
	}

	public PageInfo(BaseControl owner, int pageNo, int pageMax, int shownLen) {
		mOwner = owner;
		mPageNo = pageNo;
		mPageMax = pageMax;
		mShownLen = shownLen;

		// Checks run in this order, so an owner matching several types takes the first level; any
		// unlisted type keeps 0.
		int level = 0;
		if (owner instanceof LabelControl) {
			level = 100;
		} else if (owner instanceof QRCodeControl) {
			level = 40;
		} else if (owner instanceof BarcodeControl) {
			level = 30;
		} else if (owner instanceof TextControl) {
			level = 20;
		}

		mLevel = level;
		// Only level 100 (LabelControl) is not a degree; every other owner, including level 0, is.
		mIsDegree = mLevel < 100;
	}

	public boolean canNext() {
		return mPageNo < mPageMax;
	}

	public boolean canPrev() {
		return mPageNo > 1;
	}

	@Override
	public String toString() {
		String shownPage = DzString.getString(mPageNo, mShownLen);
		// A maximum of 999999999 or more shows only the current page; otherwise page 3 of 10
		// becomes both numbers, each padded to mShownLen, joined by " / ".
		if (mPageMax < 999999999)
			shownPage += " / " + DzString.getString(mPageMax, mShownLen);
		return shownPage;
	}
}

/*
 * Font list models: FontInfos holds a versioned list of FontInfo entries, which VersionItems
 * compares against a local copy.
 */
package com.syrovia.weida_label.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public interface Font {

	public static class FontInfo extends Base.CBase {
		@JSONField
		public String	groupName;
		@JSONField
		public String	fontName;
		@JSONField
		public String	fontVersion;
		@JSONField
		public String	fontVersionL;

		/**
		 * A different group or font name counts as a content change, and a different fontVersion
		 * as a version change. fontVersionL is ignored, and an argument that is not a FontInfo
		 * gives BothChanged.
		 */
		public Base.CResult compareTo(CBase _local) {
			if (_local instanceof FontInfo) {
				FontInfo local = (FontInfo) _local;
				return CBase.union(!TextUtils.equals(groupName, local.groupName) || !TextUtils.equals(fontName, local.fontName), !TextUtils.equals(fontVersion,
						local.fontVersion));
			}
			return Base.CResult.BothChanged;
		}
	}

	public static class FontInfos extends ApiResult.VersionItems<FontInfo> {}
}

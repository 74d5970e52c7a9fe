/*
 * The DpupInfo model, filled by fastjson from matching JSON keys.
 */
package com.syrovia.weida_label.model;

import com.alibaba.fastjson.annotation.JSONField;

public interface Dpup {

	public static class DpupInfo extends Base {
		@JSONField
		public String	dpupID;
		@JSONField
		public String	deviceSeries;
		@JSONField
		public String	baseModel;
		/**
		 * Int fields default to 0 when their key is missing, and unlike null strings they are
		 * always included by Base.fieldsToMap.
		 */
		@JSONField
		public int		upgradeVersion;
		@JSONField
		public String	softwareVersion;
		@JSONField
		public String	maxCurrSoftVersion;
		@JSONField
		public String	hardwareFlags;
		@JSONField
		public String	dpupMessage;
		@JSONField
		public String	downloadURL;
		@JSONField
		public String	releaseTime;
		@JSONField
		public int		flag;
	}
}

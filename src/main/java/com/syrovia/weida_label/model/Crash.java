/*
 * The crash report request model; Base.fieldsToMap turns its @JSONField fields into request
 * parameters.
 */
package com.syrovia.weida_label.model;

import com.alibaba.fastjson.annotation.JSONField;

public interface Crash {

	public static class CrashRequest extends Base {
		@JSONField
		public String	clientID;
		@JSONField
		public String	printerSerialNo;
		@JSONField
		public String	loginID;
		/**
		 * An int is boxed and never null, so flag is always sent.
		 */
		@JSONField
		public int		flag;
		@JSONField
		public String	detailInfo;
	}
}

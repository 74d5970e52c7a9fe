/*
 * LogoInfo describes one downloadable logo group and reports through compareTo how it differs from
 * another entry.
 */
package com.syrovia.weida_label.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * logo相关对象
 */
public interface Logo {
    /**
     * logo信息
     */
    public static class LogoInfo extends Base.CBase {
        /**
         * logo组名
         */
        @JSONField
        public String groupName;

        /**
         * logo下载url
         */
        @JSONField
        public String downloadURL;

        /**
         * 图片版本号
         */
        @JSONField
        public String logoVersion;

        /**
         * logo图片大列版本号
         */
        @JSONField
        public String logoVersionL;

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof LogoInfo) {
                LogoInfo group = (LogoInfo) other;
                // The first flag covers the group name or download URL, the second only
                // logoVersion; logoVersionL is not compared.
                return union(!TextUtils.equals(groupName, group.groupName) || !TextUtils.equals(downloadURL, group.downloadURL),
                        !TextUtils.equals(logoVersion, group.logoVersion));
            }
            // A null or non-logo entry reports BothChanged.
            return Base.CResult.BothChanged;
        }
    }
}

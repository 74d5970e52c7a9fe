/*
 * Template data classes exchanged as JSON. TemplateInfo holds a template's identity, versions,
 * flag and state, and implements compareTo so entries can be diffed, while TemplateInfos wraps
 * them as a versioned list. The favour request sends template ID lists as JSON string arrays, and
 * its result returns the favourites as TemplateInfo objects together with a default template ID
 * and version. TemplateRequest and TemplateResult extend TemplateInfo with the template body as a
 * JSON string and inherit its compareTo, which never looks at that body or at userIDs.
 */
package com.syrovia.weida_label.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 模板相关对象
 */
public interface Template {
    /**
     * 模板信息
     */
    public static class TemplateInfo extends Base.CBase {
        /**
         * 模板名称
         */
        @JSONField
        public String templateName;

        /**
         * 模板ID号
         */
        @JSONField
        public String templateID;

        /**
         * 模板版本号
         */
        @JSONField
        public String templateVersion;

        /**
         * 模板小列版本号
         */
        @JSONField
        public String templateVersionL;

        /**
         * 模板标记
         */
        @JSONField
        public int templateFlag;

        /**
         * 模板状态
         */
        @JSONField
        public int templateState;

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            // Only another TemplateInfo, or a subclass such as TemplateResult, is compared field
            // by field.
            if (other instanceof TemplateInfo) {
                TemplateInfo template = (TemplateInfo) other;
                // The first flag to union covers the descriptive fields (flag, state, ID, name)
                // and the second only templateVersion; templateVersionL is not compared. For
                // example, a renamed template with an unchanged version sets only the first flag,
                // and a new version under the same name sets only the second.
                return union((templateFlag != template.templateFlag)
                        || (templateState != template.templateState)
                        || !TextUtils.equals(templateID, template.templateID)
                        || !TextUtils.equals(templateName, template.templateName),
                        !TextUtils.equals(templateVersion, template.templateVersion));
            }
            // A null or non-template entry reports BothChanged.
            return Base.CResult.BothChanged;
        }
    }

    /**
     * 模板信息列表
     */
    public static class TemplateInfos extends ApiResult.VersionItems<TemplateInfo> {

    }

    /**
     * 收藏模板请求
     */
    public static class FavorTemplateRequest extends Base {
        /**
         * 设定收藏模板ID号列表(json字符串数组)
         */
        @JSONField
        public String setFavorTemplates;

        /**
         * 添加收藏模板ID号列表(json字符串数组)
         */
        @JSONField
        public String addFavorTemplates;

        /**
         * 删除收藏模板ID号列表(json字符串数组)
         */
        @JSONField
        public String delFavorTemplates;

        /**
         * 默认模板ID号
         */
        @JSONField
        public String defaultTmplID;

        /**
         * 机型名称
         */
        @JSONField
        public String modelName;
    }

    /**
     * 收藏模板结果
     */
    public static class FavorTemplateResult extends Base {
        /**
         * 收藏版本号
         */
        @JSONField
        public String infoVersion;

        /**
         * 打印机型号
         */
        @JSONField
        public String printerModel;

        /**
         * 厂商名称
         */
        @JSONField
        public String factoryName;

        /**
         * 收藏模板列表
         */
        @JSONField
        public List<TemplateInfo> favorTemplates;

        /**
         * 默认模板ID号
         */
        @JSONField
        public String defaultTmplID;

        /**
         * 默认模板版本号
         */
        @JSONField
        public String defaultTmplVersion;
    }

    /**
     * 模板请求
     */
    public static class TemplateRequest extends TemplateInfo {

        /**
         * 模板主体内容(json格式字符串)
         */
        @JSONField
        public String templateContent;

        /**
         * 用户ID号列表(json字符串数组)
         */
        @JSONField
        public String userIDs;
    }

    /**
     * 模板返回结果
     */
    public static class TemplateResult extends TemplateInfo {
        /**
         * 模板主体内容(json格式字符串)
         */
        @JSONField
        public String templateContent;
    }
}

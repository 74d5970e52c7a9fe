package com.syrovia.weida_label.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 打印相关对象
 */
public interface Print {
    /**
     * 条码模版ID+用户ID
     */
    public static class TemplateInfo extends Base {
        /**
         * 模板ID号
         */
        @JSONField
        public String templateID;

        /**
         * 厂商ID号
         */
        @JSONField
        public String factoryID;

        /**
         * 用户ID号
         */
        @JSONField
        public String userID;
    }

    /**
     * 打印信息
     */
    public static class PrintInfo extends TemplateInfo {
        /**
         * 打印页数
         */
        @JSONField
        public int pages;

        /**
         * 打印机序列号
         */
        @JSONField
        public String printerSerialNo;

        /**
         * 客户端ID
         */
        @JSONField
        public String clientID;

        /**
         * 登录ID号
         */
        @JSONField
        public String loginID;
    }
}

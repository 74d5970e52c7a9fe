/*
 * Plain fastjson data classes for the login and hello exchanges, with no behaviour beyond one
 * derived flag. LoginRequest carries the factory name, username and password together with the
 * client identity fields (client type, ID, OS, app name and version, printer serial number), and
 * the LoginMode_* constants give its mode values. LoginResult extends User.FactoryUserInfo, so a
 * login result returns the user and factory fields plus loginType, loginTime, loginID and three
 * version strings. HelloRequest repeats the client identity fields and adds a loginID, while
 * HelloResult returns helloTime and loginID on top of UserVersion, whose three version strings
 * share their names with the ones LoginResult declares itself. Fields marked @JSONField are
 * serialized, and serialize = false keeps isSuccessLogin out of the JSON.
 */
package com.syrovia.weida_label.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登录相关对象
 */
public interface Login {
    /**
     * 登录请求
     */
    public static class LoginRequest extends Base {
        /**
         * 正常登录
         */
        public static final int LoginMode_Normal = 0;

        /**
         * 用户自动登录
         */
        public static final int LoginMode_Auto = 1;

        /**
         * 自动登录（Hello方式）
         */
        public static final int LoginMode_Hello = 9;

        /**
         * 厂商名称
         */
        @JSONField
        public String factoryName;

        /**
         * 用户名称
         */
        @JSONField
        public String username;

        /**
         * 登录密码
         */
        @JSONField
        public String password;

        /**
         * 是否自动登录（value=false）
         */
        @JSONField
        public boolean loginAuto;

        /**
         * 客户端类型
         */
        @JSONField
        public String clientType;

        /**
         * 客户端ID号
         */
        @JSONField
        public String clientID;

        /**
         * 操作系统类型
         */
        @JSONField
        public String clientOS;

        /**
         * 应用名称
         */
        @JSONField
        public String appName;

        /**
         * 应用版本号
         */
        @JSONField
        public String appVersion;

        /**
         * 打印机序列号
         */
        @JSONField
        public String printerSerialNo;
    }

    /**
     * 登录结果
     */
    public static class LoginResult extends User.FactoryUserInfo {
        /**
         * 成功登录类型：无登录成功
         */
        public static final int LoginType_LoginNone = 0;

        /**
         * 成功登录类型：厂商名称密码登录
         */
        public static final int LoginType_FactoryName = 1;

        /**
         * 成功登录类型：厂商ID密码登录
         */
        public static final int LoginType_FactoryPassword = 2;

        /**
         * 成功登录类型：厂商管理密码登录
         */
        public static final int LoginType_ManagePassword = 3;

        /**
         * 成功登录类型：用户ID密码登录
         */
        public static final int LoginType_UserPassword = 4;

        /**
         * 成功登录类型：厂商公共登录
         */
        public static final int LoginType_FactoryPublic = 5;

        /**
         * 成功登录类型：用户公共登录
         */
        public static final int LoginType_UserPublic = 6;

        /**
         * 成功登录类型：正在登录中
         */
        public static final int LoginType_LoginOngoing = 90;

        /**
         * 成功登录类型：需要进行厂商选择
         */
        public static final int LoginType_NeedFactory = 91;

        /**
         * 是否完成成功登录
         * 
         * @return boolean
         */
        @JSONField(serialize = false)
        public boolean isSuccessLogin() {
            // Success means loginType is set and lies below LoginType_LoginOngoing: 0 (the field's
            // default) gives false, 1 to 6 give true, and 90 (ongoing) and 91 (factory still to be
            // chosen) give false. The test is a range rather than a list, so any other value below
            // 90 except 0, negatives included, also returns true, and a new in-progress state
            // needs a value of 90 or more to read as unsuccessful.
            return ((loginType != LoginType_LoginNone) && (loginType < LoginType_LoginOngoing));
        }

        /**
         * 登录结果类型
         */
        @JSONField
        public int loginType = LoginType_LoginNone;

        /**
         * 登录时间
         */
        @JSONField
        public String loginTime;

        /**
         * 用户登录ID
         */
        @JSONField
        public String loginID;

        /**
         * 用户界面版本
         */
        @JSONField
        public String userVersion;

        /**
         * 模板和组件版本号
         */
        @JSONField
        public String templateVersion;

        /**
         * 机型版本号
         */
        @JSONField
        public String modelVersion;
    }

    /**
     * webHello请求
     */
    public static class HelloRequest extends Base {
        /**
         * 客户端类型
         */
        @JSONField
        public String clientType;

        /**
         * 客户端ID号
         */
        @JSONField
        public String clientID;

        /**
         * 操作系统类型
         */
        @JSONField
        public String clientOS;

        /**
         * 应用名称
         */
        @JSONField
        public String appName;

        /**
         * 应用版本号
         */
        @JSONField
        public String appVersion;

        /**
         * 打印机序列号
         */
        @JSONField
        public String printerSerialNo;

        /**
         * 用户登录ID
         */
        @JSONField
        public String loginID;
    }

    /**
     * webHello结果
     */
    public static class HelloResult extends UserVersion {
        /**
         * Hello时间
         */
        @JSONField
        public String helloTime;

        /**
         * 用户登录ID
         */
        @JSONField
        public String loginID;
    }

    /**
     * 厂商用户版本信息
     */
    public static class UserVersion extends Base {
        /**
         * 用户界面版本
         */
        @JSONField
        public String userVersion;

        /**
         * 模板和组件版本号
         */
        @JSONField
        public String templateVersion;

        /**
         * 机型版本号
         */
        @JSONField
        public String modelVersion;
    }
}

/*
 * User and factory data classes for the account exchanges. UserInfo carries a user's ID, name,
 * phone, flag bits and whether a manage password exists, and its compareTo lets entries of a
 * UserInfos list be diffed. FactoryUserInfo adds the factory fields and is the base of UserResult
 * and of Login.LoginResult. UserRequest sends changes, with passwordType (PwdType_* values 0 to 3)
 * telling which password oldPassword and newPassword refer to, and UserInfoEx adds a loginID and
 * the manage and user passwords. None of the subclasses overrides compareTo, so factory fields,
 * request fields and passwords never take part in the comparison.
 */
package com.syrovia.weida_label.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户相关对象
 */
public interface User {
    /**
     * 厂商信息
     */
    public static class FactoryInfo extends Base {
        /**
         * 标记：公共可登录
         */
        public static final int Flag_PublicVisit = 0x01;

        /**
         * 厂商编码
         */
        @JSONField
        public String factoryID;

        /**
         * 厂商名称
         */
        @JSONField
        public String factoryName;

        /**
         * 联系电话
         */
        @JSONField
        public String factoryPhone;

        /**
         * 厂商标记
         */
        @JSONField
        public int factoryFlag;

        /**
         * 默认用户
         */
        @JSONField
        public String defaultUser;
    }

    /**
     * 用户信息
     */
    public static class UserInfo extends Base.CBase {
        /**
         * 标记：不允许公共可登录
         */
        public static final int Flag_NoPublicVisit = 0x01;

        /**
         * 用户编码
         */
        @JSONField
        public String userID;

        /**
         * 用户名称
         */
        @JSONField
        public String username;

        /**
         * 联系电话
         */
        @JSONField
        public String userPhone;

        /**
         * 用户标记
         */
        @JSONField
        public int userFlag;

        /**
         * 存在管理密码标志
         */
        @JSONField
        public boolean hasManagePassword;

        /**
         * @return 未设置Flag_NoPublicVisit标记时返回true
         */
        @JSONField(serialize = false)
        public boolean hasPublicVisit() {
            // Only bit 0x01 is tested: userFlag 3 (binary 11) gives 3 & 1 = 1 and so false, while
            // 2 (binary 10) gives 0 and so true. FactoryInfo.Flag_PublicVisit also uses 0x01, but
            // it applies to factoryFlag.
            return (userFlag & Flag_NoPublicVisit) == 0;
        }

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof UserInfo) {
                UserInfo user = (UserInfo) other;
                // Every listed field feeds the first flag, and the second argument is always
                // false, so a user entry never reports a version change. For example, two entries
                // differing only in userPhone set the first flag alone.
                return union((userFlag != user.userFlag) || (hasManagePassword != user.hasManagePassword)
                        || !TextUtils.equals(userID, user.userID) || !TextUtils.equals(username, user.username)
                        || !TextUtils.equals(userPhone, user.userPhone), false);
            }
            // A null or non-user entry reports BothChanged.
            return Base.CResult.BothChanged;
        }
    }

    /**
     * 用户信息列表
     */
    public static class UserInfos extends ApiResult.VersionItems<UserInfo> {
        /**
         * 厂商编码
         */
        @JSONField
        public String factoryID;
    }

    /**
     * 厂商用户信息
     */
    public static class FactoryUserInfo extends UserInfo {
        /**
         * 厂商编码
         */
        @JSONField
        public String factoryID;

        /**
         * 厂商名称
         */
        @JSONField
        public String factoryName;

        /**
         * 厂商联系电话
         */
        @JSONField
        public String factoryPhone;

        /**
         * 厂商标记
         */
        @JSONField
        public int factoryFlag;

        /**
         * 厂商默认用户
         */
        @JSONField
        public String defaultUser;
    }

    /**
     * 厂商用户修改信息
     */
    public static class UserRequest extends UserInfo {
        // 0.非密码修改，1.厂商密码修改，2.厂商管理密码修改，3.用户密码修改
        /**
         * 不修改密码
         */
        public static final int PwdType_None = 0;

        /**
         * 厂商密码
         */
        public static final int PwdType_Factory = 1;

        /**
         * 厂商管理密码
         */
        public static final int PwdType_Manage = 2;

        /**
         * 用户密码
         */
        public static final int PwdType_User = 3;

        /**
         * 登录ID号
         */
        @JSONField
        public String loginID;

        /**
         * 默认用户
         */
        @JSONField
        public String defaultUser;

        /**
         * 删除厂商标志位
         */
        @JSONField
        public int delFactoryFlag;

        /**
         * 添加厂商标志位
         */
        @JSONField
        public int addFactoryFlag;

        /**
         * 删除用户标志位
         */
        @JSONField
        public int delUserFlag;

        /**
         * 添加用户标志位
         */
        @JSONField
        public int addUserFlag;

        /**
         * 密码修改类型
         */
        @JSONField
        public int passwordType;

        /**
         * 旧密码
         */
        @JSONField
        public String oldPassword;

        /**
         * 新密码
         */
        @JSONField
        public String newPassword;
    }

    /**
     * 用户结果
     */
    public static class UserResult extends FactoryUserInfo {

    }

    /**
     * 扩展用户信息
     */
    public static class UserInfoEx extends UserInfo {
        /**
         * 登录ID
         */
        @JSONField
        public String loginID;

        /**
         * 管理密码
         */
        @JSONField
        public String managePassword;

        /**
         * 用户密码
         */
        @JSONField
        public String userPassword;
    }
}

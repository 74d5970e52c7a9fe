package com.syrovia.common;

import android.text.TextUtils;

import com.syrovia.view.DzResource;

/**
 * xml文件里的config值读取，包括bool/int/enum/color/string等
 */

public abstract class DzConfig {

    /**
     * 读取一个布尔配置开关。
     * @param id 配置项的ID
     * @return 返回布尔开关值
     */
    public static boolean getBool(int id) {
        return DzBoolean.valueOf(DzResource.getString(id));
    }
    
    /**
     * 读取一个布尔配置开关。
     * @param id 配置项的ID
     * @param defaultValue 没有读取到时，默认值
     * @return 返回布尔开关值
     */

    public static boolean getBool(int id, boolean defaultValue) {
        return DzBoolean.valueOf(DzResource.getString(id), defaultValue);
    }

    /** 三态 */
    public static enum TripleState {
        /** 0 */
        No,
        /** 1 */
        Yes,
        /** 2 */
        Triple,
    }

    /**
     * 读取一个三态配置开关。
     * @param id 配置项的ID
     * @return 返回三态开关值
     */

    public static TripleState getTriple(int id) {
        return getTriple(id, TripleState.No);
    }

    /**
     * 读取一个三态配置开关。
     * @param id 配置项的ID
     * @param defaultValue 没有读取到时，默认值
     * @return 返回三态开关值
     */

    public static TripleState getTriple(int id, TripleState defaultValue) {
        String value = DzResource.getString(id);
        // A leading digit is read by its first character only, so "1x" means Yes. A leading digit
        // other than 0 to 2 keeps the default. Any other text is matched as an enum name.
        if (!TextUtils.isEmpty(value))
            if (Character.isDigit(value.charAt(0)))
                switch (value.charAt(0)) {
                case '0':
                    defaultValue = TripleState.No;
                    break;
                case '1':
                    defaultValue = TripleState.Yes;
                    break;
                case '2':
                    defaultValue = TripleState.Triple;
                    break;
                }
            else
                defaultValue = DzEnum.valueOf(TripleState.class, value, defaultValue);
        return defaultValue;
    }

    /**
     * 读取一个字符串配置项。
     * @param id 配置项的ID
     * @return 返回配置项
     */

    public static String getString(int id) {
        return getString(id, null);
    }

    /**
     * 读取一个字符串配置项。
     * @param id 配置项的ID
     * @param defaultValue 没有读取到时，默认值
     * @return 返回配置项
     */
    public static String getString(int id, String defaultValue) {
        String value = DzResource.getString(id);
        return value != null ? value : defaultValue;
    }

    /**
     * 读取一个整型配置项。
     * @param id 配置项的ID
     * @return 返回整型配置项的值
     */

    public static int getInteger(int id) {
        return getInteger(id, 0);
    }

    /**
     * 读取一个整型配置项。
     * @param id 配置项的ID
     * @param defaultValue 没有读取到时，默认值
     * @return 返回整型配置项的值
     */

    public static int getInteger(int id, int defaultValue) {
        String value = DzResource.getString(id);
        if (!TextUtils.isEmpty(value)) {
            // The default is kept when the string is empty or cannot be parsed.
            DzInteger iValue = DzInteger.parse(value);
            if (iValue != null)
                defaultValue = iValue.value;
        }
        return defaultValue;
    }

    /**
     * 读取一个颜色配置项。
     * @param id 配置项的ID
     * @return 返回颜色配置项的值
     */
    public static int getColor(int id) {
        return DzResource.getColor(id);
    }

    /**
     * 读取一个枚举配置项。
     * @param values 枚举成员数组
     * @param id 配置项的ID
     * @return 返回枚举配置项
     */

    public static <T extends Enum<T>> T getEnum(T[] values, int id) {
        return getEnum(values, id, null);
    }

    /**
     * 读取一个枚举配置项。
     * @param values 枚举成员数组
     * @param id 配置项的ID
     * @param defaultValue 没有读取到时，默认值
     * @return 返回枚举配置项
     */
    public static <T extends Enum<T>> T getEnum(T[] values, int id, T defaultValue) {
        // With no stored value the default's name is used, so DzEnum resolves it back to the same
        // default.
        String value = getString(id, defaultValue == null ? null : defaultValue.toString());
        return DzEnum.valueOf(values, value, defaultValue);
    }
}

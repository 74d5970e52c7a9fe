/*
 * Reflection helpers plus helpers that describe the calling line of code. getField and getMethod
 * look in the given class first, then walk up its superclasses and make what they find accessible,
 * and the typed getFieldX methods build on getField and return the default value on any failure.
 * The stack-trace helpers read element 1 of a fresh exception's trace, which is the method that
 * called them.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 用来处理java类相关的静态函数。
 */

public abstract class DzClass {

    public static final DzLog Log = DzLog.getLog("DzClass");

    /** 获取java类名去掉包名后的显示用缺省类名 */
    public static String getSimpleName(String clsName) {
        // Returns the input unchanged when it is null or empty, or when DzFile.getExtName gives an
        // empty result; otherwise the first character of that result is dropped.
        if (!TextUtils.isEmpty(clsName)) {
            String ext = DzFile.getExtName(clsName);
            if (!TextUtils.isEmpty(ext))
                // 只保留最后一个点之后的部分
                clsName = ext.substring(1);
        }
        return clsName;
    }

    /** 获取java类的简单名 */
    public static String getSimpleName(Class<?> cls) {
        // Null-safe: a null class gives null instead of throwing.
        return cls == null ? null : getSimpleName(cls.getSimpleName());
    }

    /** 获取java类的成员变量 */
    public static Field getField(Class<?> cls, String name) {
        // Recursion ends when the superclass becomes null, past Object or from an interface; a
        // field declared in a subclass hides one of the same name higher up.
        if (cls == null) {
            return null;
        } else {
            try {
                Field field = cls.getDeclaredField(name);
                if (field != null) {
                    // Needed so private and protected fields can be read by the getters below.
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
            } catch (Exception e) {
            }
            // Lookup failures are swallowed on purpose, so the search simply goes on one level up.
            return getField(cls.getSuperclass(), name);
        }
    }

    /** 获取java类的整型成员变量值 */
    public static int getFieldInt(Object obj, String name) {
        return getFieldInt(null, obj, name, 0);
    }

    /** 获取java类的整型成员变量值。 */
    public static int getFieldInt(Object obj, String name, int defaultValue) {
        return getFieldInt(null, obj, name, defaultValue);
    }

    /** 获取java类的整型成员变量值。 */
    public static int getFieldInt(Class<?> cls, Object obj, String name) {
        return getFieldInt(cls, obj, name, 0);
    }

    /** 获取java类的整型成员变量值。 */
    public static int getFieldInt(Class<?> cls, Object obj, String name, int defaultValue) {
        // An explicit cls wins over obj's class; with cls set and obj null a static field is read.
        // With both null, e.g. getFieldInt(null, "x"), the default comes back.
        if (obj != null && cls == null)
            cls = obj.getClass();
        if (cls != null) {
            Field field = getField(cls, name);
            if (field != null)
                try {
                    // Any failure, such as a field that cannot be read as an int or a null obj for
                    // an instance field, yields defaultValue.
                    return field.getInt(obj);
                } catch (Throwable e) {
                }
        }
        return defaultValue;
    }

    /** 获取java类的布尔型成员变量值。 */
    public static boolean getFieldBoolean(Object obj, String name) {
        return getFieldBoolean(null, obj, name, false);
    }

    /** 获取java类的布尔型成员变量值。 */
    public static boolean getFieldBoolean(Object obj, String name, boolean defaultValue) {
        return getFieldBoolean(null, obj, name, defaultValue);
    }

    /** 获取java类的布尔型成员变量值。 */
    public static boolean getFieldBoolean(Class<?> cls, Object obj, String name) {
        return getFieldBoolean(cls, obj, name, false);
    }

    /** 获取java类的布尔型成员变量值。 */
    public static boolean getFieldBoolean(Class<?> cls, Object obj, String name, boolean defaultValue) {
        if (obj != null && cls == null)
            cls = obj.getClass();
        if (cls != null) {
            Field field = getField(cls, name);
            if (field != null)
                try {
                    // Same rules as getFieldInt: the field is searched up the class chain, and any
                    // read failure returns defaultValue.
                    return field.getBoolean(obj);
                } catch (Throwable e) {
                }
        }
        return defaultValue;
    }

    /** 获取java类的浮点型成员变量值。 */
    public static float getFieldFloat(Object obj, String name) {
        return getFieldFloat(null, obj, name, 0F);
    }

    /** 获取java类的浮点型成员变量值。 */
    public static float getFieldFloat(Object obj, String name, float defaultValue) {
        return getFieldFloat(null, obj, name, defaultValue);
    }

    /** 获取java类的浮点型成员变量值。 */
    public static float getFieldFloat(Class<?> cls, Object obj, String name) {
        return getFieldFloat(cls, obj, name, 0F);
    }

    /** 获取java类的浮点型成员变量值。 */
    public static float getFieldFloat(Class<?> cls, Object obj, String name, float defaultValue) {
        if (obj != null && cls == null)
            cls = obj.getClass();
        if (cls != null) {
            Field field = getField(cls, name);
            if (field != null)
                try {
                    // Same rules as getFieldInt, and a missing field also gives defaultValue (0F
                    // in the shorter overloads).
                    return field.getFloat(obj);
                } catch (Throwable e) {
                }
        }
        return defaultValue;
    }

    /** 获取java类的对象型成员变量值。 */
    public static Object getFieldObject(Object obj, String name) {
        return getFieldObject(null, obj, name, null);
    }

    /** 获取java类的对象型成员变量值。 */
    public static Object getFieldObject(Object obj, String name, Object defaultValue) {
        return getFieldObject(null, obj, name, defaultValue);
    }

    /** 获取java类的对象型成员变量值。 */
    public static Object getFieldObject(Class<?> cls, Object obj, String name) {
        return getFieldObject(cls, obj, name, null);
    }

    /** 获取java类的对象型成员变量值。 */
    public static Object getFieldObject(Class<?> cls, Object obj, String name, Object defaultValue) {
        if (obj != null && cls == null)
            cls = obj.getClass();
        if (cls != null) {
            Field field = getField(cls, name);
            if (field != null)
                try {
                    // Returns the field's object value; a null stored value comes back as null,
                    // not as defaultValue.
                    return field.get(obj);
                } catch (Throwable e) {
                }
        }
        return defaultValue;
    }

    /** 获取java类的方法。 */
    public static Method getMethod(Class<?> cls, String name, Class<?>... params) {
        // Parameter types must match exactly at each level; as with getField, the search continues
        // in the superclass until none is left.
        if (cls == null)
            return null;
        else
            try {
                Method method = cls.getDeclaredMethod(name, params);
                if (method != null) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
            }
        return getMethod(cls.getSuperclass(), name, params);
    }

    /** 调用java类的方法。 */
    public static Object invokeMethod(Method method, Object obj, Object... args) {
        // Returns null when method is null, when the call fails, and for void methods; failures
        // are logged with the method name and the target object.
        Object result = null;
        if (method != null)
            try {
                result = method.invoke(obj, args);
            } catch (IllegalArgumentException e) {
                Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), obj, e.toString());
            } catch (IllegalAccessException e) {
                Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), obj, e.toString());
            } catch (InvocationTargetException e) {
                Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), obj, e.toString());
            }
        return result;
    }

    /** 返回当前代码行所属类的文件名，行号和方法名。 */
    public static String getFileLineMethod() {
        // Element 0 is this method itself and element 1 its caller, giving e.g.
        // "[MainActivity.java | 42 | onCreate]".
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getFileName()).append(" | ").append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("]");
        return toStringBuffer.toString();
    }

    /** 返回当前代码行的类名，行号和方法。 */
    public static String getClassLineMethod() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getClassName()).append(" | ").append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("]");
        return toStringBuffer.toString();
    }

    /** 返回当前代码行的类名，形如：package.class。 */
    public static String clazz() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getClassName();
    }

    /** 返回当前代码行的类名，形如：class。 */
    public static String clazzName() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        String className = traceElement.getClassName();
        // With no dot, lastIndexOf returns -1 and the whole name is kept; "a.b.Outer$Inner" gives
        // "Outer$Inner".
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /** 返回当前代码行的文件名。 */
    public static String file() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getFileName();
    }

    /** 返回当前代码行的方法名。 */
    public static String func() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getMethodName();
    }

    /** 返回当前代码行的行号。 */
    public static int line() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getLineNumber();
    }

    /** 判断某类是否为另一类的子类。 */
    public static boolean isSubclassOf(Class<?> This, Class<?> Ancestor) {
        // Walks up from This until it meets Ancestor; a class counts as its own subclass, and a
        // null Ancestor means Object. A chain that reaches Object or null first gives false, as
        // for an interface.
        boolean bResult = false;
        if (This == null)
            return bResult;
        if (Ancestor == null)
            Ancestor = Object.class;
        while (This != Ancestor) {
            if (This == null || This == Object.class)
                return bResult;
            This = This.getSuperclass();
        }
        bResult = true;
        return bResult;
    }

    /** 获取某类从第一个基类中定义的第一个泛型。 */
    public static Type getTypeParameter(Class<?> T) {
        return getTypeParameter(T, 0);
    }

    /** 获取某类从第一个基类中定义的第index个泛型。 */
    public static Type getTypeParameter(Class<?> T, int index) {
        Type typeParameter = null;
        // T must not be null. Returns null when the direct superclass is Object or missing.
        Type genType = T.getGenericSuperclass();
        if ((genType == null) || (genType == Object.class)) {
            return typeParameter;
        }
        // With class A extends B<String> and class C extends A, getTypeParameter(C) recurses into
        // A and returns String; index must be within the type arguments of that superclass.
        if (genType instanceof ParameterizedType)
            typeParameter = ((ParameterizedType) genType).getActualTypeArguments()[index];
        else if (genType instanceof Class<?>)
            typeParameter = getTypeParameter((Class<?>) genType, index);
        return typeParameter;
    }
}

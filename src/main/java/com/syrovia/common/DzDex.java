/*
 * Adds dex files to the app's own class loader at runtime. Each file is loaded with a
 * DexClassLoader. The pathList.dexElements arrays of both loaders are read by reflection, joined,
 * and written back into the app's PathClassLoader. The outcome for each path is cached, so a path
 * that succeeded is not injected again, and one that failed is retried only when asked. Asset
 * helpers copy a dex out of assets before injecting it. The Office helpers inject two shared POI
 * dex files, then the parts chosen by bit flags.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于加载 DEX 文件的工具类
 */
public abstract class DzDex {
    public static final DzLog Log = DzLog.getLog("DzCommon");

    /**
     * Maps each dex path to whether its last injection succeeded; every access holds the
     * DzDex.class lock.
     */
    protected static final HashMap<String, Boolean> mInjectFiles = new HashMap<String, Boolean>();

    /**
     * 注入 dex 文件
     * @param dexPath 文件路径
     * @return 是否成功
     */
    static public boolean inject(String dexPath) {
        return inject(dexPath, false);
    }

    /**
     * 注入 dex 文件
     * @param dexPath 文件路径
     * @param forceReinject 如果上次注入失败，强制重新再注入一次
     * @return 是否成功
     */
    static public boolean inject(String dexPath, boolean forceReinject) {
        if(TextUtils.isEmpty(dexPath)) {
            return false;
        }
        else {
            synchronized (DzDex.class) {
                // A cached true returns true at once. A cached false returns false unless
                // forceReinject is set.
                if(mInjectFiles.containsKey(dexPath)){
                    if(mInjectFiles.get(dexPath)) {
                        // 前面已经注入成功
                        return true;
                    }
                    else if(!forceReinject) {
                        // 前面已经注入失败，而我们没有要求强制重新注入
                        return false;
                    }
                }
            }
        }

        Context context = DzApplication.getContext();
        if(context == null) {
            return false;
        }

        // If this class lookup fails, or the context is null, the method returns false without
        // caching anything, so a later call tries again.
        Class<?> BaseDexClassLoader = null;
        try {
            BaseDexClassLoader = Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException e) {
            return false;
        }

        boolean injected = false;

        try {
            synchronized (DzDex.class) {
                // If the app loader is not a PathClassLoader, the cast throws; the catch below
                // logs it and the failure is recorded.
                PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
                // The new loader takes the app loader as parent and writes optimized output to the
                // app's private "dex" directory.
                DexClassLoader dxClassLoader = new DexClassLoader(dexPath, context.getDir("dex", 0)
                        .getAbsolutePath(), null, pathClassLoader);

                // pathList is declared on BaseDexClassLoader, so this one Field reads both
                // loaders; dexElements is then taken from the DexPathList object's class.
                Field pathListField = DzClass.getField(BaseDexClassLoader, "pathList");
                Object colDefObject = pathListField.get(pathClassLoader);
                Object dxObject = pathListField.get(dxClassLoader);

                Field elementsField = DzClass.getField(colDefObject.getClass(), "dexElements");
                Object colDefElements = elementsField.get(colDefObject);
                Object dxElements = elementsField.get(dxObject);

                // The app's elements are passed first. The field is only overwritten when combine
                // returns a non-null array.
                Object obj = DzArrays.combine(colDefElements, dxElements);
                if(obj != null) {
                    elementsField.set(colDefObject, obj);
                    injected = true;
                }
            }
        }
        catch (Throwable e) {
            Log.e("", "DzDex.inject(%s) failed for %s", dexPath, e.toString());
        }

        // 把此次注入的结果记录下来
        synchronized (DzDex.class) {
            // Failures are cached too, so later calls without forceReinject return false without
            // retrying.
            mInjectFiles.put(dexPath, injected);
        }

        return injected;
    }

    /**
     * 注入 /assets/ 目录下的所有 dex 文件
     * @return 成功注入的 dex 文件个数
     */
    static public int injectAssets() {
        int count = 0;

        // The return value counts successful injections, not dex files found.
        ArrayList<String> files = DzAssets.getFiles("*.dex");
        if((files == null) || (files.size() == 0)) {
            return count;
        }

        for(String file : files) {
            if (injectAsset(file)) count ++;
        }
        Log.i("", "DzDex.injectAssets() for %d assets dex file(s)", count);
        return count;
    }

    /**
     * 提取并注入 /assets/ 目录下的一个指定名称的 dex 文件
     * @param assetName 文件名称
     * @return 是否提取并注入成功
     */
    static public boolean injectAsset(String assetName) {
        boolean r = false;

        if (!TextUtils.isEmpty(assetName)) {
            // Injects the path returned by DzAssets.getClonedFile; an empty name or empty result
            // gives false.
            String file = DzAssets.getClonedFile(assetName);
            if (!TextUtils.isEmpty(file)) {
                r = DzDex.inject(file);
            }
        }

        return r;
    }

    /**
     * Office 注入标志
     * 1: Excel   2: Word   4: PPT
     */
    static public final int Office_Excel    = 0x00000001;
    static public final int Office_Word     = 0x00000002;
    static public final int Office_PPT      = 0x00000004;
    /**
     * Equals 7, selecting Excel, Word and PPT together.
     */
    static public final int Office_All      = Office_Excel | Office_Word | Office_PPT;

    /**
     * 注入 Excel 的支持文件，成功注入返回 true，失败返回 false
     */
    static public boolean injectExcel() {
        return injectOffice(Office_Excel);
    }

    /**
     * 注入 Word 的支持文件，成功注入返回 true，失败返回 false
     */
    static public boolean injectWord() {
        return injectOffice(Office_Word);
    }

    /**
     * 注入 PPT 的支持文件，成功注入返回 true，失败返回 false
     */
    static public boolean injectPPT() {
        return injectOffice(Office_PPT);
    }

    /**
     * 注入 Excel / Word / PPT 的支持文件，全部注入成功返回 true，否则返回 false
     */
    static public boolean injectOfficeAll() {
        return injectOffice(Office_All);
    }

    /**
     * 注入 Excel / Word / PPT 的支持文件，全部需要的注入成功返回 true，否则返回 false
     * @param officeType 需要注入的文件
     *                   1: Excel   2: Word   4: PPT
     * @return 全部需要的注入成功返回 true，否则返回 false
     */
    static public boolean injectOffice(int officeType) {
        // The two shared files are always injected first, and their results are ignored.
        injectAsset("poi.common.dex");
        injectAsset("poi.mscommon.dex");

        // A cleared bit skips that part. The && chain stops at the first failure, so later parts
        // are not injected. For example, type 5 (Excel|PPT) skips Word; if Excel fails, PPT is
        // never tried and the result is false.
        return  (((officeType & Office_Excel) == 0) || injectAsset("poi.msexcel.dex"))
                &&
                (((officeType & Office_Word) == 0) || injectAsset("poi.msword.dex"))
                &&
                (((officeType & Office_PPT) == 0) || injectAsset("poi.msppt.dex"));
    }
}

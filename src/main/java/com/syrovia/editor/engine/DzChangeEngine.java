/*
 * Base change engine holding an unsaved-data flag and an undo type, each stored as a DzObject
 * property and mirrored in a field. Subclasses receive property and collection change
 * notifications as observers and choose when to mark data dirty. The setters check the mirror
 * field first so only real changes reach the property store, while the getters read the store.
 * Undo and redo availability follow from the undo type.
 */
package com.syrovia.editor.engine;

import com.syrovia.editor.DzObject;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzProperty;

/**
 * 根据实体对象改变情况，撤销|重做等逻辑
 */
public abstract class DzChangeEngine extends DzObject implements DzObserver.DzPropertyCollectionObserver {
    /**
     * 脏数据标志
     */
    public static final DzProperty pDirty = new DzProperty(DzChangeEngine.class, "dirty", false, 1);
    /**
     * 撤销类型
     */
    public static final DzProperty pUndoType = new DzProperty(DzChangeEngine.class, "undoType", UndoType.values(), UndoType.None, 1);

    /**
     * 撤销类型
     */
    public enum UndoType {
        /**
         * 表示不支持任何撤销
         */
        None,
        /**
         * 表示仅支持撤销
         */
        CanUndo,
        /**
         * 表示仅支持重做
         */
        CanRedo,
        /**
         * 表示支持撤消和重做
         */
        UndoRedo,
    }

    /**
     * 是否有脏数据，即未保存到文件
     */
    protected boolean mDirty = false;

    /**
     * 撤销类型，默认无法撤销重做
     */
    protected UndoType mUndoType = UndoType.None;

    /**
     * constructor
     */
    public DzChangeEngine() {
    }

    /**
     * 获取是否有脏数据
     */
    public boolean getDirty() {
        return getBoolean(pDirty);
    }

    /**
     * 设置是否有脏数据
     *
     * @param value 设置的值
     * @return 如果 value != Dirty 返回 true，否者返回 false
     */
    public boolean setDirty(boolean value) {
        // The mirror field, not the stored property, decides whether anything changed; setting
        // true twice returns false the second time without touching the store.
        if (mDirty == value) {
            return false;
        }
        mDirty = value;
        return setBoolean(pDirty, value);
    }

    /**
     * 获取撤销类型
     *
     * @return 返回撤销类型
     */
    public UndoType getUndoType() {
        // Reads the stored property rather than mUndoType; the two stay equal as long as changes
        // go through setUndoType.
        return getEnum(UndoType.values(), pUndoType);
    }

    /**
     * 设置撤销类型
     *
     * @param value 要设置的撤销类型
     * @return 如果 value != UndoType 返回 true, 否者返回 false
     */
    public boolean setUndoType(UndoType value) {
        if (mUndoType == value) {
            return false;
        }
        mUndoType = value;
        return setValue(pUndoType, value);
    }

    /**
     * 获取是否支持撤销操作
     */
    public boolean canUndo() {
        // For example, UndoRedo makes both canUndo and canRedo true, while None makes both false.
        switch (getUndoType()) {
            case CanUndo:
            case UndoRedo:
                return true;

            default:
                return false;
        }
    }

    /**
     * 执行一次撤销操作
     *
     * @return 操作成功返回true，否者返回false
     */
    public boolean applyUndo() {
        // Performs no undo; only reports whether the type allows one.
        return canUndo();
    }

    /**
     * 获取是否支持重做操作
     */
    public boolean canRedo() {
        switch (getUndoType()) {
            case CanRedo:
            case UndoRedo:
                return true;

            default:
                return false;
        }
    }

    /**
     * 执行一次重做(前进)操作
     */
    public boolean applyRedo() {
        return canRedo();
    }
}

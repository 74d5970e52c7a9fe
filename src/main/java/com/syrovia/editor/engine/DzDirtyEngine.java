/*
 * Marks the engine dirty whenever a property or collection change reports that it affects data;
 * other changes are ignored, and nothing here clears the flag.
 */
package com.syrovia.editor.engine;

import com.syrovia.editor.DzProvider;

/**
 * 只能控制脏数据，即需要保存数据操作
 */
public class DzDirtyEngine extends DzChangeEngine {

    @Override
    public void onPropertyChanged(DzProvider.DzPropertyChangedInfo info) {
        // 如果是数据修改，更新脏数据标志
        if (info.isAffectData()) {
            setDirty(true);
        }
    }

    @Override
    public void onCollectionChanged(DzProvider.DzCollectionChangedInfo info) {
        // 如果是影响了数据，更新脏数据标志
        if (info.isAffectData()) {
            setDirty(true);
        }
    }
}

/*
 * Change engine whose change callbacks do nothing, so edits move neither the undo type nor the
 * dirty flag. canRedo is fixed to false, so applyRedo always returns false, while applyUndo
 * reports canUndo.
 */
package com.syrovia.editor.engine;

import com.syrovia.editor.DzProvider;

/**
 * 撤销重做引擎，暂未实现
 */
public class DzUndoEngine extends DzChangeEngine {
    @Override
    public void onPropertyChanged(DzProvider.DzPropertyChangedInfo info) {

    }

    @Override
    public void onCollectionChanged(DzProvider.DzCollectionChangedInfo info) {

    }

    @Override
    public boolean setUndoType(UndoType value) {
        UndoType type = UndoType.None;
        return super.setUndoType(value);
    }

    @Override
    public boolean applyUndo() {
        return canUndo();
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public boolean applyRedo() {
        return canRedo();
    }
}

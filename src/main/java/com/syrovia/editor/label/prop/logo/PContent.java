/*
 * Lets the user choose a logo image for image controls. A click asks the editor manager for a logo
 * selection. When the selection is a String, the owner loads it as an ImageInfo and sets it as
 * content on every ImageControl from getControls(). onPropertyChanged copies the owner's content
 * back into the item, and the item shows that image's save name.
 */
package com.syrovia.editor.label.prop.logo;

import android.view.View;

import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.view.menu.ItemNameValue;

/**
 * 内容选择项。供用户进行插入LOGO等操作。
 */
public class PContent extends PropertyItem {
    public PContent(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemNameValue(R.string.DzLabelEditor_logoContent_prop_name) {
            @Override
            protected Object getShownValue() {
                // Any value that is not an ImageInfo, including null, shows the "none" text
                // resource instead of a name.
                return (itemValue instanceof ImageInfo) ? ((ImageInfo) itemValue).mSaveName : R.string.DzLabelEditor_imageContent_none;
            }

            @Override
            public void onClick(View sender) {
                getOwner().getEditorManager().selectLogo(getOwner(), new GlobalManager.OnSelectionListener() {
                    @Override
                    public void onOk(Object sender, Object item) {
                        // Only String selections are handled; any other item type leaves the
                        // controls unchanged, and so does a null result from loadImage.
                        if (item instanceof String) {
                            ImageInfo imageInfo = getOwner().loadImage((String) item);
                            if (imageInfo != null) {
                                for (BaseControl i : getControls()) {
                                    if (i instanceof ImageControl) {
                                        ((ImageControl) i).setContent(imageInfo);
                                    }
                                }
                            }
                        }
                    }

                    // Cancelling the selection changes nothing.
                    @Override
                    public void onCancel(Object sender) {
                    }
                });
            }
        };
    }

    @Override
    public void onPropertyChanged(int changed) {
        ((ItemNameValue) mItemBase).setValue(((ImageControl) getOwner()).getContent());
    }

}

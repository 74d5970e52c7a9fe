/*
 * Image control for logos that redefines the colour-mode and tile properties with its own
 * defaults. When content is set before the control has a parent, it sizes itself from the bitmap.
 * It also builds its own property panel and registers under the XML tag Logo.
 */
package com.syrovia.editor.label.control;

import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.image.PIsTile;
import com.syrovia.editor.label.prop.logo.PContent;

public class LogoControl extends ImageControl {

    /** The pColorMode field of the Image. */
    public static final DzProperty pColorMode = new DzProperty(LogoControl.class, ImageControl.pColorMode.Name, ColorMode.values(), ColorMode.Original, 2);
    /** The pImageTile field of the Image. */
    public static final DzProperty pImageTile = new DzProperty(LogoControl.class, ImageControl.pImageTile, false);

    public LogoControl(EnvironmentManager environment) {
        super(environment);
    }

    /**
     * Resizing happens only after the base setContent accepts the image and only while getParent
     * is null, so a logo that is already placed keeps its size.
     */
    @Override
    public boolean setContent(ImageInfo image) {
        if (!super.setContent(image)) {
            return false;
        }

        // 尚未加入父控件时，按位图尺寸换算Logo的宽高
        if (image != null && image.mBitmap != null && getParent() == null) {
            // Each side is the bitmap's pixel size divided by 16, so a 320 by 160 bitmap gives
            // width 20 and height 10.
            setWidth(image.mBitmap.getWidth() / 16.0f);
            setHeight(image.mBitmap.getHeight() / 16.0f);
        }

        return true;
    }

    /**
     * createInstance casts the serializer environment to EnvironmentManager, so the environment
     * passed in must be one.
     */
    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(LogoControl.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            return "Logo";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment environment) {
            return new LogoControl((EnvironmentManager) environment);
        }
    });

    @Override
    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }

    @Override
    protected void buildPropGroupList(PropGroupList propGroupList) {
        // Builds four groups in order: orientation, position, logo content with tiling, then
        // printing. No colour-mode field is added to the panel.
        PropertyGroup propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_orientation);
        new POrientation(propGroup);
        propGroupList.endGroup(propGroup);

        propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
        // buildPropGroupAdjust adds its entries to the position group ahead of X, Y, width and
        // height.
        buildPropGroupAdjust(propGroupList, propGroup);
        new PX(propGroup);
        new PY(propGroup);
        new PWidth(propGroup);
        new PHeight(propGroup);
        propGroupList.endGroup(propGroup);

        propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_logo);
        new PContent(propGroup);
        new PIsTile(propGroup);
        propGroupList.endGroup(propGroup);

        propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);
        new PPrinting(propGroup);
        propGroupList.endGroup(propGroup);
    }

}

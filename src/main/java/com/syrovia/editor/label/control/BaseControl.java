/*
 * Defines the abstract base for label editor controls: position, size and orientation are held as
 * properties in millimetres, and the getters convert them to printer pixels through the
 * environment manager. Orientation decides how the stored width and height map onto the content's
 * own width and height. getBoundRoot walks up the parent chain, undoing each parent's rotation, to
 * place a control in root coordinates for hit testing and for drawing selection borders and resize
 * handles. Property changes record a dirty marker, and applyCacheIf passes it to updateCache
 * before a hit test or a draw. The class also packs image files into Base64 property text, unpacks
 * that text back into files, and imports images into the root container's temporary files.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzCollection;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzObject;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.manager.EditorManager;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.RootContainer;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PAdjustHorizontal;
import com.syrovia.editor.label.prop.base.PAdjustPosition;
import com.syrovia.editor.label.prop.base.PAdjustSpace;
import com.syrovia.editor.label.prop.base.PAdjustVertical;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.prop.DzPropGroupList;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 基础控件类<br />
 * 所有对象一般都放在容器中，通过容器对象管理并显示到界面上
 */
public abstract class BaseControl extends DzObject {
    /** 边框的粗细 */
    protected static final float BorderLengthDp = 1;
    /** 控件可命中测试的最窄宽度 */
    protected static final float MinHitTestWidthDp = 16;
    /** 控件可命中测试的最窄高度 */
    protected static final float MinHitTestHeightDp = 16;
    /** 控件右边调整按钮的宽度 */
    protected static final float ResizeHorWidthDp = 28;
    /** 控件右边调整按钮的高度 */
    protected static final float ResizeHorHeightDp = 28;
    /** 控件下边调整按钮的宽度 */
    protected static final float ResizeVerWidthDp = 28;
    /** 控件下边调整按钮的高度 */
    protected static final float ResizeVerHeightDp = 28;

    /** 标签的编辑边框颜色 */
    public static final int BorderColorLabel = DzConfig.getColor(R.color.editor_border_label);
    /** 单个选择的边框颜色 */
    public static final int BorderColorSingle = DzConfig.getColor(R.color.editor_border_single);
    /** 多个选择的边框首个元素颜色 */
    public static final int BorderColorFirst = DzConfig.getColor(R.color.editor_border_first);
    /** 多个选择的边框其他元素颜色 */
    public static final int BorderColorOthers = DzConfig.getColor(R.color.editor_border_others);

    /** 控件位置属性：水平坐标 */
    public static final DzProperty pX = new DzProperty(BaseControl.class, "x", 0.0, 4098);
    /** 控件位置属性：垂直坐标 */
    public static final DzProperty pY = new DzProperty(BaseControl.class, "y", 0.0, 4098);
    /** 控件位置属性：宽度 */
    public static final DzProperty pWidth = new DzProperty(BaseControl.class, "width", 20.0, 4098);
    /** 控件位置属性：高度 */
    public static final DzProperty pHeight = new DzProperty(BaseControl.class, "height", 10.0, 4098);
    /** 控件内容的方向属性 */
    public static final DzProperty pOrientation = new DzProperty(BaseControl.class, "orientation;direction", DzBitmap.Direction.values(), DzBitmap.Direction.Normal, 2);;

    /** 水平排版 */
    public enum HorizontalAlignment {
        /** 居左 */
        Left,
        /** 居中 */
        Center,
        /** 居右 */
        Right,
        /** 拉伸充满 */
        Stretch,
    }
    /** 水平对齐属性 */
    public static final DzProperty pHorAlignment = new DzProperty(BaseControl.class, "horAlignment", HorizontalAlignment.values(), HorizontalAlignment.Left, 2);

    /** 垂直排版 */
    public enum VerticalAlignment {
        /** 居上 */
        Top,
        /** 居中 */
        Center,
        /** 居下 */
        Bottom,
        /** 上下拉伸充满 */
        Stretch,
    }
    /** 垂直对齐属性 */
    public static final DzProperty pVerAlignment = new DzProperty(BaseControl.class, "verAlignment", VerticalAlignment.values(), VerticalAlignment.Top, 2);

    /** 禁止移动属性 */
    public static final DzProperty pLockMovement = new DzProperty(BaseControl.class, "lockMovement", false, 1);
    /** 打印输出属性 */
    public static final DzProperty pPrinting = new DzProperty(BaseControl.class, "printing", true, 2);

    /** 选择类型属性 */
    public static final DzProperty pSelectedType = new DzProperty(BaseControl.class, "selectedType", SelectionManager.SelectedType.values(), SelectionManager.SelectedType.None, 0);

    /** 非模型的属性对象，作为脏数据的一种 */
    public static class __DummyClass extends DzObject { }
    /** 坐标属性 */
    public static final DzProperty pXorY = new DzProperty(__DummyClass.class, "__XorY", "", 0);
    /** 多属性 */
    public static final DzProperty pMultiple = new DzProperty(__DummyClass.class, "__Multiple", "", 0);
    /** 创建属性（需要Endure） */
    public static final DzProperty pCreate = new DzProperty(__DummyClass.class, "__Create", "", 0);
    /** 读取属性（需要Endure） */
    public static final DzProperty pLoaded = new DzProperty(__DummyClass.class, "__Loaded", "", 0);

    /** 修改标识（修改框） */
    protected enum ModifierType {
        /** 水平尺寸调整点 */
        Horizontal,
        /** 垂直尺寸调整点 */
        Vertical,
    }
    /** 定义是否有水平尺寸调整点 */
    public static final int ModifierHorizontal = 1 << 1;
    /** 定义是否有垂直尺寸调整点 */
    public static final int ModifierVertical = 1 << 2;
    /** 定义是否有边框 */
    public static final int ModifierBorder = 1;
    /** 定义是否有错误提示 */
    public static final int ModifierError = 1 << 4;
    /** 定义是否有警告提示 */
    public static final int ModifierWarning = 1 << 5;
    /** 定义是否有附加提示1 */
    public static final int ModifierControl1 = 1 << 12;
    /** 定义是否有附加提示2 */
    public static final int ModifierControl2 = 1 << 13;

    /** 修改标识图片 */
    protected static final Bitmap[] sModifierBitmaps = new Bitmap[ModifierType.values().length];

    /** 属性分组列表构造器 */
    public static final DzFactory.PropGroupListBuilder MPBUILDER = new DzFactory.PropGroupListBuilder(BaseControl.class) {
        // Adds nothing to the list, so this class contributes no property groups through the
        // builder.
        @Override
        public void preparePropGroupList(DzPropGroupList _toList, Class<?> ancestor) {
        }
    };

    /**
     * The environment manager is fixed for the control's lifetime. It supplies unit conversion,
     * selection state and the root container, and cloneControl hands the same manager to the copy.
     */
    public BaseControl(EnvironmentManager environmentManager) {
        this.mEnvironmentManager = environmentManager;
    }

    /**
     * 克隆一个对象的所有属性都与本对象的所有属性一致
     *
     * @return 新的对象
     */
    public BaseControl cloneControl() {
        // Builds a fresh instance of the same concrete type through its creator, sharing this
        // control's environment manager, and then copies every property. Any failure is printed
        // and yields null, so callers must check the result.
        BaseControl control = null;
        try {
            control = (BaseControl) getCreator().createInstance(mEnvironmentManager);
            control.copyProperties(this);
        } catch (Throwable e) {
            e.printStackTrace();
            control = null;
        }

        return control;
    }

    // 父容器对象
    protected ContainerControl mParent;

    /**
     * 获取父容器
     *
     * @return 父容器
     */
    public ContainerControl getParent() {
        // Null for a control that is not in a container. In that case getBoundRoot stops at this
        // control and preparePropGroupList builds the groups itself.
        return mParent;
    }

    /**
     * 获取控件位置的水平坐标
     *
     * @return 控件位置的水平坐标（单位：毫米）
     */
    public float getX() {
        return getFloat(pX);
    }

    /**
     * 获取控件位置的水平坐标
     *
     * @return 控件位置的水平坐标（单位：打印机像素）
     */
    public float getXPrinter() {
        // Converts the millimetre coordinate with the environment's MM2Printer, which gives the
        // printer-pixel unit that drawing works in.
        return getEnvironmentManager().MM2Printer(getX());
    }

    /**
     * 设置控件位置的水平坐标
     *
     * @param value 控件位置的水平坐标（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setX(float value) {
        return setFloat(pX, value);
    }

    /**
     * 设置控件位置的水平坐标
     *
     * @param value 控件位置的水平坐标（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setX(double value) {
        return setFloat(pX, value);
    }

    /**
     * 获取控件位置的垂直坐标
     *
     * @return 控件位置的垂直坐标（单位：毫米）
     */
    public float getY() {
        return getFloat(pY);
    }

    /**
     * 获取控件位置的垂直坐标
     *
     * @return 控件位置的垂直坐标（单位：打印机像素）
     */
    public float getYPrinter() {
        return getEnvironmentManager().MM2Printer(getY());
    }

    /**
     * 设置控件位置的垂直坐标
     *
     * @param value 控件位置的垂直坐标（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setY(float value) {
        return setFloat(pY, value);
    }

    /**
     * 设置控件位置的垂直坐标
     *
     * @param value 控件位置的垂直坐标（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setY(double value) {
        return setFloat(pY, value);
    }

    /**
     * 获取控件的宽度
     *
     * @return 控件的宽度（单位：毫米）
     */
    public float getWidth() {
        // The stored width and height describe the box as placed in the parent, so for a
        // quarter-turned control the content's width is the stored height. For example, a Right90
        // control stored as 10 wide and 30 high reports width 30 and height 10. Both values
        // include the minimums applied by getWidthReal and getHeightReal.
        return isHorizontal() ? getWidthReal() : getHeightReal();
    }

    /**
     * 获取控件的宽度
     *
     * @return 控件的宽度（单位：打印机像素）
     */
    public float getWidthPrinter() {
        return getEnvironmentManager().MM2Printer(getWidth());
    }

    /**
     * 设置控件的宽度
     *
     * @param value 控件的宽度（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setWidth(float value) {
        // Writes to whichever stored axis carries the content width, mirroring getWidth. The
        // stored value is not clamped; only reads apply the minimum.
        return isHorizontal() ? setFloat(pWidth, value) : setFloat(pHeight, value);
    }

    /**
     * 设置控件的宽度
     *
     * @param value 控件的宽度（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setWidth(double value) {
        return setWidth((float) value);
    }

    /**
     * 获取控件的高度
     *
     * @return 控件的高度（单位：毫米）
     */
    public float getHeight() {
        // Mirror of getWidth: in Left90 or Right90 the content height comes from the stored width.
        return isHorizontal() ? getHeightReal() : getWidthReal();
    }

    /**
     * 获取控件的高度
     *
     * @return 控件的高度（单位：打印机像素）
     */
    public float getHeightPrinter() {
        return getEnvironmentManager().MM2Printer(getHeight());
    }

    /**
     * 设置控件的高度
     *
     * @param value 控件的高度（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setHeight(float value) {
        // Uses the same axis swap as setWidth.
        return isHorizontal() ? setFloat(pHeight, value) : setFloat(pWidth, value);
    }

    /**
     * 设置控件的高度
     *
     * @param value 控件的高度（单位：毫米）
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setHeight(double value) {
        return setHeight((float) value);
    }

    // 控件的最窄宽度
    protected float mMinWidth = 0;
    // 控件的最窄高度
    protected float mMinHeight = 0;

    /**
     * 获取控件在编辑状态下的宽度
     *
     * @return 控件的宽度（单位：毫米）
     */
    public float getWidthReal() {
        // The result is never below mMinWidth, so the editing box keeps the size set by
        // setMinDimen even when the stored width is smaller. For example, a stored width of 2 with
        // a minimum of 5 gives 5.
        return Math.max(mMinWidth, getFloat(pWidth));
    }

    /**
     * 获取控件在编辑状态下的高度
     *
     * @return 控件的高度（单位：毫米）
     */
    public float getHeightReal() {
        return Math.max(mMinHeight, getFloat(pHeight));
    }

    /**
     * 设置控件的最小宽度和高度
     *
     * @param width  最小宽度
     * @param height 最小高度
     */
    protected void setMinDimen(float width, float height) {
        // Callers pass the minimums in content terms, and they are stored per stored axis. For a
        // quarter-turned control the content-width minimum therefore becomes mMinHeight. The
        // mapping uses the orientation at the time of the call.
        if (isHorizontal()) {
            mMinWidth = width;
            mMinHeight = height;
        } else {
            mMinWidth = height;
            mMinHeight = width;
        }
    }

    /**
     * 获取控件在父容器坐标系的中心点
     *
     * @return 控件在父容器等分系的中心点（单位：毫米）
     */
    public PointF getCenterParent() {
        // Uses the minimum-clamped size, so the centre matches getBoundParent.
        return new PointF(getX() + getWidthReal() / 2.0f, getY() + getHeightReal() / 2.0f);
    }

    /**
     * 获取控件在父容器坐标系的坐标和大小
     *
     * @return 控件在父容器坐标系的坐标和大小（单位：毫米）
     */
    public RectF getBoundParent() {
        float x = getX(), y = getY();

        return new RectF(x, y, x + getWidthReal(), y + getHeightReal());
    }

    /**
     * 获取控件在自己参照坐标系的坐标和大小
     *
     * @return 其实点坐标自己是0,0，大小表示控件在自己参照坐标系的大小（单位：毫米）
     */
    public RectF getBoundAlign() {
        // The origin is zero and the size is content-oriented, unlike getBoundParent, which uses
        // the stored axes.
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * 获取控件在根标签的坐标和大小
     *
     * @return 控件在根标签的坐标和大小（单位：毫米）
     */
    public RectF getBoundRoot() {
        // Starts from the box in the immediate parent. For each ancestor it maps the box out of
        // that ancestor's content coordinates and then offsets it by the ancestor's position,
        // until the chain ends.
        float x = getX(), y = getY(), width = getWidthReal(), height = getHeightReal();

        for (BaseControl parent = mParent; parent != null; parent = parent.mParent) {
            // 内容坐标系的坐标映射
            switch (parent.getOrientation()) {
                // Worked example: in a parent 30 wide, a child at x 2, y 5 sized 10 by 4 gets x =
                // 30 - 4 - 5 = 21 and y = 2, and its size swaps to 4 by 10, before the parent's
                // own x and y are added.
                case Right90: {
                    float tmp = x;
                    x = parent.getWidthReal() - height - y;
                    y = tmp;

                    tmp = width;
                    width = height;
                    height = tmp;
                    break;
                }
                // Mirrors the box across both axes of the parent. With a parent 30 by 20, a child
                // at 2,5 sized 10 by 4 lands at 18,11.
                case Rotate180:
                    x = parent.getWidthReal() - width - x;
                    y = parent.getHeightReal() - height - y;
                    break;
                // The opposite quarter turn: the old x, measured from the parent's bottom, becomes
                // y, the old y becomes x, and the size swaps.
                case Left90: {
                    float tmp = y;
                    y = parent.getHeightReal() - width - x;
                    x = tmp;

                    tmp = width;
                    width = height;
                    height = tmp;
                    break;
                }
            }

            // Normal needs no mapping. At every level the box then shifts by the ancestor's
            // position in its own parent.
            x += parent.getX();
            y += parent.getY();
        }

        return new RectF(x, y, x + width, y + height);
    }

    /**
     * 获取控件的面积，主要用于区间搜索
     *
     * @return 控件的面积（单位：毫米^2）
     */
    public float getArea() {
        // Based on the minimum-clamped size, like the bounds.
        return getWidthReal() * getHeightReal();
    }

    /**
     * 把父容器坐标系的点坐标转为自己坐标系的点坐标，父容器内容坐标系的点坐标由自身位置和宽度决定
     *
     * @param pt 父容器坐标系的点坐标（单位：毫米）
     * @return 父容器坐标系的相对点坐标（单位：毫米）
     */
    public PointF toChildrenCoordinate(PointF pt) {
        // 内容坐标系的坐标映射
        switch (getOrientation()) {
            case Right90: {
                // Takes the point relative to the stored position, then applies the inverse of the
                // mapping in getBoundRoot. For Right90 with a real width of 30, the relative point
                // (21, 2) becomes (2, 30 - 21) = (2, 9).
                float x = pt.x - getFloat(pX), y = pt.y - getFloat(pY);
                return new PointF(y, getWidthReal() - x);
            }
            case Rotate180: {
                float x = pt.x - getFloat(pX), y = pt.y - getFloat(pY);
                return new PointF(getWidthReal() - x, getHeightReal() - y);
            }
            case Left90: {
                float x = pt.x - getFloat(pX), y = pt.y - getFloat(pY);
                return new PointF(getHeightReal() - y, x);
            }
            case Normal:
            default: {
                return new PointF(pt.x - getFloat(pX), pt.y - getFloat(pY));
            }
        }
    }

    /**
     * 获取水平和垂直方向
     *
     * @return 水平和垂直方向
     */
    public DzBitmap.Direction getOrientation() {
        return getEnum(DzBitmap.Direction.values(), pOrientation);
    }

    /**
     * 获取控件内容的水平和垂直方向
     *
     * @return 控件内容的水平和垂直方向
     */
    public int getOrientationDegree() {
        // The degree value of the direction, which setOrientation subtracts to measure a turn.
        return getOrientation().value();
    }

    /**
     * 设置水平和垂直方向
     *
     * @param value 新的水平和垂直方向
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setOrientation(DzBitmap.Direction value) {
        // Keeps the old direction so the turn between the old and new values can be measured once
        // the write succeeds.
        DzBitmap.Direction old = getOrientation();
        if (!setValue(pOrientation, value))
            return false;

        // 处理上下90度，让控件中心点坐标不动
        if (!isHorizontal(getOrientation().value() - old.value())) {
            // When the difference of the two degree values is read by isHorizontal as a quarter
            // turn, the stored box is rotated about its centre so the control does not jump. A
            // half turn leaves the box as it is.
            rotatePosition();
        }

        return true;
    }

    /**
     * Swaps the stored width and height while keeping the centre fixed. Example: x 0, y 0, 20 by
     * 10 has centre 10,5 and becomes x 5, y -5, 10 by 20, whose centre is still 10,5. It works on
     * the stored values, not the minimum-clamped ones.
     */
    protected void rotatePosition() {
        float x = getFloat(pX), y = getFloat(pY), width = getFloat(pWidth), height = getFloat(pHeight);
        setFloat(pX, x + width / 2.0f - height / 2.0f);
        setFloat(pY, y + height / 2.0f - width / 2.0f);
        setFloat(pWidth, height);
        setFloat(pHeight, width);
    }

    /**
     * 设置水平和垂直方向
     *
     * @param value 新的水平和垂直方向
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setOrientation(int value) {
        // Converts the integer through Direction.valueOf, then follows the same path as the enum
        // setter, including the centre-preserving rotation.
        return setOrientation(DzBitmap.Direction.valueOf(value));
    }

    /**
     * 判断内容是否为横向显示
     *
     * @return true表示内容横向显示，false表示内容竖向显示
     */
    public boolean isHorizontal() {
        return isHorizontal(getOrientation());
    }

    /**
     * 判断指定方向的内容是否为横向显示
     *
     * @return true表示内容横向显示，false表示内容竖向显示
     */
    public static boolean isHorizontal(DzBitmap.Direction orientation) {
        // Normal and Rotate180 keep the content along the stored axes, while the quarter turns
        // swap them. Any value not matched here counts as not horizontal.
        switch (orientation) {
            case Normal:
            case Rotate180:
                return true;
            case Right90:
            case Left90:
                return false;
        }

        return false;
    }

    /**
     * 判断指定方向的内容是否为横向显示
     *
     * @return true表示内容横向显示，false表示内容竖向显示
     */
    public static boolean isHorizontal(int orientation) {
        return isHorizontal(DzBitmap.Direction.valueOf(orientation));
    }

    /**
     * 获取水平对齐
     *
     * @return 水平对齐
     */
    public HorizontalAlignment getHorizontalAlignment() {
        return getEnum(HorizontalAlignment.values(), pHorAlignment);
    }

    /**
     * 设置水平对齐
     *
     * @param value 新的水平对齐
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setHorizontalAlignment(HorizontalAlignment value) {
        return setValue(pHorAlignment, value);
    }

    /**
     * 获取垂直对齐
     *
     * @return 垂直对齐
     */
    public VerticalAlignment getVerticalAlignment() {
        return getEnum(VerticalAlignment.values(), pVerAlignment);
    }

    /**
     * 设置垂直对齐
     *
     * @param value 新的垂直对齐
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setVerticalAlignment(VerticalAlignment value) {
        return setValue(pVerAlignment, value);
    }

    /**
     * 获取锁定移动
     *
     * @return 锁定移动
     */
    public boolean getLockMovement() {
        return getBoolean(pLockMovement);
    }

    /**
     * 设置锁定移动
     *
     * @param value 新的锁定移动
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setLockMovement(boolean value) {
        return setBoolean(pLockMovement, value);
    }

    /**
     * 获取打印内容
     *
     * @return 打印内容
     */
    public boolean getPrinting() {
        return getBoolean(pPrinting);
    }

    /**
     * 设置打印内容
     *
     * @param value 新的打印内容
     * @return true表示修改成功，false表示无需修改
     */
    public boolean setPrinting(boolean value) {
        return setBoolean(pPrinting, value);
    }

    /**
     * 获取页码信息
     *
     * @return 页码信息
     */
    public PageInfo getPageInfo() {
        // Returns null in this class; diffCurrPageNo likewise returns false here.
        return null;
    }

    /**
     * 与当前页码是否不一致
     *
     * @param currPageNo 当前页码
     * @return true表示不一致，false表示一致
     */
    public boolean diffCurrPageNo(int currPageNo) {
        return false;
    }

    // 控件关联的环境管理对象
    protected final EnvironmentManager mEnvironmentManager;

    public EnvironmentManager getEnvironmentManager() {
        return mEnvironmentManager;
    }

    public SelectionManager getSelectionManager() {
        // This and the neighbouring accessors read straight through the environment manager held
        // since construction.
        return mEnvironmentManager.getSelectionManager();
    }

    public SelectionManager.SelectionMode getSelectionMode() {
        return getSelectionManager().getSelectionMode();
    }

    public RootContainer getRootContainer() {
        return mEnvironmentManager.getRootContainer();
    }

    public GlobalManager getGlobalManager() {
        return mEnvironmentManager.getGlobalManager();
    }

    public EditorManager getEditorManager() {
        return mEnvironmentManager.getEditorManager();
    }

    /**
     * 获取控件的选择类型
     *
     * @return 字符串类型的选择类型
     */
    public SelectionManager.SelectedType getSelectedType() {
        return getEnum(SelectionManager.SelectedType.values(), pSelectedType);
    }

    /**
     * 设置控件的选择类型
     *
     * @param value 字符串类型的选择类型
     * @return true表示修改成功，false表示没有修改
     */
    public boolean setSelectedType(SelectionManager.SelectedType value) {
        // None or null removes the stored value instead of writing it, so the property falls back
        // to its default None and isSelected reads false.
        return value == null || value == SelectionManager.SelectedType.None ? removeProperty(pSelectedType) : setValue(pSelectedType, value);
    }

    /**
     * 判断本控件是否被选择了
     *
     * @return true表示被选择，false表示未被选择
     */
    public boolean isSelected() {
        return getSelectedType() != SelectionManager.SelectedType.None;
    }

    /**
     * 获取所有被选择的控件
     *
     * @return 所有被选择的控件
     */
    public DzCollection getSelectedItems() {
        return getSelectionManager().getSelectedItems();
    }

    /**
     * 获取被选择的控件的个数
     *
     * @return 被选择的控件的个数
     */
    public int getSelectedCount() {
        return getSelectionManager().getSelectedCount();
    }

    // 控件脏数据
    protected DzProperty mDirtyProperty = pCreate;

    /**
     * Records why the control is dirty. The first X or Y change gives pXorY, further position
     * changes keep it, and any mix with another change becomes pMultiple; other properties count
     * only when isAffectView is true. Example: with nothing pending, changing x gives pXorY,
     * changing x again keeps pXorY, and then changing a view property gives pMultiple. A control
     * still marked pCreate or pLoaded becomes pMultiple on its first change.
     */
    @Override
    protected void onPropertyChanged(DzProperty prop, Object oldObj, Object newObj, DzProvider.ChangedType type) {
        super.onPropertyChanged(prop, oldObj, newObj, type);

        if (prop == pX || prop == pY) {
            if (mDirtyProperty == null) {
                mDirtyProperty = pXorY;
            } else if (mDirtyProperty != pXorY) {
                mDirtyProperty = pMultiple;
            }
        } else if (prop.isAffectView()) {
            if (mDirtyProperty == null) {
                mDirtyProperty = prop;
            } else {
                mDirtyProperty = pMultiple;
            }
        }
    }

    @Override
    public void endInit(boolean bSerialize) {
        super.endInit(bSerialize);

        // After initialisation the marker tells updateCache whether the control came from
        // serialization (pLoaded) or was newly created (pCreate). This overwrites any marker left
        // by property changes made during initialisation.
        mDirtyProperty = bSerialize ? pLoaded : pCreate;
    }

    /**
     * 控件在系列化重载后，需要做一些调整
     */
    protected void endLoad() {
        // Runs the pending refresh right after loading instead of waiting for the next hit test or
        // draw.
        applyCacheIf();
    }

    /**
     * "置脏更新"：避免被频繁调用，真正需要刷新显示的时候才会被调用这个函数<br />
     * 清空一些保存的内容以便使用的时候重新刷新，或者直接刷新内存中的内容
     *
     * @param dirtyProperty
     *            引起脏刷新的其中一个属性对象
     */
    protected void updateCache(DzProperty dirtyProperty) {
        // The base version only clears the marker. applyCacheIf clears it again after the call, so
        // overrides do not have to.
        mDirtyProperty = null;
    }

    /**
     * 在渲染前判断对象是否变脏了<br />
     * 如果变脏了则调用{@link #updateCache(DzProperty)}并清除变脏的标识
     *
     * @return 返回变脏了则返回true，没有变脏就返回false
     */
    public boolean applyCacheIf() {
        // Nothing is pending, so there is no work to do.
        if (mDirtyProperty == null) {
            return false;
        }

        // Without an environment manager, the marker is kept and the method still reports true.
        if (getEnvironmentManager() != null) { // 有环境管理的对象才进行内容刷新
            updateCache(mDirtyProperty);

            mDirtyProperty = null;
        }

        return true;
    }

    /**
     * 命中测试处理的返回值<br />
     * 当{@link #Position}为{@link HitTestPosition#Inside}或者{@link HitTestPosition#Outside}的时候，
     * {@link #Control}返回的是命中到的控件，{@link HitTestPosition#Outside}一般是标签控件；<br />
     * 当{@link #Position}为{@link HitTestPosition#ResizeHorizontal} 或者
     * {@link HitTestPosition#ResizeVertical}的时候，{@link #Control}
     * 返回的是需要调整尺寸的控件
     *
     * @see BaseControl#hittest
     */
    public static class HitTestResult {
        /**
         * Where the point landed and which control it concerns. For the resize positions, Control
         * is the one to resize.
         */
        public final HitTestPosition Position;
        public final BaseControl Control;

        public HitTestResult(HitTestPosition pos, BaseControl ctrl) {
            Position = pos;
            Control = ctrl;
        }
    }

    /**
     * hittest in this class returns only Inside, the two resize positions, or null; Outside is
     * left for other callers.
     */
    public enum HitTestPosition {
        Outside, Inside, ResizeHorizontal, ResizeVertical
    }

    /**
     * 命中测试处理<br />
     * 判断点坐标是否在控件区域内
     *
     * @param pt 需要判断坐标的点（单位：毫米）
     * @return 如果在控件区域内返回{@link HitTestResult}，否则返回null
     */
    public BaseControl.HitTestResult hittest(PointF pt) {
        // Applies any pending cache refresh before the bounds are read.
        applyCacheIf();

        // Handles and body are tested in root coordinates, so the point must be in root
        // millimetres as well.
        RectF rc = getBoundRoot(); // 控件在根容器的坐标
        int flags = getModifierFlags();

        // The horizontal handle is a square of the handle size, converted from dp and centred on
        // the midpoint of the right edge. It is checked before the body, so a click where it
        // overlaps the control resizes instead of selecting. An unselected control has zero flags,
        // so its handles are never hit.
        if ((flags & ModifierHorizontal) != 0) {
            RectF rectIcon = new RectF(rc.right - mEnvironmentManager.Dp2MM(ResizeHorWidthDp) / 2, rc.top + rc.height() / 2 - mEnvironmentManager.Dp2MM(ResizeHorHeightDp) / 2,
                    rc.right + mEnvironmentManager.Dp2MM(ResizeHorWidthDp) / 2, rc.top + rc.height() / 2 + mEnvironmentManager.Dp2MM(ResizeHorHeightDp) / 2);
            if (rectIcon.contains(pt.x, pt.y)) {
                return new HitTestResult(HitTestPosition.ResizeHorizontal, this);
            }
        }
        // The vertical handle works the same way, centred on the midpoint of the bottom edge.
        // Where both handles overlap, the horizontal one wins because it is tested first.
        if ((flags & ModifierVertical) != 0) {
            RectF rectIcon = new RectF(rc.left + rc.width() / 2 - mEnvironmentManager.Dp2MM(ResizeVerWidthDp) / 2, rc.bottom - mEnvironmentManager.Dp2MM(ResizeVerHeightDp) / 2,
                    rc.left + rc.width() / 2 + mEnvironmentManager.Dp2MM(ResizeVerWidthDp) / 2, rc.bottom + mEnvironmentManager.Dp2MM(ResizeVerHeightDp) / 2);
            if (rectIcon.contains(pt.x, pt.y)) {
                return new HitTestResult(HitTestPosition.ResizeVertical, this);
            }
        }

        // Narrow controls get a wider target. If the minimum converts to 4 mm and the control is 1
        // mm wide, each side grows by 1.5 mm so the hit box is 4 mm. getBoundRoot returns a new
        // rectangle, so this widening does not touch the control.
        float r = mEnvironmentManager.Dp2MM(MinHitTestWidthDp);
        if (rc.width() < r) {
            r = (r - rc.width()) / 2;
            rc.left -= r;
            rc.right += r;
        }

        // The same widening is applied to the height.
        r = mEnvironmentManager.Dp2MM(MinHitTestHeightDp);
        if (rc.height() < r) {
            r = (r - rc.height()) / 2;
            rc.top -= r;
            rc.bottom += r;
        }

        if (rc.contains(pt.x, pt.y)) {
            return new HitTestResult(HitTestPosition.Inside, this);
        }
        return null;
    }

    /**
     * 获取内容坐标系的画布
     *
     * @param canvas
     *            画布对象
     * @return 内容坐标系的画布对象
     */
    protected Canvas getContentCanvas(Canvas canvas) {
        // Maps the canvas so that the content can draw from 0,0 in its own orientation, using the
        // printer-pixel position and the content width and height. The public drawContent saves
        // and restores the canvas around this call.
        DzBitmap.Direction orientation = getOrientation();
        float x = getXPrinter();
        float y = getYPrinter();
        float width = getWidthPrinter();
        float height = getHeightPrinter();

        // 内容坐标系的坐标映射
        switch (orientation) {
            // The stored box is height wide and width high in content terms, so its centre is (x +
            // height/2, y + width/2). The translation places the width-by-height content rectangle
            // on that same centre, and the rotation about it then turns the content into the
            // stored box.
            case Right90: {
                canvas.rotate(90, x + height / 2, y + width / 2);
                canvas.translate(x + (height - width) / 2, y + (width - height) / 2);
                break;
            }
            // A half turn about the box's own centre keeps it in place, and the translation moves
            // the origin to its corner.
            case Rotate180: {
                canvas.rotate(180, x + width / 2, y + height / 2);
                canvas.translate(x, y);
                break;
            }
            // Uses the same centring as Right90 with the rotation in the other direction.
            case Left90: {
                canvas.rotate(270, x + height / 2, y + width / 2);
                canvas.translate(x + (height - width) / 2, y + (width - height) / 2);
                break;
            }
            case Normal:
            default: {
                canvas.translate(x, y);
                break;
            }
        }

        return canvas;
    }

    /**
     * 获取内容绘制画笔
     *
     * @param printing
     *            是否为打印
     * @return 内容绘制画笔
     */
    protected Paint getContentPaint(boolean printing) {
        // A new paint is made on every call, so callers can change it without affecting anyone
        // else.
        Paint paint = new Paint();
        // Anti-aliasing, dithering and bitmap filtering are turned off for printing so the output
        // stays pure black and white. On screen, the foreground colour is used with smoothing.
        paint.setAntiAlias(!printing);
        paint.setDither(!printing);
        paint.setFilterBitmap(!printing);
        paint.setColor(printing ? Color.BLACK : getEnvironmentManager().ForegroundColor);
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    /**
     * 控件内容绘制
     *
     * @param canvas 系统画布对象
     * @param bPrinting 是否为打印
     */
    public void drawContent(Canvas canvas, boolean bPrinting) {
        // Pending cache changes are applied before the transform and the size are read.
        applyCacheIf();
        // The save count lets the finally block undo every transform made by getContentCanvas and
        // the subclass, even when drawing throws. Exceptions are printed and do not reach the
        // caller.
        int count = canvas.save();

        try {
            canvas = getContentCanvas(canvas);
            // DrawParams captures the paint, orientation and printer-pixel size from this control
            // at this moment.
            drawContent(canvas, new DrawParams(canvas, bPrinting));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(count);
        }
    }

    /**
     * 控件内容绘制
     *
     * @param canvas 内容画布对象
     * @param params 内容绘制参数
     */
    protected void drawContent(Canvas canvas, DrawParams params) {
    }

    /**
     * 是否包含修饰标识
     *
     * @return true表示包含修饰标识，false表示不包含
     */
    protected boolean hasModifierFlags() {
        return getModifierFlags() != 0;
    }

    /**
     * 获取修饰标识
     *
     * @return 修饰标识
     */
    protected int getModifierFlags() {
        // Overrides can vary the flags by selection type through the overload below.
        return getModifierFlags(getSelectedType());
    }

    /**
     * 获取修饰标识，一般在{@link #getModifierFlags()}调用，主要用于继承重载{@link #getModifierFlags()}在需要对SelectedType的时候
     *
     * @param selectedType 选择类型
     *
     * @return 修饰标识
     */
    protected int getModifierFlags(SelectionManager.SelectedType selectedType) {
        // Starts with the border and both handles (value 7). An unselected control gets 0. When
        // the root container locks movement, only the border bit survives (7 & 1 = 1), so the
        // handles are neither drawn nor hit.
        int flags = ModifierHorizontal | ModifierVertical | ModifierBorder;

        switch (selectedType) {
        case None:
            flags = 0;
            break;
        case First:
        case Others:
        default:
            if (getRootContainer().getLockMovement()) { // 禁止移动
                flags &= ModifierBorder;
            }
            break;
        }

        return flags;
    }

    /**
     * 获取修饰标识的画笔
     *
     * @param flags 修饰标识
     *
     * @return 修饰标识的画笔
     */
    protected Paint getModifierPaint(int flags) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The colour marks the control's role in the selection: in a multiple selection the first
        // item differs from the others, while a single selection and an unselected control both
        // use the single colour.
        switch (getSelectedType()) {
            case None:
                paint.setColor(BorderColorSingle);
                break;
            case First:
                if (getSelectionManager().getSelectionMode() == SelectionManager.SelectionMode.Multiple)
                    paint.setColor(BorderColorFirst);
                else
                    paint.setColor(BorderColorSingle);
                break;
            case Others:
                paint.setColor(BorderColorOthers);
                break;
        }
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    /**
     * 修饰标识绘制
     *
     * @param canvas 系统画布对象
     */
    public void drawModifier(Canvas canvas) {
        // Only controls with flags draw anything, which means selected ones. The DrawParams built
        // here uses the screen paint.
        applyCacheIf();

        if (hasModifierFlags()) {
            drawModifier(canvas, new DrawParams(canvas, false));
        }
    }

    /**
     * 修饰标识绘制
     *
     * @param canvas 根容器坐标的画布对象
     * @param params 内容绘制参数
     */
    protected void drawModifier(Canvas canvas, DrawParams params) {
        // The flags are read again here, so an override of getModifierFlags controls both the
        // check and what is drawn.
        int flags = getModifierFlags();

        if (flags != 0) {
            Paint paint = getModifierPaint(flags);
            if ((flags & ModifierBorder) != 0) {
                // The stroke width comes from a dp value for the display, while the rectangle is
                // converted from root millimetres to printer pixels, so the canvas must be in root
                // printer-pixel space.
                paint.setStrokeWidth(mEnvironmentManager.Dp2Display(BorderLengthDp));
                paint.setStyle(Paint.Style.STROKE);
                RectF rc = getEnvironmentManager().MM2Printer(getBoundRoot());
                canvas.drawRect(rc, paint);
            }
            if ((flags & ModifierHorizontal) != 0) {
                drawModifier(canvas, params, ModifierType.Horizontal);
            }
            if ((flags & ModifierVertical) != 0) {
                drawModifier(canvas, params, ModifierType.Vertical);
            }
        }
    }

    /**
     * 修饰标识绘制
     *
     * @param canvas 根容器坐标的画布对象
     * @param params 内容绘制参数
     * @param type 修饰类型
     */
    protected void drawModifier(Canvas canvas, DrawParams params, ModifierType type) {
        // Handle images are shared and loaded on first use. If loading gives null, nothing is
        // drawn.
        Bitmap bitmap = getModifierBitmap(type);
        if (bitmap != null) {
            EnvironmentManager environmentManager = getEnvironmentManager();
            RectF rc = getBoundRoot(); // 控件在根容器的坐标
            switch (type) {
                case Horizontal:
                    // This is the same square as the horizontal hit area in hittest, centred on
                    // the right edge. centerY is taken before top and bottom change.
                    rc.left = rc.right - environmentManager.Dp2MM(ResizeHorWidthDp) / 2;
                    rc.right = rc.left + environmentManager.Dp2MM(ResizeHorWidthDp);
                    rc.top = rc.centerY() - environmentManager.Dp2MM(ResizeHorHeightDp) / 2;
                    rc.bottom = rc.top + environmentManager.Dp2MM(ResizeHorHeightDp);
                    break;
                case Vertical:
                    // For the bottom handle, top and bottom change first, and centerX still reads
                    // the original left and right because those are set afterwards.
                    rc.top = rc.bottom - environmentManager.Dp2MM(ResizeVerHeightDp) / 2;
                    rc.bottom = rc.top + environmentManager.Dp2MM(ResizeVerHeightDp);
                    rc.left = rc.centerX() - environmentManager.Dp2MM(ResizeVerWidthDp) / 2;
                    rc.right = rc.left + environmentManager.Dp2MM(ResizeVerWidthDp);
                    break;
                default:
                    return;
            }
            // The rectangle is converted to printer pixels and truncated to integers for the
            // destination, and the whole image is scaled into it.
            rc = environmentManager.MM2Printer(rc);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect((int) rc.left, (int) rc.top, (int) rc.right, (int) rc.bottom), params.paint);
        }
    }

    /**
     * 获取修饰标识的图片
     *
     * @param type 修饰标识的类型
     *
     * @return 修饰标识的图片
     */
    protected static Bitmap getModifierBitmap(ModifierType type) {
        // The enum ordinal indexes the shared static cache, which has one slot per ModifierType.
        int index = type.ordinal();
        // Locking the array stops two threads from loading the same image at once. A slot that
        // loaded null is tried again on the next call.
        synchronized (sModifierBitmaps) {
            if (sModifierBitmaps[index] == null) {
                switch (type) {
                    case Horizontal:
                        sModifierBitmaps[index] = DzBitmap.loadBitmap(R.drawable.modifier_horizontal);
                        break;
                    case Vertical:
                        sModifierBitmaps[index] = DzBitmap.loadBitmap(R.drawable.modifier_vertical);
                        break;
                }
            }
            return sModifierBitmaps[index];
        }
    }

    /**
     * 创建属性分组列表对象
     *
     * @param pgl
     *            属性分组的列表对象
     */
    protected abstract void buildPropGroupList(PropGroupList pgl);

    /**
     * 创建属性分组的调整项
     *
     * @param pgl
     *            属性分组的列表对象
     * @param group
     *            属性分组
     */
    protected static void buildPropGroupAdjust(PropGroupList pgl, PropertyGroup group) {
        // Position adjustment is always offered. Spacing needs at least three selected controls
        // and horizontal or vertical alignment needs at least two, so a single control gets
        // position only.
        new PAdjustPosition(group);	// 位置信息
        if (pgl.mControls.size() >= 3) { // 三个或以上
            new PAdjustSpace(group); // 间距信息
        }
        if (pgl.mControls.size() >= 2) { // 两个或以上
            new PAdjustHorizontal(group); // 水平调整
            new PAdjustVertical(group); // 垂直调整
        }
    }

    /**
     * 准备属性分组列表对象，有父容器时交给父容器创建
     *
     * @param pgl
     *            属性分组的列表对象
     */
    public void preparePropGroupList(PropGroupList pgl) {
        // Does nothing for a null list or one with no controls. When there is a parent, the parent
        // container builds the groups on this child's behalf.
        if (pgl != null && pgl.mControls != null && !pgl.mControls.isEmpty()) {
            if (mParent != null) {
                mParent.buildPropGroupList(pgl, this);
            } else {
                buildPropGroupList(pgl);
            }
        }
    }

    /**
     * 当前对象是否为设置位置属性
     *
     * @param prop
     *            被修改的属性对象
     */
    public static boolean isPositionProperty(DzProperty prop) {
        // Compares the property with equals against the shared constants; width and height are
        // handled by isDimensionProperty.
        return pX.equals(prop) || pY.equals(prop);
    }

    /**
     * 当前对象是否为设置尺寸属性
     *
     * @param prop
     *            被修改的属性对象
     */
    public static boolean isDimensionProperty(DzProperty prop) {
        return pWidth.equals(prop) || pHeight.equals(prop);
    }

    /**
     * 转换成字符串形式给人看
     */
    @Override
    public String toString() {
        // Shows the stored width and height, not the content-oriented or clamped values, formatted
        // by EditorLength.
        return String.format("%s (%s, %s)-(%s, %s), %s", getClass().getSimpleName(), EditorLength.toShown(getX()), EditorLength.toShown(getY()), EditorLength.toShown(getFloat(pWidth)),
                EditorLength.toShown(getFloat(pHeight)), getOrientation());
    }

    /**
     * 收集临时文件
     *
     * @param finalMap 临时文件的映射关系
     */
    protected void collectTempFiles(HashMap<String, String> finalMap) {
    }

    /**
     * 存储的嵌入内容的标识<br />
     * 当{@link #EmbeddedContentSeperator}的位置小于等于{@link #EmbeddedContentCheckLength}时属性值就是嵌入内容
     */
    public static final String EmbeddedContentSeperator = "*****";

    /**
     * 嵌入内容的检测长度<br />
     * 流程是保存到脏数据文件时是存储嵌入内容还是文件名，读取脏数据文件的时候是读取文件名存储的文件还是读取嵌入内容
     */
    public static final int EmbeddedContentCheckLength = 300;

    /**
     * 解析属性的嵌入图片内容
     *
     * @param prop
     *            属性对象
     *
     * @return true表示解析成功，false表示解析失败
     */
    protected boolean resolveEmbeddedImage(DzProperty prop) {
        // 解析内容，主要是文件类属性的内容
        resolveEmbeddedContent(prop);

        // 加载图片
        Object obj = getValue(prop);
        // After resolveEmbeddedContent the value is the original string, a bare temporary file
        // name, or null. Any value that is not a String, null included, stops here with false.
        if (!(obj instanceof String)) {
            return false;
        }

        // The string is treated as a name relative to the root container's file path and is
        // replaced by the loaded ImageInfo. That value is null when loading fails, and true is
        // returned either way.
        ImageInfo imageInfo = loadImage(getRootContainer().getFilePath() + (String) obj);

        setValue(prop, imageInfo);

        return true;
    }

    /**
     * 解析属性的嵌入内容
     *
     * @param prop
     *            属性对象
     *
     * @return true表示解析成功，false表示解析失败
     */
    protected boolean resolveEmbeddedContent(DzProperty prop) {
        // Expects values of the form name, then "*****", then Base64 data, as produced by
        // getEmbeddedContent. The separator is searched for only in the first 300 characters
        // (EmbeddedContentCheckLength). A value without an early separator is left unchanged and
        // false is returned.
        Object obj = getValue(prop);
        if (obj instanceof String) {
            String val = DzString.substring((String) obj, 0, EmbeddedContentCheckLength);
            int end = val.indexOf(EmbeddedContentSeperator);
            if (end >= 0) {
                String name = val.substring(0, end).trim();
                // The data part is cut from the full value, not from the 300-character prefix, so
                // long payloads stay whole. The trimmed name is passed to getTempFile.
                val = ((String) obj).substring(end + EmbeddedContentSeperator.length());
                try {
                    byte[] bs = Base64.decode(val, Base64.DEFAULT);
                    String filename = getRootContainer().getTempFile(name);
                    // On success the property holds only the bare name of the written temporary
                    // file. A failed write or a decode error sets the property to null and returns
                    // false.
                    if (DzFile.saveFile(filename, bs, true)) {
                        setValue(prop, DzFile.getFileName(filename));
                        return true;
                    } else {
                        setValue(prop, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    setValue(prop, null);
                }
            }
        }

        return false;
    }

    /**
     * 解析属性的嵌入内容
     *
     * @param prop
     *            属性对象
     * @param dire
     *            文件目录
     *
     * @return true表示解析成功，false表示解析失败
     */
    protected boolean resolveEmbeddedContent(DzProperty prop, String dire) {
        // Uses the same format as the one-argument version, but writes the file into the given
        // directory under the embedded name and keeps that name in the property.
        Object obj = getValue(prop);
        if (obj instanceof String) {
            String val = DzString.substring((String) obj, 0, EmbeddedContentCheckLength);
            int end = val.indexOf(EmbeddedContentSeperator);
            if (end >= 0) {
                String name = val.substring(0, end).trim();
                val = ((String) obj).substring(end + EmbeddedContentSeperator.length());
                try {
                    byte[] bs = Base64.decode(val, Base64.DEFAULT);

                    String baseDir = DzFile.getSafePath(dire);
                    String filename = baseDir + name;
                    // isInsideDirectory rejects a name whose canonical path leaves the directory,
                    // for example one with ".." segments. In that case, or when the write fails,
                    // the property becomes null. An IOException from the check reaches the catch
                    // and has the same result.
                    if (isInsideDirectory(baseDir, filename) && DzFile.saveFile(filename, bs, true)) {
                        setValue(prop, name);
                        return true;
                    } else {
                        setValue(prop, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    setValue(prop, null);
                }
            }
        }

        return false;
    }

    /**
     * 判断文件路径是否位于指定目录之内
     *
     * @param dire 文件目录
     * @param path 文件路径
     *
     * @return true表示位于目录之内，false表示不在目录之内
     */
    private static boolean isInsideDirectory(String dire, String path) throws IOException {
        // Canonical paths resolve ".." segments and links, and an empty directory means the
        // current one. The separator is appended before the prefix test so that a directory "/a/b"
        // does not match "/a/bc/x".
        String base = new File(TextUtils.isEmpty(dire) ? "." : dire).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 获取属性的嵌入内容
     *
     * @param filename 文件名
     * @param name 文件类型名称
     *
     * @return 内容
     */
    public static String getEmbeddedContent(String filename, String name) {
        // Produces the text that resolveEmbeddedContent reads: the name passed through
        // DzString.noNull, the separator, then the Base64 of the file bytes. Returns null if the
        // file cannot be read or encoding fails.
        String ret = null;
        byte[] bs = DzFile.loadContent(filename);
        if (bs != null) {
            try {
                String val = Base64.encodeToString(bs, Base64.DEFAULT);
                if (val != null) {
                    ret = DzString.noNull(name) + EmbeddedContentSeperator + val;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 加载图片
     *
     * @param filename 要加载的文件名
     *
     * @return 加载好的位图对象
     */
    public ImageInfo loadImage(String filename) {
        // Rejects an empty name, a missing root container, and a file whose size is zero or less
        // before doing any work.
        if (TextUtils.isEmpty(filename))
            return null;
        RootContainer rootContainer = getRootContainer();
        if (rootContainer == null)
            return null;

        long fileSize = DzFile.size(filename);
        if (fileSize <= 0)
            return null;

        // There are three cases, depending on where the file is. A bare name with no directory is
        // loaded from the label file's directory and kept as is. A file in the label file's
        // directory is referenced by its bare name. Anything else is copied into a temporary file
        // of the root container and referenced by that file's name.
        String baseDir = DzFile.getFilePath(rootContainer.getFileName());
        String saveDir = DzFile.getFilePath(filename);
        String originalName = null;
        String saveName = null;
        Bitmap bitmap;

        if (TextUtils.isEmpty(saveDir)) {
            saveName = originalName = filename;
            bitmap = DzBitmap.loadFile(baseDir + filename);
        } else if (baseDir.equalsIgnoreCase(DzFile.getFilePath(filename))) {
            // The directories are compared ignoring case.
            saveName = originalName = DzFile.getFileName(filename);
            bitmap = DzBitmap.loadFile(filename);
        } else {
            // External file: originalName keeps the full source path, while saveName will name the
            // temporary copy.
            originalName = filename;
            bitmap = DzBitmap.loadFile(filename);
            if (bitmap != null) {
                String tmpFile;
                // Files of 30 KB (30 * 1024 bytes) or less are copied unchanged, keeping their own
                // extension.
                if (fileSize <= (30 * 1024)) { // 文件直接存储
                    tmpFile = rootContainer.getTempFile(DzFile.getExtName(filename));
                    if (!TextUtils.isEmpty(tmpFile) && DzFile.copy(filename, tmpFile)) {
                        saveName = DzFile.getFileName(tmpFile);
                    }
                } else {
                    // Larger files are tried as a PNG re-encode first.
                    tmpFile = rootContainer.getTempFile(".png");
                    if (!TextUtils.isEmpty(tmpFile)) {
                        Bitmap bitmapTmp = bitmap;
                        Bitmap bitmpNew = null;

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The pixel limit is 1600 * 400 = 640,000. Example: a 3200 by 800 image
                        // has 2,560,000 pixels, giving a step of sqrt(4) = 2, so it is scaled to
                        // 1600 by 400 with the aspect ratio kept.
                        int bitmapPix=1600*400;

                        // 像素过多时按比例缩小到约 bitmapPix 个像素
                        if ((width * height) > bitmapPix) {
                            double simpleStep = Math
                                    .sqrt((double) (width * height) / (double) bitmapPix);
                            bitmpNew = DzBitmap.adjustBitmap(bitmap, (int) (((double) width) / simpleStep), (int) (((double) height) / simpleStep),
                                    Bitmap.Config.ARGB_8888);
                            if (bitmpNew != null) {
                                // adjustBitmap can return the same object when no scaling
                                // happened. Then no new bitmap is owned and nothing extra needs
                                // recycling.
                                if (bitmapTmp == bitmpNew) { // 未进行压缩
                                    bitmpNew = null;
                                } else {
                                    bitmapTmp = bitmpNew;
                                }
                            }
                        }
                        // 保存为png后比原文件小才使用，否则直接复制原文件
                        if (DzBitmap.saveFile(bitmapTmp, tmpFile) && (DzFile.size(tmpFile) < fileSize)) {
                            // The PNG is used only when it is smaller than the source. If a scaled
                            // copy was made, it replaces the loaded bitmap and the full-size one
                            // is recycled, so only one stays in memory.
                            if (bitmpNew != null) {
                                bitmap.recycle();
                                bitmap = bitmapTmp;
                            }
                            saveName = DzFile.getFileName(tmpFile);
                        } else {
                            // Otherwise the scaled copy is released and the original bytes are
                            // copied to a temporary file with the source extension; the full-size
                            // bitmap is still returned.
                            if (bitmpNew != null) {
                                bitmpNew.recycle();
                            }
                            tmpFile = rootContainer.getTempFile(DzFile.getExtName(filename));
                            if (!TextUtils.isEmpty(tmpFile) && DzFile.copy(filename, tmpFile)) {
                                saveName = DzFile.getFileName(tmpFile);
                            }
                        }
                    }
                }
            }
        }

        // Without a saved name the image cannot be referenced, so the bitmap is recycled and null
        // is returned. Whenever a name exists an ImageInfo is returned, even if decoding gave a
        // null bitmap, as can happen in the first two cases.
        if (!TextUtils.isEmpty(saveName)) {
            return new ImageInfo(originalName, saveName, bitmap);
        } else if (bitmap != null) {
            bitmap.recycle();
        }

        return null;
    }

    /**
     * 加载图片
     *
     * @param uri 要加载的路径
     *
     * @return 加载好的位图对象
     */
    public ImageInfo loadImage(Uri uri) {
        // Resolves the URI to a file path with DzFile.getUriPath and then follows the same rules
        // as the path version.
        return loadImage(DzFile.getUriPath(uri));
    }

    /**
     * 绘制控件所需要的参数
     */
    protected class DrawParams {
        /**
         * Snapshot of what drawing needs, taken from the outer control when created. The width and
         * height are the content-oriented sizes in printer pixels.
         */
        public final Canvas canvas; // 画布对象
        public final Paint paint; // 画笔对象
        public final boolean isPrint;
        public final DzBitmap.Direction orientation; // 方向
        public final float width; // 宽度（单位：打印机像素）
        public final float height; // 高度（单位：打印机像素）

        /**
         * Uses the content paint for print or screen and the control's current orientation and
         * size.
         */
        public DrawParams(Canvas canvas, boolean isPrint) {
            this(canvas, BaseControl.this.getContentPaint(isPrint), isPrint, BaseControl.this.getOrientation(), BaseControl.this.getWidthPrinter(),
                    BaseControl.this.getHeightPrinter());
        }

        public DrawParams(Canvas canvas, Paint paint, boolean isPrint, DzBitmap.Direction orientation, float width, float height) {
            this.canvas = canvas;
            this.paint = paint;
            this.isPrint = isPrint;
            this.orientation = orientation;
            this.width = width;
            this.height = height;
        }
    }
}

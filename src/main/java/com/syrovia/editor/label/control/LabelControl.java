/*
 * Acts as the root container of a label document: it holds the label-wide settings, loads and
 * saves the label, supplies the data row shown on each page, and draws the label to a bitmap. The
 * settings cover size, gap, print darkness and speed, offsets, flag-tail geometry, a background
 * image and a bound Excel data file. Loading runs in a fixed order: DzSerializer parses the file,
 * endLoad turns embedded content and the stored sheet id into a DataInfo, and endInit converts
 * print parameters from old versions and stamps the current version. Page information is cached in
 * the pPageInfo property, with sDummyPageInfo as its "stale" marker. onPropertyChanged resets that
 * cache whenever the data file, sheet or page number changes. Helper files share the label file's
 * base name plus a numeric suffix; getTempFile picks the next free number, and deleteTempFiles
 * removes any such file that is no longer referenced.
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

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzEnum;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.common.DzUUID;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzObject;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.engine.DzDirtyEngine;
import com.syrovia.editor.engine.DzUndoEngine;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.data.DataInfo;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.editor.label.manager.RootContainer;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.label.PBackgroundButtons;
import com.syrovia.editor.label.prop.label.PBackgroundValue;
import com.syrovia.editor.label.prop.label.PDataFileButtons;
import com.syrovia.editor.label.prop.label.PDataFileValue;
import com.syrovia.editor.label.prop.label.PDataSheet;
import com.syrovia.editor.label.prop.label.PGapLength;
import com.syrovia.editor.label.prop.label.PGapType;
import com.syrovia.editor.label.prop.label.PHorOffset;
import com.syrovia.editor.label.prop.label.PIsFlagLabel;
import com.syrovia.editor.label.prop.label.PLabelHeight;
import com.syrovia.editor.label.prop.label.PLabelName;
import com.syrovia.editor.label.prop.label.PLabelOrientation;
import com.syrovia.editor.label.prop.label.PLabelWidth;
import com.syrovia.editor.label.prop.label.PLockLabel;
import com.syrovia.editor.label.prop.label.PMirrorMode;
import com.syrovia.editor.label.prop.label.PPrintDarkness;
import com.syrovia.editor.label.prop.label.PPrintSpeed;
import com.syrovia.editor.label.prop.label.PTailDirection;
import com.syrovia.editor.label.prop.label.PTailLength;
import com.syrovia.editor.label.prop.label.PVerOffset;
import com.syrovia.excel.DzExcel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 标签控件
 */
public class LabelControl extends ContainerControl implements RootContainer {
    public static final DzLog Log = DzLog.getLog("DzLabelEditor.Control");

    /**
     * 标签文件的扩展名
     */
    public static final String ExtName = ".wdfx";

    /**
     * 数据文件关联图片目录的扩展名
     */
    public static final String ExtImages = ".images";

    /**
     * 标签子元素的标签名
     */
    public static final String ChildTag = "Page";

    /**
     * 标签版本号
     */
    public static final DzProperty pVersion = new DzProperty(LabelControl.class, "version", "1.2", 12290);

    /**
     * 标签名称
     */
    public static final DzProperty pLabelName = new DzProperty(LabelControl.class, "labelName;name", "", 4098);

    /**
     * 标签自身的 x 坐标
     */
    public static final DzProperty pX = new DzProperty(LabelControl.class, 1, ContainerControl.pX);

    /**
     * 标签自身的 y 坐标
     */
    public static final DzProperty pY = new DzProperty(LabelControl.class, 1, ContainerControl.pY);

    /**
     * 标签宽度
     *
     * 初始化宽度为40
     */
    public static final DzProperty pLabelWidth = new DzProperty(LabelControl.class, ContainerControl.pWidth, "labelWidth;width", 40.0);

    /**
     * 标签高度
     *
     * 初始化高度为30
     */
    public static final DzProperty pLabelHeight = new DzProperty(LabelControl.class, ContainerControl.pHeight, "labelHeight;height", 30.0);

    /**
     * 标签纸间隙类型
     */
    public enum GapType implements DzEnum.ValueEnum {
        /**
         * Each constant stores an explicit number that value() returns, so the numeric code does
         * not depend on declaration order.
         */
        None(0),
        Hole(1),
        Gap(2),
        Black(3)
        ;

        private final int mValue;

        /**
         * 枚举的构造函数
         *
         * @param value  枚举的值
         */
        private GapType(int value) {
            mValue = value;
        }

        /**
         * 实现 ValueEnum.value() 函数
         *
         * @return 返回枚举的实际值
         */
        @Override
        public int value() {
            return mValue;
        }
    }

    /**
     * 标签纸间隙类型
     */
    public static final DzProperty pGapType = new DzProperty(LabelControl.class, "gapType", GapType.values(), GapType.Gap, 4098);

    /**
     * 设置标签纸或黑标长度（单位为毫米）
     */
    public static final DzProperty pGapLength = new DzProperty(LabelControl.class, "gapLength", 3.0, 2);

    /**
     * 标签打印方向
     */
    public static final DzProperty pOrientation = new DzProperty(LabelControl.class, ContainerControl.pOrientation, "printOrientation;orientation;direction", 0);

    /**
     * 标签打印浓度（黑度）
     */
    public static final DzProperty pPrintDarkness = new DzProperty(LabelControl.class, "printDarkness;printStrength", 255, 2);

    /**
     * 标签打印速度
     */
    public static final DzProperty pPrintSpeed = new DzProperty(LabelControl.class, "printSpeed", 255, 2);

    /**
     * 是否使用旗标模式。
     */
    public static final DzProperty pIsFlagLabel = new DzProperty(LabelControl.class, "isFlagLabel", false, 18);

    /**
     * 镜像模式（仅旗标标签可见）。
     */
    public enum MirrorMode {
        /**
         * 不做镜像
         */
        None,

        /** 以标签对齐区域中心做对称镜像 */
        LT2RB,
    }

    /**
     * 设置镜像模式
     */
    public static final DzProperty pMirrorMode = new DzProperty(LabelControl.class, "mirrorMode", MirrorMode.values(), MirrorMode.None, 2);

    /**
     * 拖尾指向
     */
    public enum TailDirection {
        /**
         * getBoundAlign trims the tail from the side named here; the property default is Right.
         */
        Up,
        Down,
        Left,
        Right
        ;
    }

    /**
     * 设置拖尾方向
     */
    public static final DzProperty pTailDirection = new DzProperty(LabelControl.class, "tailDirection", TailDirection.values(), TailDirection.Right, 2);

    /**
     * 设置拖尾长度
     */
    public static final DzProperty pTailLength = new DzProperty(LabelControl.class, "tailLength", 0.0, 2);

    /**
     * 设置打印产生的横向偏移（单位为毫米）
     */
    public static final DzProperty pHorOffset = new DzProperty(LabelControl.class, "printHorOffset;horizontalOffset", 0.0, 2);

    /**
     * 设置打印产生的纵向偏移（单位为毫米）
     */
    public static final DzProperty pVerOffset = new DzProperty(LabelControl.class, "printVerOffset;verticalOffset", 0.0, 2);

    /**
     * 打印背景图片
     */
    public static final DzProperty pBackground = new DzProperty(LabelControl.class, "background", null, 2);

    /**
     * 批量打印时指定关联的数据 Excel 文件名
     */
    public static final DzProperty pDataFile = new DzProperty(LabelControl.class, "dataFile", null, 18);

    /**
     * 批量打印时指定关联的数据 Excel 具体表单
     */
    public static final DzProperty pDataSheet = new DzProperty(LabelControl.class, "dataSheet", null, 2);

    /**
     * 批量打印时的当前页号
     */
    public static final DzProperty pCurrPageNo = new DzProperty(LabelControl.class, "currPageNo;currentPageNumber", 0, 2);

    /**
     * 设置标签是否锁定移动
     */
    public static final DzProperty pLockMovement = new DzProperty(LabelControl.class, 2, ContainerControl.pLockMovement);

    /**
     * Absolute path of the label file. newLabel, load and every successful save set it.
     * getFilePath, getTempFile, listTempFiles and deleteTempFiles all derive paths from it. A
     * label built only through the constructor keeps null here until one of those calls sets it.
     */
    protected String mFileName = null; // 当前标签模板的保存路径

    /**
     * 获取标签文件的文件名
     */
    @Override
    public String getFileName() {
        return mFileName;
    }

    /**
     * Returns the directory part of mFileName; serializeProperty prepends it to the background
     * image's save name when embedding content.
     */
    @Override
    public String getFilePath() {
        return DzFile.getFilePath(mFileName);
    }

    /**
     * Builds page info lazily. The cached value is compared by reference with sDummyPageInfo, and
     * only that exact instance means "recompute". With a loaded sheet, the new PageInfo records
     * the current page number and the sheet's row count; otherwise the container's own page info
     * is used. Storing the result in pPageInfo does not trigger a refresh, because
     * onPropertyChanged only reacts to the data file, sheet and page-number properties.
     */
    @Override
    public PageInfo getPageInfo() {
        PageInfo pageInfo = (PageInfo) getValue(pPageInfo); // 缓存的页信息
        if (pageInfo == sDummyPageInfo) { // 页信息尚未计算或已被刷新，需要重新创建
            if (hasDataFile(true)) { // 有数据源时
                // 记录当前页号和数据源总行数
                pageInfo = new PageInfo(this, getCurrPageNo(), getDataSheet().mSheet.getRowCount());
            } else {
                pageInfo = super.getPageInfo();
            }
            setValue(pPageInfo, pageInfo); // 缓存新建的页信息
        }

        return pageInfo;
    }

    /**
     * Serves as pPageInfo's default, so a new label starts out stale and computes its page info on
     * the first getPageInfo call.
     */
    public static final PageInfo sDummyPageInfo = new PageInfo(null, 0, 0); // 表示页信息需要重新计算
    public static final DzProperty pPageInfo = new DzProperty(LabelControl.class, "pageInfo", sDummyPageInfo, 1);

    // 刷新页信息，下次 getPageInfo() 时重新计算
    @Override
    public void refreshPageInfo() {
        // Called from onPropertyChanged; the next getPageInfo call rebuilds the cache.
        setValue(pPageInfo, sDummyPageInfo);
    }

    /**
     * 检查是否有数据文件。（在 buildPropGroupList() 函数添加 PDataSheet 时使用）
     *
     * @param validData  是否检查数据文件有效性：
     *                  true：检查文件是否装载成功；
     *                  false：只检查文件名是否存在。
     * @return  返回 true，表示打印或预览是为批量模式；返回 false 则是单张模式。
     */
    @Override
    public boolean hasDataFile(boolean validData) {
        boolean result = false;

        // The two modes can disagree. If endLoad could not load the Excel file, the stored file
        // name remains, so hasDataFile(false) is true while hasDataFile(true) is false.
        // needSerialize and buildPropGroupList use the name-only form, so the reference is still
        // saved and the sheet picker still appears.
        if (validData) {
            // 检查数据表单是否有效
            DataInfo dataInfo = getDataSheet();
            if (dataInfo != null && dataInfo.mSheet != null) {
                result = true;
            }
        } else {
            // 只检查文件名是否存在
            if (!TextUtils.isEmpty(getDataFile())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 获取当前页指定数据列的文本内容
     *
     * @param dataColumn  数据列号
     * @return  返回读到的数据。
     */
    @Override
    public String getShownText(int dataColumn) {
        // 获取数据内容
        DataInfo dataInfo = getDataSheet();
        String result = null;

        if (dataInfo != null && dataInfo.mSheet != null) {
            // The row read is the current page number plus the environment's AdditionalSteps. For
            // example, page 3 with AdditionalSteps 2 reads row 5. The same sum is used in
            // getShownImage.
            int dataRow = getCurrPageNo() + getEnvironmentManager().AdditionalSteps;
            result = dataInfo.mSheet.getText(dataRow, dataColumn);
        }

        return result;
    }

    /**
     * 获取当前页指定数据列的图片文件
     *
     * @param dataColumn  数据列号
     * @return  返回带数据图片目录的图片文件名，没有则返回 null
     */
    @Override
    public String getShownImage(int dataColumn) {
        // 获取数据内容
        DataInfo dataInfo = getDataSheet();
        if (dataInfo != null && dataInfo.mSheet != null) {
            int dataRow = getCurrPageNo() + getEnvironmentManager().AdditionalSteps;
            String result = dataInfo.mSheet.getImage(dataRow, dataColumn);
            // A non-empty image name is joined to the data file's image directory by plain string
            // concatenation. An empty or null name, or a missing sheet, yields null.
            if (!TextUtils.isEmpty(result))
                return dataInfo.mImagePath + result;
        }
        return null;
    }

    /**
     * Builds a dot-separated path of child indexes running from the top container down to c. For
     * example, if c is child 2 of child 0 of the label, the loop produces "2." and then "0.2.",
     * and the final trim yields "0.2". The label itself maps to "". The result is null when some
     * parent does not list the control among its children.
     */
    public String getControlPath(BaseControl c) {
        if (c == null)
            return null;
        if (c == this)
            return "";

        // 从控件向上逐级记录其在父容器中的序号
        String result = "";

        // The loop climbs until a control has no parent, so the path is relative to whatever top
        // container the control sits in.
        for (;;) {
            ContainerControl parent = c.getParent();
            if (parent == null) // 已到达最顶层
                break;

            int index = parent.getChildren().indexOf(c);
            if (index < 0)
                return null;

            result = index + "." + result;
            c = parent;
        }

        // 如果字符串不是空，去掉结尾的 "."
        if (!result.isEmpty())
            result = result.substring(0, result.length() - 1);

        return result;
    }

    /**
     * Reverses getControlPath by walking down from this label, one index per dotted segment. For
     * example, "0.2" selects child 0 of the label and then that control's child 2. Any segment
     * that is not a number (caught as an exception), is out of range, steps into a non-container
     * or lands on a non-control returns null.
     */
    public BaseControl getControlByPath(String path) {
        if (path == null)
            return null;
        if (path.isEmpty())
            return this;

        // "0.1.2" 应该转成 [0, 1, 2]
        String[] subItems = DzString.split(path, '.');
        if (subItems == null || subItems.length <= 0)
            return null;

        try {
            BaseControl c = this;
            for (String strIndex : subItems) {
                int index = Integer.parseInt(strIndex);
                if (!(c instanceof ContainerControl))
                    return null;
                DzChildren children = ((ContainerControl) c).getChildren();
                if (index < 0 || index >= children.size())
                    return null;

                Object item = children.get(index);
                if (!(item instanceof BaseControl))
                    return null;

                c = (BaseControl) item;
            }

            return c;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 构造一个新标签。
     */
    protected LabelControl(EnvironmentManager environmentManager) {
        super(environmentManager, ChildTag);
        // Each construction registers this label as the environment manager's root container,
        // which getRootContainer calls elsewhere rely on.
        environmentManager.setRootContainer(this);
    }

    /**
     * 生成一个带有绝对路径的新标签文件名
     */
    public static String newFileName() {
        String labelPath = FilePathManager.sLocalPath;
        // The local label directory, plus a fresh UUID, plus ".wdfx"; the UUID keeps new labels
        // from colliding with existing files.
        return labelPath + DzUUID.NewUUID() + ExtName;
    }

    /**
     * 创建新标签，并复制传入对象的属性
     */
    public static LabelControl newLabel(DzObject label, EnvironmentManager environmentManager) {
        // Properties are copied before the new file name is assigned, so the result always gets
        // its own newly generated path.
        LabelControl result = new LabelControl(environmentManager);
        if (label != null) {
            result.copyProperties(label);
        }
        result.mFileName = newFileName();
        return result;
    }

    /**
     * 按类型创建一个控件
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseControl> T createControl(Class<T> clazz) {
        BaseControl result = null;

        try {
            // The factory builds the control for this label's environment manager, and init() runs
            // before the control is returned. Any exception along the way gives null instead of a
            // partly built control.
            Object obj = DzFactory.createInstance(getEnvironmentManager(), clazz);
            if (obj != null) {
                result = (BaseControl) obj;
                result.init();
            }
        } catch (Throwable e) {
            result = null;
        }

        return (T) result;
    }

    /**
     * 按标签名创建一个控件
     */
    public BaseControl createControl(String className) {
        if (TextUtils.isEmpty(className))
            return null;

        BaseControl result = null;

        try {
            // Unlike the typed overload, this one also rejects objects the factory creates that
            // are not BaseControl, and returns null for an empty name.
            Object obj = DzFactory.createInstance(getEnvironmentManager(), className);
            if (obj instanceof BaseControl) {
                result = (BaseControl) obj;
                result.init();
            }
        } catch (Throwable e) {
            result = null;
        }

        return result;
    }

    /**
     * 引用各控件及管理器的静态成员，确保其类被加载并完成注册
     */
    static {
        // Reading a static field forces its owning class to be initialized, which builds that
        // class's static creator and properties. Doing this here makes the control types known to
        // DzFactory before a label file is parsed and before logClassCreators lists them.
        BarcodeControl.CREATOR.Creator.getTagName();
        ImageControl.CREATOR.Creator.getTagName();
        LineControl.CREATOR.Creator.getTagName();
        LogoControl.CREATOR.Creator.getTagName();
        QRCodeControl.CREATOR.Creator.getTagName();
        RectangleControl.CREATOR.Creator.getTagName();
        TextControl.CREATOR.Creator.getTagName();
        TableControl.CREATOR.Creator.getTagName();
        DateControl.CREATOR.Creator.getTagName();

        EnvironmentManager.pPrinterDPI.getClass();
        SelectionManager.pSelectionMode.getClass();
        DzUndoEngine.pDirty.getClass();
        DzDirtyEngine.pDirty.getClass();

        DzFactory.logClassCreators();
    }

    /**
     * 标签类在 DzFactory 中的创建器
     */
    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(LabelControl.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            return "LPAPI;LabelPrintAPI";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment environmentManager) {
            // The serializer hands in its environment, and the cast assumes it is always an
            // EnvironmentManager.
            return new LabelControl((EnvironmentManager) environmentManager);
        }
    });

    /**
     * 获取元素类型的创建器
     */
    @Override
    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }

    static public LabelControl load(String fileName, EnvironmentManager environmentManager) {
        try {
            // The label file is parsed into an object tree. Only a LabelControl root is accepted;
            // any other root type, or a parse or I/O error, returns null.
            DzSerializer.DzSerializeObject obj = DzSerializer.serialize(fileName, environmentManager);
            if (obj instanceof LabelControl) {
                LabelControl label = (LabelControl) obj;
                // The file name is set before endLoad runs, so anything endLoad derives from the
                // label's location sees the loaded path.
                label.mFileName = fileName;
                label.endLoad();
                return label;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean save() {
        return save(mFileName);
    }

    public boolean save(String fileName) {
        try {
            // mFileName changes only when serialization succeeds, so a failed "save as" leaves the
            // label pointing at its previous file.
            if (DzSerializer.serialize(this, fileName)) {
                mFileName = fileName;
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取标签版本号
     */
    public String getVersion() {
        return getString(pVersion);
    }

    /**
     * 版本号是否小于指定版本。
     *
     * @param version  比较的版本
     */
    public boolean isVersionLT(String version) {
        // Returns false when the file stored no version, so such labels skip the conversion in
        // endInit. The comparison is plain case-insensitive string order; for example, "1.0"
        // versus "1.1" returns true.
        return containProperty(pVersion) && getVersion().compareToIgnoreCase(version) < 0;
    }

    /**
     * 获取标签名称
     */
    public String getLabelName() {
        return getString(pLabelName);
    }

    /**
     * 设置标签名称
     */
    public boolean setLabelName(String value) {
        return setString(pLabelName, value);
    }


    /**
     * 获取标签宽度
     */
    public float getLabelWidth() {
        return getFloat(pLabelWidth);
    }

    /**
     * 设置标签宽度
     */
    public boolean setLabelWidth(float value) {
        return setFloat(pLabelWidth, value);
    }

    public boolean setLabelWidth(double value) {
        return setFloat(pLabelWidth, value);
    }

    /**
     * 获取标签高度
     */
    public float getLabelHeight() {
        return getFloat(pLabelHeight);
    }

    /**
     * 设置标签高度
     */
    public boolean setLabelHeight(float value) {
        return setFloat(pLabelHeight, value);
    }

    public boolean setLabelHeight(double value) {
        return setFloat(pLabelHeight, value);
    }

    /**
     * 重写 Orientation 属性，限定父方法仅用于子元素的打印
     *
     */
    @Override
    public DzBitmap.Direction getOrientation() {
        // Child drawing always sees Normal. The actual print direction lives in the inherited
        // property and is read through getLabelOrientation.
        return DzBitmap.Direction.Normal;
    }

    /**
     * 获取打印时方向
     */
    public DzBitmap.Direction getLabelOrientation() {
        // Reads the stored orientation, bypassing the override above, which always reports Normal.
        return super.getOrientation();
    }

    /**
     * 设置打印时方向
     */
    public boolean setLabelOrientation(DzBitmap.Direction value) {
        return super.setOrientation(value);
    }

    public boolean setLabelOrientation(int val) {
        return super.setOrientation(val);
    }

    /**
     * 获取标签纸间隙类型
     */
    public GapType getGapType() {
        return getEnum(GapType.values(), pGapType);
    }

    /**
     * 设置标签纸间隙类型
     */
    public boolean setGapType(GapType value) {
        return setValue(pGapType, value);
    }

    /**
     * 获取标签纸或黑标长度（单位为毫米）
     */
    public float getGapLength() {
        return getFloat(pGapLength);
    }

    /**
     * 设置标签纸或黑标长度（单位为毫米）
     */
    public boolean setGapLength(float value) {
        return setFloat(pGapLength, value);
    }

    public boolean setGapLength(double value) {
        return setFloat(pGapLength, value);
    }

    /**
     * 获取标签打印浓度（黑度）
     */
    public int getPrintDarkness() {
        return getInteger(pPrintDarkness);
    }

    /**
     * 设置标签打印浓度（黑度）
     */
    public boolean setPrintDarkness(int value) {
        return setInteger(pPrintDarkness, value);
    }

    /**
     * 获取标签打印速度
     */
    public int getPrintSpeed() {
        return getInteger(pPrintSpeed);
    }

    /**
     * 设置标签打印速度
     */
    public boolean setPrintSpeed(int value) {
        return setInteger(pPrintSpeed, value);
    }

    /**
     * 获取是否为指向型旗标标签
     */
    public boolean getIsFlagLabel() {
        return getBoolean(pIsFlagLabel);
    }

    /**
     * 设置是否为指向型旗标标签
     */
    public boolean setIsFlagLabel(boolean value) {
        return setBoolean(pIsFlagLabel, value);
    }

    /**
     * 获取镜像模式
     */
    public MirrorMode getMirrorMode() {
        return getEnum(MirrorMode.values(), pMirrorMode);
    }

    /**
     * 设置镜像模式
     *
     * 镜像模式仅对旗标标签有效。
     */
    public boolean setMirrorMode(MirrorMode value) {
        return setValue(pMirrorMode, value);
    }

    /**
     * 获取旗标标签的拖尾方向。
     */
    public TailDirection getTailDirection() {
        return getEnum(TailDirection.values(), pTailDirection);
    }

    /**
     * 设置旗标标签的拖尾方向。
     */
    public boolean setTailDirection(TailDirection value) {
        return setValue(pTailDirection, value);
    }

    /**
     * 获取旗标标签的拖尾长度。
     */
    public float getTailLength() {
        return getFloat(pTailLength);
    }

    /**
     * 设置旗标标签的拖尾长度。
     */
    public boolean setTailLength(float value) {
        return setFloat(pTailLength, value);
    }

    public boolean setTailLength(double value) {
        return setFloat(pTailLength, value);
    }

    /**
     * 获取用于确定标签和对象位置关系的矩形 RectF
     */
    @Override
    public RectF getBoundAlign() {
        // Starts from the full label size, then removes the flag tail. For example, on a 40 x 30
        // flag label with a Right tail of 10, the rectangle becomes 0,0,30,30. Up and Left move
        // the top or left edge to the tail length, while Down and Right pull in the far edge. A
        // tail at least as long as the relevant side, such as an Up tail of 35 on a height of 30,
        // leaves the rectangle untouched.
        RectF rc = new RectF(0, 0, getLabelWidth(), getLabelHeight());

        if (getIsFlagLabel()) {
            // 是指向型旗标标签的话，去掉拖尾部分。
            float tailLength = getTailLength();

            switch (getTailDirection()) {
                case Up:
                    // 拖尾长度小于标签高度时才生效
                    if (tailLength < rc.bottom)
                        rc.top = tailLength; // 从上方去掉拖尾
                    break;

                case Down:
                    if (tailLength < rc.bottom)
                        rc.bottom -= tailLength; // 从下方去掉拖尾
                    break;

                case Left:
                    // 拖尾长度小于标签宽度时才生效
                    if (tailLength < rc.right)
                        rc.left = tailLength; // 从左侧去掉拖尾
                    break;

                case Right:
                    if (tailLength < rc.right)
                        rc.right -= tailLength; // 从右侧去掉拖尾
                    break;
            }
        }

        // 注意，这个是 RectF
        return rc;
    }

    /**
     * 获取打印时的横向偏移量
     */
    public float getHorizontalOffset() {
        return getFloat(pHorOffset);
    }

    /**
     * 设置打印时的横向偏移量
     */
    public boolean setHorizontalOffset(float value) {
        return setFloat(pHorOffset, value);
    }

    public boolean setHorizontalOffset(double value) {
        return setFloat(pHorOffset, value);
    }

    /**
     * 获取打印时的纵向偏移量
     */
    public float getVerticalOffset() {
        return getFloat(pVerOffset);
    }

    /**
     * 设置打印时的纵向偏移量
     */
    public boolean setVerticalOffset(float value) {
        return setFloat(pVerOffset, value);
    }

    public boolean setVerticalOffset(double value) {
        return setFloat(pVerOffset, value);
    }

    /**
     * 获取背景图片
     */
    public ImageInfo getBackground() {
        return (ImageInfo) getValue(pBackground);
    }

    public boolean setBackground(ImageInfo value) {
        return setValue(pBackground, value);
    }

    public boolean setBackground(String imageFile) {
        ImageInfo value = loadImage(imageFile);
        if (value == null)
            return false;
        setBackground(value);
        return true;
    }

    public boolean setBackground(Uri imageUri) {
        ImageInfo value = loadImage(imageUri);
        if (value == null)
            return false;
        setBackground(value);
        return true;
    }

    /**
     * 获取打印时关联的数据文件名
     */
    public String getDataFile() {
        return getString(pDataFile);
    }

    /**
     * 设置打印时关联的数据文件名
     */
    public boolean setDataFile(String dataFile) {
        // An empty name clears the file, the sheet and the page number, and returns false only if
        // clearing the name itself fails. A non-empty path stores just its file-name part.
        // loadData may copy the file into the data directory. Its result goes to setDataSheet even
        // when it is null, in which case the page number is removed. This branch returns true
        // whether or not the data loaded.
        if (TextUtils.isEmpty(dataFile)) {
            if (!setString(pDataFile, null))
                return false;

            removeProperty(pDataSheet);
            removeProperty(pCurrPageNo);
        } else {
            setString(pDataFile, DzFile.getFileName(dataFile));

            DataInfo dataInfo = loadData(dataFile);
            setDataSheet(dataInfo);
        }

        return true;
    }

    /**
     * 获取打印时关联的数据文件表单
     */
    @Override
    public DataInfo getDataSheet() {
        return (DataInfo) getValue(pDataSheet);
    }

    /**
     * 设置打印时关联的数据文件表单
     */
    public boolean setDataSheet(DataInfo dataInfo) {
        boolean result = false;
        // The page number is only touched when setValue returns true. A sheet with rows starts at
        // page 1, an empty sheet at 0, and a missing sheet removes the page number.
        if (setValue(pDataSheet, dataInfo)) {
            result = true;
            if (dataInfo != null && dataInfo.mSheet != null) {
                int rowCount = dataInfo.mSheet.getRowCount();
                setCurrPageNo(rowCount > 0 ? 1 : 0);// 判断数据源是否是空，有数据就设置当前页号为1，否则设置为0
            } else {
                removeProperty(pCurrPageNo);
            }
        }

        return result;
    }

    /**
     * 获取打印时开始数据页数（从1开始，0表示没有数据）
     */
    public int getCurrPageNo() {
        return getInteger(pCurrPageNo);
    }

    /**
     * 设置打印时开始数据页数（从1开始，0表示没有数据）
     */
    public boolean setCurrPageNo(int value) {
        return setInteger(pCurrPageNo, value);
    }

    /**
     * 改变控件所在的页号
     *
     * @param diff  需要改变的页差
     * @return  返回是否改变了页号
     */
    @Override
    public boolean diffCurrPageNo(int diff) {
        boolean result = super.diffCurrPageNo(diff);

        // The new page is clamped to the range 1 to the row count. For example, with 10 rows, page
        // 9 plus 5 gives 10, and page 9 minus 20 gives 1. With 0 rows the lower clamp gives 1, and
        // since 1 exceeds 0 the upper clamp then gives 0. The result is true if either the
        // container or this step changed something.
        if (diff != 0 && hasDataFile(true)) {
            DataInfo dataInfo = getDataSheet();
            int pageNo = diff + getCurrPageNo();
            if (pageNo < 1)
                pageNo = 1;
            else if (pageNo > dataInfo.mSheet.getRowCount())
                pageNo = dataInfo.mSheet.getRowCount(); // 设置为有效数值的最大值
            if (setCurrPageNo(pageNo))
                result = true;
        }

        return result;
    }

    /**
     * 删除所有子元素及相关资源
     */
    @Override
    public void removeChildren() {
        // Selected children go first through removeChild, one at a time; the container then
        // removes the rest.
        removeSelected();
        super.removeChildren();
    }

    /**
     * 删除当前选中的元素
     */
    public void removeSelected() {
        // The selection list is read again on each pass, so the loop ends only because removeChild
        // takes the item out of the selection.
        while (!getSelectedItems().isEmpty()) {
            removeChild(getSelectedItems().get(0));
        }
    }

    /**
     * 选中子元素，传入 null 则清除选中
     */
    public void selectChild(BaseControl control) {
        // A null control clears the selection rather than selecting nothing.
        if (control == null)
            clearSelection();
        else
            getSelectionManager().selectItem(control);
    }

    /**
     * 清除选中
     */
    public void clearSelection() {
        getSelectionManager().unselectAll();
    }

    /**
     * 获取Root元素
     */
    @Override
    public BaseControl getRootControl() {
        return this;
    }

    /**
     * 标签文件的概要信息
     */
    public static class SimpleInfo {
        /**
         * Lightweight summary of a label file; loadSimpleInfo fills it without building any
         * controls.
         */
        public String fileName;
        public String labelName;
        public float labelWidth;
        public float labelHeight;
        public DzBitmap.Direction orientation;
        public GapType gapType;
        public String dataFile;

        public SimpleInfo() {
            this((String) null);
        }

        public SimpleInfo(String fileName) {
            this.fileName = fileName;
            // Starts from what each property object returns for a null input; loadSimpleInfo then
            // overwrites these with any values found in the file. The data file is left null.
            labelWidth = pLabelWidth.getFloat(null);
            labelHeight = pLabelHeight.getFloat(null);
            orientation = pOrientation.getEnum(DzBitmap.Direction.values(), null);
            gapType = pGapType.getEnum(GapType.values(), null);
        }

        public SimpleInfo(LabelControl label) {
            fileName = label.getFileName();
            labelName = label.getLabelName();
            labelWidth = label.getLabelWidth();
            labelHeight = label.getLabelHeight();
            orientation = label.getLabelOrientation();
            gapType = label.getGapType();
            dataFile = label.getDataFile();
        }
    }

    /**
     * Reads only the raw tag tree. Returns null if the file does not load or if its root tag does
     * not map to this class's creator. Container children, such as pages, are skipped. Other
     * children are matched by tag name against the properties, including their alias names, and
     * only the name, size, orientation and gap type are read. Any exception returns null.
     */
    static public SimpleInfo loadSimpleInfo(String fileName) {
        try {
            DzTagObject tagObj = DzTagObject.load(fileName);
            if (tagObj == null)
                return null;

            // 只处理标签文件
            if (DzFactory.getClassCreator(tagObj.TagName) != CREATOR)
                return null;

            SimpleInfo simpleInfo = new SimpleInfo(fileName);
            if (tagObj.Children != null) {
                for (DzTagObject child : tagObj.Children) {
                    if (child.TagType == DzTagObject.Type.Container)
                        continue;

                    if (pLabelName.equals(child.TagName)) {
                        simpleInfo.labelName = child.TagValue;
                    } else if (pLabelWidth.equals(child.TagName)) {
                        simpleInfo.labelWidth = pLabelWidth.getFloat(child.TagValue);
                    } else if (pLabelHeight.equals(child.TagName)) {
                        simpleInfo.labelHeight = pLabelHeight.getFloat(child.TagValue);
                    } else if (pOrientation.equals(child.TagName)) {
                        simpleInfo.orientation = pOrientation.getEnum(DzBitmap.Direction.values(), child.TagValue);
                    } else if (pGapType.equals(child.TagName)) {
                        simpleInfo.gapType = pGapType.getEnum(GapType.values(), child.TagValue);
                    }
                }
            }

            return simpleInfo;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * The corner radius is in millimetres and is converted with MM2Printer. The stroke width is in
     * dp and is converted with Dp2Display.
     */
    protected static final float sBackgroundBorderCornerRadii = 1.0f;
    protected static final float sBackgroundBorderStrokeWidth = 1.0f;

    @Override
    public String getTempFile(String extName) {
        // A null extension returns null. An extension without a leading dot gets one, so "png"
        // becomes ".png". An empty extension stays empty, giving a name that ends in the number.
        if (extName == null)
            return null;

        if (!extName.isEmpty() && extName.charAt(0) != '.')
            extName = '.' + extName;

        // Existing helper files are reduced to keys without their extension. For example, for
        // label "abc.wdfx" with "abc.1.png" and "abc.2.jpg" present, the keys are "abc.1" and
        // "abc.2". The loop then stops at index 3 and passes ".3.png" to fileNameWithNewExt.
        // Numbers are shared across all extensions.
        ArrayList<String> saveNames = listTempFiles();

        HashMap<String, Object> fileNames = new HashMap<String, Object>();

        if (saveNames != null && saveNames.size() > 0) {
            for (String saveName : saveNames) {
                saveName = DzFile.fileNameWithoutExt(saveName);
                fileNames.put(DzString.toKey(saveName), null);
            }
        }

        String saveName = DzFile.fileNameWithoutExt(mFileName);
        saveName = DzString.toKey(saveName);

        int fileIndex = 1;
        while (fileNames.containsKey(saveName + "." + fileIndex)) {
            fileIndex += 1;
        }

        return DzFile.fileNameWithNewExt(mFileName, "." + fileIndex + extName);
    }

    @Override
    public void deleteTempFiles() {
        // 收集当前标签中仍在使用的文件名称
        HashMap<String, String> names = new HashMap<String, String>();
        // Every file still referenced is collected first: children through the container, the
        // background through the override below, and finally the label file itself. Any file that
        // matches the base-name pattern but is not in this set is deleted. A helper file must
        // therefore be reachable through collectTempFiles before this runs, or it will be removed.
        collectTempFiles(names);
        names.put(DzString.toKey(DzFile.getFileName(mFileName)), mFileName); // 标签文件本身也保留

        String pathName = DzFile.getFilePath(mFileName); // 标签文件所在目录

        // 找出目录下有同名前缀的文件名
        ArrayList<String> saveNames = listTempFiles();
        if (saveNames == null || saveNames.size() <= 0)
            return;

        // 删除标签中未使用的文件
        for (String saveName : saveNames) {
            // names 内没有这个键值才删除
            if (!names.containsKey(DzString.toKey(saveName)))
                DzFile.delete(pathName + saveName);
        }
    }

    protected ArrayList<String> listTempFiles() {
        String filePath = DzFile.getFilePath(mFileName);
        // The pattern matches every file sharing the label's base name, including the label file
        // itself, which deleteTempFiles keeps.
        String newName = DzFile.fileNameWithoutExt(mFileName) + ".*";
        ArrayList<String> saveNames = DzFile.listFiles(filePath, newName);
        return saveNames;
    }

    @Override
    protected void collectTempFiles(HashMap<String, String> names) {
        // Adds the background image's save name, keyed with DzString.toKey so it matches the key
        // deleteTempFiles builds for each listed file.
        super.collectTempFiles(names);

        Object value = getValue(pBackground);
        if (value instanceof ImageInfo) {
            ImageInfo info = (ImageInfo) value;
            if (!TextUtils.isEmpty(info.mSaveName)) // 判断 mSaveName 有没有
                names.put(DzString.toKey(info.mSaveName), info.mSaveName); // 将背景图片名称存储到 HashMap 容器中

        }
    }

    /**
     * 装载完成后的处理
     */
    @Override
    protected void endLoad() {
        // 解析嵌入的背景图片
        resolveEmbeddedImage(pBackground);

        // 解析嵌入的数据文件
        resolveEmbeddedContent(pDataFile, FilePathManager.sDataPath);

        // 加载数据文件
        if (hasDataFile(false)) {
            // Embedded content is resolved first, so the data file exists in the data directory
            // before loading. After parsing, pDataSheet holds only the sheet id written by
            // serializeProperty; here it is read as a string and replaced by the loaded DataInfo.
            // setValue is used instead of setDataSheet so the saved page number is not reset to 1.
            DataInfo dataInfo = loadData(getDataFile(), getString(pDataSheet)); // 获取并加载Excel文件
            setValue(pDataSheet, dataInfo);
        } else {
            // With no data file name, any sheet id read from the file is cleared.
            setValue(pDataSheet, null);
        }
        // The container's own end-of-load handling runs only after the label-level data is in
        // place.
        super.endLoad();
    }

    @Override
    protected void onPropertyChanged(DzProperty prop, Object oldValue, Object newValue, DzProvider.ChangedType type) {
        super.onPropertyChanged(prop, oldValue, newValue, type);

        // Any change to the data file, the sheet or the page number invalidates the cached page
        // info.
        if (prop == pDataFile || prop == pDataSheet || prop == pCurrPageNo) {
            refreshPageInfo();
        }
    }

    static public DataInfo loadData(String dataFile) {
        return loadData(dataFile, null);
    }

    /**
     * Loads an Excel file and picks a sheet. A file in another directory is copied into the data
     * directory, and the copy is the one loaded; a bare file name is resolved against the data
     * directory. For example, "/sdcard/a.xlsx" is copied to the data path as "a.xlsx", and its
     * images go in "a.images". Returns null for an empty name, a failed copy or a failed load.
     */
    static public DataInfo loadData(String dataFile, String sheetId) {
        DataInfo dataInfo = null;
        if (!TextUtils.isEmpty(dataFile)) {
            String filePath = DzFile.getFilePath(dataFile);
            if (!TextUtils.isEmpty(filePath) && !DzString.equalsIgnoreCase(filePath, FilePathManager.sDataPath)) {
                // 将其他目录的数据文件复制到数据目录。
                String fileName = FilePathManager.sDataPath + DzFile.getFileName(dataFile);

                // 如果复制文件失败，停止文件读取。
                if (!DzFile.copy(dataFile, fileName))
                    return dataInfo;

                dataFile = fileName;
            } else {
                if (TextUtils.isEmpty(filePath)) {
                    dataFile = FilePathManager.sDataPath + dataFile;
                }
                // filePath now flags whether a copy was made; null means the original file was
                // used and must not be deleted on failure.
                filePath = null;
            }

            // 数据文件关联的图片目录
            String imagePath = DzFile.fileNameWithNewExt(dataFile, ExtImages);

            imagePath = DzFile.getSafePath(imagePath);
            DzExcel excel = DzExcel.loadFile(dataFile, imagePath);
            if (excel == null) {
                // 装载失败，删除复制过来的文件。
                if (filePath != null)
                    DzFile.delete(dataFile);
                return dataInfo;
            }
            // 获取数据表，找不到时使用第一个表。
            DzExcel.DzSheet dataSheet = excel.getSheet(sheetId);
            if (dataSheet == null)
                dataSheet = excel.getFirstSheet();
            // 通过数据表来确定表ID
            sheetId = (dataSheet != null ? dataSheet.sheetId : sheetId);

            // 加载数据信息。
            dataInfo = new DataInfo(DzFile.getFileName(dataFile), excel, dataSheet, sheetId, imagePath);
        }
        return dataInfo;
    }

    /**
     * 串行化属性
     */
    @Override
    public void serializeProperty(XmlSerializer serializer, DzProperty prop, String indent) throws IOException {
        // A background image is written either as its save name or as embedded content read from
        // the label's directory. The data file is written either as its name or as embedded
        // content read from the data directory. The sheet is written as its id only, which endLoad
        // later turns back into a DataInfo. An unset background or sheet, or an empty data file
        // name, writes nothing.
        if (prop == pBackground) {
            // 串行化背景图片文件。
            ImageInfo imgInfo = getBackground();
            if (imgInfo != null) {
                if (getEnvironmentManager().EmbedContent) {
                    String imageFile = getRootContainer().getFilePath() + imgInfo.mSaveName;
                    imageFile = getEmbeddedContent(imageFile, DzFile.getExtName(imgInfo.mSaveName));
                    DzSerializer.serializeText(serializer, prop.Name, imageFile, indent);
                } else {
                    DzSerializer.serializeText(serializer, prop.Name, imgInfo.mSaveName, indent);
                }
            }
        } else if (prop == pDataFile) {
            // 串行化数据文件。
            String dataFile = getDataFile();
            if (!TextUtils.isEmpty(dataFile)) {
                if (getEnvironmentManager().EmbedContent) {
                    String filePath = FilePathManager.sDataPath + dataFile;
                    filePath = getEmbeddedContent(filePath, dataFile);
                    DzSerializer.serializeText(serializer, prop.Name, filePath, indent);
                } else {
                    DzSerializer.serializeText(serializer, prop.Name, dataFile, indent);
                }
            }
        } else if (prop == pDataSheet) {
            // 将数据文件的表单ID写入。
            DataInfo dataInfo = getDataSheet();
            if (dataInfo != null) {
                DzSerializer.serializeText(serializer, prop.Name, dataInfo.mSheetId, indent);
            }
        } else {
            super.serializeProperty(serializer, prop, indent);
        }
    }

    @Override
    public HitTestResult hittest(PointF pt) {
        HitTestResult result = super.hittest(pt);
        // A second test runs only when the first hit missed or landed on the label itself, and
        // only for a mirrored flag label. The point is reflected through the centre of the align
        // rectangle. For example, with a centre of (15,15), the point (5,8) becomes (25,22). The
        // caller's PointF is modified in place. A hit on a child in this mirrored test is reported
        // as Inside.
        if ((result == null || result.Control == this) && getIsFlagLabel() && getMirrorMode() != MirrorMode.None) {
            // 如果是因为在标签内没有其他对象，而是标签本身命中，
            // 旗标且有镜像的标签需要根据镜像标签区域来对称着点击的点，再检测一次。
            RectF rcAlign = getBoundAlign();
            pt.x = rcAlign.centerX() * 2 - pt.x;
            pt.y = rcAlign.centerY() * 2 - pt.y;

            HitTestResult result2 = super.hittest(pt);
            if (result2 != null && result2.Control != this)
                result = new HitTestResult(HitTestPosition.Inside, result2.Control);
        }
        return result;
    }

    @Override
    protected void drawContent(Canvas canvas, DrawParams params) {
        // 背景底图必须先绘制，否则有可能挡住其他元素的显示。
        if (!params.isPrint) {
            // The background is drawn only for on-screen display, before the children, so it
            // cannot cover them. A bitmap is stretched to the label's printer size; without one, a
            // rounded fill and border are drawn.
            ImageInfo info = getBackground();
            if (info != null && info.mBitmap != null) {
                Rect rcBmpSrc = new Rect(0, 0, info.mBitmap.getWidth(), info.mBitmap.getHeight());
                Rect rcBmpDst = new Rect(0, 0, (int) getWidthPrinter(), (int) getHeightPrinter());
                canvas.drawBitmap(info.mBitmap, rcBmpSrc, rcBmpDst, params.paint);
            } else {
                final EnvironmentManager environmentManager = getEnvironmentManager();
                float radii = environmentManager.MM2Printer(sBackgroundBorderCornerRadii);
                RectF rcBmpDst = new RectF(0, 0, getWidthPrinter(), getHeightPrinter());
                params.paint.setColor(environmentManager.BackgroundColor);
                params.paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rcBmpDst, radii, radii, params.paint);

                SelectionManager selectionManager = getSelectionManager();
                // The label border uses BorderColorLabel when something is selected or selection
                // is turned off, and BorderColorSingle otherwise.
                if (selectionManager.getSelectedCount() != 0 || getSelectionMode() == SelectionManager.SelectionMode.None)
                    params.paint.setColor(BorderColorLabel);
                else
                    params.paint.setColor(BorderColorSingle);
                params.paint.setStyle(Paint.Style.STROKE);
                params.paint.setStrokeWidth(getEnvironmentManager().Dp2Display(sBackgroundBorderStrokeWidth));
                canvas.drawRoundRect(rcBmpDst, radii, radii, params.paint);
            }
        }

        super.drawContent(canvas, params);

        // A 180-degree rotation around the align rectangle's centre, converted to printer units,
        // matches the point reflection in hittest. The children are then drawn a second time as
        // the mirrored copy.
        if (getIsFlagLabel() && getMirrorMode() != MirrorMode.None) {
            // 是旗标模式的镜像绘制，需中心对称翻转画布，再使用子控件绘制代码。
            RectF rcAlign = getBoundAlign();
            rcAlign = getEnvironmentManager().MM2Printer(rcAlign);
            canvas.rotate(180, rcAlign.centerX(), rcAlign.centerY());

            super.drawChildrenContent(canvas, params);
        }
    }

    public Bitmap getBitmap(boolean isPrintHint) {
        // Date and time controls are updated to the current time, and cached content is applied
        // before drawing.
        if (hasDateTime()) {
            updateDateTime(new Date(), true, true);
        }
        applyCacheIf();

        EnvironmentManager environmentManager = getEnvironmentManager();
        int labelWidth = (int) getWidthPrinter();
        int labelHeight = (int) getHeightPrinter();
        // Offsets are converted from millimetres to printer pixels. The bitmap height grows by the
        // vertical offset, but the width does not grow by the horizontal one. For example, if 1 mm
        // maps to 8 pixels, a 2 mm vertical offset adds 16 rows. A failure to create the bitmap
        // returns null.
        int offsetX = (int) environmentManager.MM2Printer(getHorizontalOffset());
        int offsetY = (int) environmentManager.MM2Printer(getVerticalOffset());

        Bitmap result;
        try {
            result = Bitmap.createBitmap(labelWidth, offsetY + labelHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Canvas canvas = new Canvas(result);
        try {
            canvas.drawColor(Color.WHITE);

            // The white fill happens before the translation, so the margin exposed by the offset
            // stays white.
            if (offsetX != 0 || offsetY != 0)
                canvas.translate(offsetX, offsetY);

            // isPrintHint reaches drawContent through the DrawParams object. In drawContent, print
            // mode skips the background and border.
            DrawParams params = new DrawParams(canvas, isPrintHint);

            drawContent(canvas, params);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    @Override
    protected boolean needSerialize(DzProperty prop){
        // Data properties are written only when a data file name exists, and the flag-tail
        // properties only for flag labels, so switching either off leaves them out of the file.
        if(prop == pDataFile || prop == pDataSheet || prop == pCurrPageNo){
            return hasDataFile(false);
        }
        if(prop == pMirrorMode || prop == pTailDirection || prop == pTailLength){
            return getIsFlagLabel();
        }

        return super.needSerialize(prop);
    }

    @Override
    public void endInit(boolean needSerialize) {
        super.endInit(needSerialize);

        // Applies only to labels older than version 1.1. Darkness 1–15 becomes 0–14 and speed 1–5
        // becomes 0–4; other stored values become 255. For example, a stored darkness of 8 becomes
        // 7, and 0 becomes 255.
        if (needSerialize && isVersionLT("1.1")) {
            // 串行化打印参数的转换，设置1-15，转换为(0-14)。
            if (containProperty(pPrintDarkness)) {
                int oldValue = getPrintDarkness();
                if (oldValue >= 1 && oldValue <= 15) {
                    setPrintDarkness(oldValue - 1);
                } else {
                    setPrintDarkness(255);
                }
            }

            // 串行化打印参数的转换，设置1-5，转换为(0-4)。
            if (containProperty(pPrintSpeed)) {
                int oldValue = getPrintSpeed();
                if (oldValue >= 1 && oldValue <= 5) {
                    setPrintSpeed(oldValue - 1);
                } else {
                    setPrintSpeed(255);
                }
            }
        }

        // 完成初始化之后，设置版本号
        setValue(pVersion, pVersion.DefValue);
    }

    @Override
    protected void buildPropGroupList(PropGroupList groups) {
        PropertyGroup propGroup;

        // 添加标签尺寸项。
        propGroup = groups.beginGroup(R.string.DzLabelEditor_propHeaderHint_label);
        new PLabelName(propGroup);
        new PLabelWidth(propGroup);
        new PLabelHeight(propGroup);
        new PLabelOrientation(propGroup);
        new PGapType(propGroup);
        new PGapLength(propGroup);
        new PIsFlagLabel(propGroup);
        // The mirror and tail editors appear only while the label is a flag label, and the sheet
        // picker only while a data file name is set. The list reflects the state at the time it is
        // built.
        if (getIsFlagLabel()) {
            new PMirrorMode(propGroup);
            new PTailDirection(propGroup);
            new PTailLength(propGroup);
        }
        groups.endGroup(propGroup);

        // 添加标签底图项。
        propGroup = groups.beginGroup(R.string.DzLabelEditor_propHeaderHint_background);
        new PBackgroundValue(propGroup);
        new PBackgroundButtons(propGroup);
        groups.endGroup(propGroup);

        // 添加标签数据项。
        propGroup = groups.beginGroup(R.string.DzLabelEditor_propHeaderHint_dataFile);
        new PDataFileValue(propGroup);
        new PDataFileButtons(propGroup);
        if (hasDataFile(false))
            new PDataSheet(propGroup);
        groups.endGroup(propGroup);

        // 添加打印参数项。
        propGroup = groups.beginGroup(R.string.DzLabelEditor_propHeaderHint_printParam);
        new PPrintDarkness(propGroup);
        new PPrintSpeed(propGroup);
        groups.endGroup(propGroup);

        // 添加打印偏移项。
        propGroup = groups.beginGroup(R.string.DzLabelEditor_propHeaderHint_printOffset);
        new PHorOffset(propGroup);
        new PVerOffset(propGroup);
        groups.endGroup(propGroup);

        // 添加其他属性项。
        propGroup = groups.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);
        new PLockLabel(propGroup);
        groups.endGroup(propGroup);
    }
}

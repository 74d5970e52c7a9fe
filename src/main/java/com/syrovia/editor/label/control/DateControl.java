/*
 * Date/time label element whose text comes from the clock rather than from typing.
 * onDateTimeChanged builds a SimpleDateFormat pattern from the date-format and time-format
 * properties, shifts the given moment by the day-offset property and stores the formatted text
 * through setContent. endInit calls it once with the current time unless the control is being
 * initialised as a template. The static DzProperty fields declare the three date properties and
 * override some TextControl defaults, and CREATOR lets the serializer turn tag names into new
 * instances.
 */
package com.syrovia.editor.label.control;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.PHorAlignment;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.content.PContent;
import com.syrovia.editor.label.prop.date.PDateContent;
import com.syrovia.editor.label.prop.date.PDateDiff;
import com.syrovia.editor.label.prop.date.PDateFormat;
import com.syrovia.editor.label.prop.date.PTimeFormat;
import com.syrovia.editor.label.prop.font.PFontBold;
import com.syrovia.editor.label.prop.font.PFontHeight;
import com.syrovia.editor.label.prop.font.PFontItalic;
import com.syrovia.editor.label.prop.font.PFontName;
import com.syrovia.editor.label.prop.font.PFontStrikeout;
import com.syrovia.editor.label.prop.font.PFontUnderline;
import com.syrovia.editor.label.utils.DateTimeChanged;
import com.syrovia.view.DzResource;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间控件
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateControl extends TextControl implements DateTimeChanged.IDateTimeChangedObserver {

    /**
     * 构造函数
     * 
     * @param environmentManager
     */
    public DateControl(EnvironmentManager environmentManager) {
        super(environmentManager);
    }

    /**
     * Public and not final, so assigning it changes what getEmptyContent returns for every
     * DateControl; it holds a single space.
     */
    public static String sEmptyHintContent = " ";

    @Override
    public String getEmptyContent() {
        return sEmptyHintContent;
    }

    /**
     * Loaded from string-array resources when the class initialises. They sit above pDateFormat
     * and pTimeFormat because those static initialisers index into them, and Java runs static
     * initialisers in text order.
     */
    public static final String[] sDateFormats = DzResource.getStringArray(R.array.DateFormat);
    public static final String[] sTimeFormats = DzResource.getStringArray(R.array.TimeFormat);

    /***
     * 获取日期格式
     */
    public String getDateFormat() {
        return getString(pDateFormat);
    }

    /***
     * 设置日期格式
     */
    public boolean setDateFormat(String value) {
        return setString(pDateFormat, value);
    }

    /***
     * 获取时间格式
     */
    public String getTimeFormat() {
        return getString(pTimeFormat);
    }

    /***
     * 设置时间格式
     */
    public boolean setTimeFormat(String value) {
        return setString(pTimeFormat, value);
    }

    /***
     * 获取天数差
     */
    public int getDateDiff() {
        return getInteger(pDateDiff);
    }

    /***
     * 设置天数差
     */
    public boolean setDateDiff(int value) {
        return setInteger(pDateDiff, value);
    }

    /**
     * 内容不可手工输入
     */
    @Override
    public boolean canInputContent() {
        // Always false: the content is produced by onDateTimeChanged, not entered by the user.
        return false;
    }

    @Override
    public PContent getPContent(PropertyGroup pGroupContent) {
        // Supplies the date-specific content editor instead of the TextControl one.
        return new PDateContent(pGroupContent);
    }

    /**
     * 接收系统时间改变的通知
     */
    @Override
    public boolean onDateTimeChanged(Date now, boolean dateChanged, boolean timeChanged) {
        // A date change only counts when a date format is set, and a time change only when a time
        // format is set. If neither applies, the content is left alone and false tells the caller
        // nothing was recomputed.
        dateChanged = dateChanged && !TextUtils.isEmpty(getDateFormat());
        if (!(timeChanged && !TextUtils.isEmpty(getTimeFormat())) && !dateChanged)
            return false;

        // Turning h into H makes hours print in the 0-23 form instead of 1-12.
        String timeFormat = DzString.noNull(getTimeFormat()).replace('h', 'H');
        // Parts are joined by one space and trimmed, so an empty time format leaves just the date
        // pattern and an empty date format just the time pattern. At least one part is non-empty
        // here, because the guard above returned otherwise.
        String pattern = (DzString.noNull(getDateFormat()) + " " + timeFormat).trim();
        // Offset is days times 86,400,000 ms. The long literal makes the product 64-bit, so large
        // offsets cannot overflow int. Example: offset 2 adds 172,800,000 ms, giving two days
        // later; negative offsets go back.
        Date date=new Date(now.getTime()+getDateDiff() * 86400000L);
        // 格式无效时，直接显示格式串
        String dateText = pattern;
        // An invalid pattern makes SimpleDateFormat throw. The exception is printed and dateText
        // keeps the raw pattern, which then becomes the shown content.
        try {
            dateText=new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContent(dateText);
        // True whenever the text was recomputed, whether or not it differs from the previous
        // content.
        return true;
    }

    @Override
    public void endInit(boolean asTemplate) {
        // Templates keep their stored content. Other controls get the current time before the base
        // class finishes initialising; both flags are passed true so every non-empty format part
        // is applied.
        if (!asTemplate) {
            onDateTimeChanged(new Date(), true, true);
        }
        super.endInit(asTemplate);
    }

    /**
     * 获得类创建器
     */
    @Override
    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }

    /**
     * 创建属性列表
     */
    @Override
    protected void buildPropGroupList(PropGroupList propGroupList) {
        PropertyGroup PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_date);
        new PDateFormat(PGroupSpecial);
        new PTimeFormat(PGroupSpecial);
        // The day-offset editor is added only when the date format is non-empty at the time the
        // list is built.
        if (!TextUtils.isEmpty(getDateFormat())) {
            new PDateDiff(PGroupSpecial);
        }
        propGroupList.endGroup(PGroupSpecial);

        PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_orientation);
        new POrientation(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);

        PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
        // buildPropGroupAdjust adds its entries to the position group ahead of the coordinate and
        // size editors.
        buildPropGroupAdjust(propGroupList, PGroupSpecial);
        new PX(PGroupSpecial);
        new PY(PGroupSpecial);
        new PWidth(PGroupSpecial);
        new PHeight(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);

        PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_font);
        new PFontName(PGroupSpecial);
        new PFontHeight(PGroupSpecial);
        new PHorAlignment(PGroupSpecial);
        new PFontBold(PGroupSpecial);
        new PFontItalic(PGroupSpecial);
        new PFontUnderline(PGroupSpecial);
        new PFontStrikeout(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);

        PGroupSpecial = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);
        new PPrinting(PGroupSpecial);
        propGroupList.endGroup(PGroupSpecial);
    }

    // /////////////////////////////////////////////////////////////////////
    // 以下是静态成员
    // /////////////////////////////////////////////////////////////////////

    /**
     * 日期控件的属性。
     */
    public static final DzProperty pDateFormat = new DzProperty(DateControl.class, "dateFormat", (DzApplication.getActualLanguage() == DzApplication.Language.ENGLISH) ? sDateFormats[4] : sDateFormats[1], 4242);
    /**
     * Time format defaults to the first resource entry. The date format above chooses its default
     * from sDateFormats by the app language, evaluated once at class initialisation.
     */
    public static final DzProperty pTimeFormat = new DzProperty(DateControl.class, "timeFormat", sTimeFormats[0], 130);
    /**
     * Offset defaults to 0, so a new control shows the current day.
     */
    public static final DzProperty pDateDiff = new DzProperty(DateControl.class, "dateDiff", 0, 130);
    public static final DzProperty pContent = new DzProperty(DateControl.class, 1, TextControl.pContent);
    /**
     * For date controls, autoReturn defaults to false and horizontal alignment to Center,
     * replacing the TextControl defaults.
     */
    public static final DzProperty pAutoReturn = new DzProperty(DateControl.class, TextControl.pAutoReturn, false);
    public static final DzProperty pHorAlignment = new DzProperty(DateControl.class, TextControl.pHorAlignment, HorizontalAlignment.Center);

    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(DateControl.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            // Two tag names separated by a semicolon; both map to DateControl.
            return "Time;Date";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment environment) {
            // The serializer environment is cast to EnvironmentManager, so it must be one.
            return new DateControl((EnvironmentManager) environment);
        }
    });
}

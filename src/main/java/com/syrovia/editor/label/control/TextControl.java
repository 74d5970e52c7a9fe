/*
 * A text label that draws its shown content, or a hint string when the content is empty, across
 * its whole box using its alignment, auto-return and auto-height settings. When endInit runs with
 * isSerialize false, it sizes the box once to the measured text. updateCache re-measures after
 * every property change except pXorY, sets the minimum dimensions and, with auto height on, sets
 * the height to the text height. With auto height on, getModifierFlags, needSerialize and
 * buildPropGroupList each drop the dimension the text controls: the height when horizontal and the
 * width when vertical.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFloat;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.PHorAlignment;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.content.PContentType;
import com.syrovia.editor.label.prop.content.PDataColumn;
import com.syrovia.editor.label.prop.content.PDegreeOffset;
import com.syrovia.editor.label.prop.font.PAutoHeight;
import com.syrovia.editor.label.prop.font.PAutoReturn;
import com.syrovia.editor.label.prop.font.PCharSpace;
import com.syrovia.editor.label.prop.font.PFontBold;
import com.syrovia.editor.label.prop.font.PFontHeight;
import com.syrovia.editor.label.prop.font.PFontItalic;
import com.syrovia.editor.label.prop.font.PFontName;
import com.syrovia.editor.label.prop.font.PFontStrikeout;
import com.syrovia.editor.label.prop.font.PFontUnderline;
import com.syrovia.editor.label.prop.font.PLineSpace;

/**
 * 文本控件
 **/
public class TextControl extends FontControl {
	/**
	 * Read once, when the class loads, from the configured string resource; getEmptyContent
	 * returns it.
	 */
	public static final String sEmptyHintContent = DzConfig.getString(R.string.DzLabelEditor_empty_text_hint);

	/**
	 * Redeclares orientation for this class from FontControl.pOrientation.
	 */
	public static final DzProperty pOrientation = new DzProperty(TextControl.class, 18, FontControl.pOrientation);

	@Override
	public String getEmptyContent() {
		return sEmptyHintContent;
	}

	//=================================================================================================================
	//==== TextControl Implemention
	@Override
	protected void drawContent(Canvas canvas, BaseControl.DrawParams drawParams) {
		super.drawContent(canvas, drawParams);

		// The text box is the full control area from (0, 0) to (width, height).
		drawText(canvas, drawParams, getShownContent(), new RectF(0, 0, drawParams.width, drawParams.height), getAutoReturn(),
				getAutoHeight(), getHorizontalAlignment(), getVerticalAlignment());
	}

	@Override
	public void endInit(boolean isSerialize) {
		super.endInit(isSerialize);

		if (!isSerialize && getEnvironmentManager() != null) {
			// 使用字体的高度计算文字的宽度，因此会有一些误差，这里需要加大一个字符的空间
			final String str = getShownContent() + "\u3000";

			Paint contentPaint = getContentPaint(false);
			final String[] logicalLines = breakLogicalLines(str);
			// Both limits are 0, the same value updateCache passes when wrapping or height
			// limiting is off.
			final PhysicalLinesInfo linesInfo = breakPhysicalLines(logicalLines, contentPaint, getFontHeightPrinter(), 0, 0);

			if (linesInfo != null && linesInfo.lines.size() > 0) {
				// The width never goes below 10. Text measuring 6 becomes 10 wide, while 25 stays
				// 25.
				setWidth(Math.max(getEnvironmentManager().Printer2MM(linesInfo.maxWidth), 10));
				setHeight(getEnvironmentManager().Printer2MM(linesInfo.totalHeight));
			}
		}
	}

	@Override
	protected void updateCache(DzProperty dirtyProperty) {
		super.updateCache(dirtyProperty);

		// A change to pXorY alone does not alter the text size, so measuring is skipped.
		if (dirtyProperty != pXorY) {
			final String str = getShownContent();
			Paint contentPaint = getContentPaint(false);
			setMinDimen(0, 0);
			Paint.FontMetrics fm = contentPaint.getFontMetrics();

			float w, h;
			// Both start at one line height (descent minus ascent). w keeps that value and becomes
			// the minimum width.
			w = h = getEnvironmentManager().Printer2MM(fm.descent - fm.ascent);
			final String[] logicalLines = breakLogicalLines(str);
			// With auto return, lines wrap at the current printer width. Without auto height, they
			// are limited to the current printer height.
			final PhysicalLinesInfo linesInfo = breakPhysicalLines(logicalLines, contentPaint, getFontHeightPrinter(),
					getAutoReturn() ? getWidthPrinter() : 0,
					getAutoHeight() ? 0 : getHeightPrinter());
			if (linesInfo != null && linesInfo.lines.size() > 0) {
				h = getEnvironmentManager().Printer2MM(linesInfo.totalHeight);
			}
			if (getAutoHeight()) {
				// The height is set only when it differs from the measured value beyond DzFloat's
				// tolerance argument of 3.
				if (!DzFloat.equals(getHeight(), h, 3)) {
					setHeight(h);
				}
				// With auto height there is no minimum height because the height follows the text.
				// Otherwise the measured text height becomes the minimum.
				setMinDimen(w, 0);
			} else {
				setMinDimen(w, h);
			}
		}
	}

	@Override
	protected int getModifierFlags(SelectionManager.SelectedType selectedType) {
		// With auto height, bit 4 is cleared from the base flags when horizontal and bit 2 when
		// vertical. For example, base flags 7 become 3 when horizontal and 5 when vertical.
		return !getAutoHeight() ? super.getModifierFlags(selectedType) :
				(isHorizontal() ? super.getModifierFlags(selectedType) & ~4 :
						super.getModifierFlags(selectedType) & ~2);
	}

	@Override
	protected boolean needSerialize(DzProperty prop) {
		// Height is skipped for horizontal text with auto height, and width for vertical text with
		// auto height. All other cases defer to the base class.
		if (prop == pHeight) {
			return isHorizontal() ? !getAutoHeight() : super.needSerialize(prop);
		} else if (prop == pWidth) {
			return !isHorizontal() ? !getAutoHeight() : super.needSerialize(prop);
		} else {
			return super.needSerialize(prop);
		}
	}

	//==================================================================================================
	//==== TextControl 构造和创建
	public TextControl(EnvironmentManager env) {
		super(env);
	}

	protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(TextControl.class, new DzSerializer.DzSerializeClass() {
		@Override
		public String getTagName() {
			// Both names in the semicolon-separated tag string map to this class's factory.
			return "Text;String";
		}

		@Override
		public Object createInstance(DzSerializer.DzEnvironment env) {
			return new TextControl((EnvironmentManager) env);
		}
	});

	@Override
	public DzFactory.ClassCreator getCreator() {
		return CREATOR;
	}

	//==================================================================================================
	//==== TextControl 属性界面生成
	protected void buildPropGroupList(PropGroupList propGroupList) {
		PropertyGroup group;

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_content);
		new PContentType(group);
		getPContent(group);
		// Degree adds the degree offset editor and Excel adds the data column editor. Other
		// content types add neither.
		switch (getContentType()) {
			case Degree:
				new PDegreeOffset(group);
				break;
			case Excel:
				new PDataColumn(group);
				break;
		}
		propGroupList.endGroup(group);

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_orientation);
		new POrientation(group);
		propGroupList.endGroup(group);

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
		buildPropGroupAdjust(propGroupList, group);
		new PX(group);
		new PY(group);
		// This mirrors needSerialize: with auto height, only the width editor appears for
		// horizontal text and only the height editor for vertical text.
		if (getAutoHeight()) {
			if (isHorizontal()) {
				new PWidth(group);
			} else {
				new PHeight(group);
			}
		} else {
			new PWidth(group);
			new PHeight(group);
		}
		propGroupList.endGroup(group);

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_text);
		new PCharSpace(group);
		new PLineSpace(group);
		new PAutoReturn(group);
		new PAutoHeight(group);
		propGroupList.endGroup(group);

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_font);
		new PFontName(group);
		new PFontHeight(group);
		new PHorAlignment(group);
		new PFontBold(group);
		new PFontItalic(group);
		new PFontUnderline(group);
		new PFontStrikeout(group);
		propGroupList.endGroup(group);

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);

		new PPrinting(group);

		propGroupList.endGroup(group);
	}
}

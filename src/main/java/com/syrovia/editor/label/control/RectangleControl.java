/*
 * Draws a plain rectangle, rounded rectangle, ellipse or circle inside the control's box, driven
 * by static DzProperty fields that give this class its own defaults (15 by 5 size, centred
 * alignment, 0.5 line width, 1.0 corner width, not filled). drawContent converts the line width
 * with the environment's MM2Printer, sets up the shared paint and then picks the shape from the
 * rectangle type. The same type also decides, in needSerialize and buildPropGroupList, whether the
 * corner width is saved and whether it gets an editor. CREATOR ties a semicolon-separated list of
 * tag names to a factory that builds a RectangleControl from the serializer's environment.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.rectangle.PCornerWidth;
import com.syrovia.editor.label.prop.rectangle.PFilled;
import com.syrovia.editor.label.prop.rectangle.PLineWidth;
import com.syrovia.editor.label.prop.rectangle.PRectangleType;

/**
 * 长方形控件
**/
public class RectangleControl extends BaseControl {
	//==================================================================================================
	//==== Property manager
	public static final DzProperty pWidth = new DzProperty(RectangleControl.class, BaseControl.pWidth, 15.0);
	public static final DzProperty pHeight = new DzProperty(RectangleControl.class, BaseControl.pHeight, 5.0);

	public static final DzProperty pHorAlignment = new DzProperty(RectangleControl.class, BaseControl.pHorAlignment, BaseControl.HorizontalAlignment.Center);
	public static final DzProperty pVerAlignment = new DzProperty(RectangleControl.class, BaseControl.pVerAlignment, BaseControl.VerticalAlignment.Center);

	/**
	 * Holds one of the four RectangleType values; getRectangleType reads it back through getEnum
	 * with the same values array.
	 */
	public static final DzProperty pRectangleType = new DzProperty(RectangleControl.class, "type;rectangleType", RectangleType.values(), RectangleType.Rectangle,
			4114);
	public static final DzProperty pLineWidth = new DzProperty(RectangleControl.class, "lineWidth", 0.5, 4098);
	public static final DzProperty pCornerWidth = new DzProperty(RectangleControl.class, "cornerWidth", 1.0, 2);
	public static final DzProperty pFilled = new DzProperty(RectangleControl.class, "filled", false, 2);

	//=================================================================================================================
	//==== RectangleType
	public enum RectangleType {
		Rectangle,
		RoundRectangle,
		Ellipse,
		Circle,
	}

	public RectangleType getRectangleType() {
		return getEnum(RectangleType.values(), pRectangleType);
	}

	/**
	 * Returns whatever setValue reports for the change.
	 */
	public boolean setRectangleType(RectangleType value) {
		return setValue(pRectangleType, value);
	}

	//=================================================================================================================
	//==== LineWidth
	public float getLineWidth() {
		return getFloat(pLineWidth);
	}

	public boolean setLineWidth(float value) {
		return setFloat(pLineWidth, value);
	}

	/**
	 * The double overload lets callers pass double values such as the 0.5 default without a cast.
	 */
	public boolean setLineWidth(double value) {
		return setFloat(pLineWidth, value);
	}

	//=================================================================================================================
	//==== CornerWidth
	public float getCornerWidth() {
		return getFloat(pCornerWidth);
	}

	public boolean setCornerWidth(float value) {
		return setFloat(pCornerWidth, value);
	}

	public boolean setCornerWidth(double value) {
		return setFloat(pCornerWidth, value);
	}

	//=================================================================================================================
	//==== Filled
	public boolean getFilled() {
		return getBoolean(pFilled);
	}

	public boolean setFilled(boolean value) {
		return setBoolean(pFilled, value);
	}

	//==================================================================================================
	//==== RectangleControl Implemention
	@Override
	protected void drawContent(Canvas canvas, DrawParams drawParams) {
		super.drawContent(canvas, drawParams);

		EnvironmentManager env = getEnvironmentManager();

		// The stored width goes through MM2Printer, so the stroke is in the same units as
		// drawParams.width and drawParams.height.
		float lineWidth = env.MM2Printer(getLineWidth());

		drawParams.paint.setStrokeWidth(lineWidth);
		// FILL_AND_STROKE paints the interior and the outline, so a filled shape keeps the same
		// outer edge as an outlined one.
		drawParams.paint.setStyle(getFilled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

		// Android centres a stroke on the shape's edge, so every shape is inset by half the stroke
		// to keep the outer edge inside the box. For example, a 4-unit stroke on a 100 by 40 box
		// draws the rectangle from (2, 2) to (98, 38).
		lineWidth /= 2;

		switch (getRectangleType()) {
			case Ellipse: {
				RectF rect = new RectF(lineWidth, lineWidth, drawParams.width - lineWidth, drawParams.height - lineWidth);
				canvas.drawOval(rect, drawParams.paint);
				break;
			}

			case Circle: {
				// The circle uses the shorter side and is centred. For a 100 by 40 box with a
				// 4-unit stroke the radius is min(50, 20) - 2 = 18, centred at (50, 20).
				float radius = Math.min(drawParams.width / 2f, drawParams.height / 2f) - lineWidth;
				canvas.drawCircle(drawParams.width / 2f, drawParams.height / 2f, radius, drawParams.paint);
				break;
			}

			case RoundRectangle: {
				// The corner width is converted like the line width. Using it for both radii makes
				// each corner a circular arc.
				float rx = env.MM2Printer(getCornerWidth());

				float ry = rx;

				RectF rect = new RectF(lineWidth, lineWidth, drawParams.width - lineWidth, drawParams.height - lineWidth);
				canvas.drawRoundRect(rect, rx, ry, drawParams.paint);
				break;
			}

			// Rectangle and any other value fall through to a square-cornered rectangle.
			case Rectangle:
			default: {
				canvas.drawRect(lineWidth, lineWidth, drawParams.width - lineWidth, drawParams.height - lineWidth, drawParams.paint);
				break;
			}
		}
	}

	@Override
	protected boolean needSerialize(DzProperty prop) {
		// The corner width is written only for round rectangles; for every other type it is left
		// out of the output.
		if (prop == pCornerWidth) {
			return getRectangleType() == RectangleType.RoundRectangle;
		}
		return super.needSerialize(prop);
	}

	//==================================================================================================
	//==== RectangleControl 构造和创建
	public RectangleControl(EnvironmentManager env) {
		super(env);
	}

	protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(RectangleControl.class, new DzSerializer.DzSerializeClass() {
		@Override
		public String getTagName() {
			return "Rectangle;Rect;Circle;Ellipse";
		}

		@Override
		public Object createInstance(DzSerializer.DzEnvironment env) {
			return new RectangleControl((EnvironmentManager) env);
		}
	});

	@Override
	public DzFactory.ClassCreator getCreator() {
		return CREATOR;
	}

	//==================================================================================================
	//==== RectangleControl 属性界面生成
	protected void buildPropGroupList(PropGroupList propGroupList) {
		PropertyGroup group;

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_rectangle);
		new PRectangleType(group);
		new PFilled(group);
		new PLineWidth(group);

		// Only RoundRectangle adds the corner width editor, matching needSerialize above.
		switch (getRectangleType()) {
			case RoundRectangle:
				new PCornerWidth(group);
				break;
		}

		propGroupList.endGroup(group);

		// Position group: buildPropGroupAdjust runs first, then X, Y, width and height.
		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
		buildPropGroupAdjust(propGroupList, group);
		new PX(group);
		new PY(group);
		new PWidth(group);
		new PHeight(group);
		propGroupList.endGroup(group);

		group = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);

		new PPrinting(group);

		propGroupList.endGroup(group);
	}
}

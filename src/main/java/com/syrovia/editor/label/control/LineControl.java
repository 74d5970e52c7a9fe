/*
 * Draws a label line as a filled rectangle, either solid or as alternating foreground and
 * background dashes. On load, serializeProperties turns the stored x1, y1, x2 and y2 endpoints
 * into X, Y, width and height. On save, serializeBody writes them back as endpoints, and
 * needSerialize keeps those four properties out of the generic output. The property panel is built
 * from the current line type.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syrovia.common.DzFloat;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzFactory;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.base.PHeight;
import com.syrovia.editor.label.prop.base.POrientation;
import com.syrovia.editor.label.prop.base.PPrinting;
import com.syrovia.editor.label.prop.base.PWidth;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.base.PY;
import com.syrovia.editor.label.prop.line.PDashGap;
import com.syrovia.editor.label.prop.line.PLineType;
import com.syrovia.editor.label.utils.EditorLength;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class LineControl extends BaseControl {
	public LineControl(EnvironmentManager env) {
		super(env);
	}

	/** The width of the LineControl. */
    public static final DzProperty pWidth = new DzProperty(LineControl.class, BaseControl.pWidth, 10.0);
	/** The height (thickness) of the LineControl. */
    public static final DzProperty pHeight = new DzProperty(LineControl.class, BaseControl.pHeight, 0.5);
	/** The type of the LineControl fill mode. */
	public static final DzProperty pLineType = new DzProperty(LineControl.class, "type;lineType", LineType.values(), LineType.Solid, 4114);
	/** The gap of the LineControl dash line type. */
	public static final DzProperty pDashGap = new DzProperty(LineControl.class, "dashGap", 1.0, 2);

	public LineType getLineType() {
		return getEnum(LineType.values(), pLineType);
	}
	public boolean setLineType(LineType value) {
		return setValue(pLineType, value);
	}

	public float getDashGap() {
		return getFloat(pDashGap);
	}
	public boolean setDashGap(float value) {
		return setFloat(pDashGap, value);
	}
	public boolean setDashGap(double value) {
		return setFloat(pDashGap, value);
	}

	@Override
	protected void drawContent(Canvas canvas, DrawParams params) {
		super.drawContent(canvas, params);
		params.paint.setStyle(Paint.Style.FILL);
		// Falls back to one solid rectangle when the type is not Dash or the gap is under 0.01.
		// The loop below steps x by the gap, so a zero gap would never advance.
		if (getLineType() != LineType.Dash || getDashGap() < 0.01f) {
			canvas.drawRect(0, 0, params.width, params.height, params.paint);
		} else {
			EnvironmentManager env = getEnvironmentManager();
			// MM2Printer converts the stored gap before it is used as the step along params.width.
			float dashGap = env.MM2Printer(getDashGap());
			boolean lastDraw = true;
			// Segments alternate, starting with a drawn one. With width 10 and gap 3, the loop
			// paints [0,3) foreground, [3,6) background, [6,9) foreground and [9,10) background,
			// with Math.min clipping the last segment. When printing, black and white replace the
			// environment colours.
			for (float x = 0; x < params.width; x += dashGap) {
				params.paint.setColor(lastDraw ?
						(params.isPrint ? Color.BLACK : env.ForegroundColor) :
							(params.isPrint ? Color.WHITE : env.BackgroundColor));
				canvas.drawRect(x, 0, Math.min(x + dashGap, params.width), params.height, params.paint);
				lastDraw = !lastDraw;
			}
		}
	}

	@Override
	public void serializeProperties(Iterable<DzTagObject> properties) throws XmlPullParserException {
		// The base pass runs first, and the endpoint values are then taken from the leftover dummy
		// strings. The 0 passed to DzFloat.parse is the fallback for each one.
		super.serializeProperties(properties);

		// 读取多余的属性
		float x1 = DzFloat.parse(popDummyString("x1"), 0);
		float y1 = DzFloat.parse(popDummyString("y1"), 0);
		float x2 = DzFloat.parse(popDummyString("x2"), 0);
		float y2 = DzFloat.parse(popDummyString("y2"), 0);

		//转换为长方形
		setFloat(pX, x1);
		setFloat(pY, y1);
		// Width and height are plain differences with no reordering. x1=2, y1=5, x2=12, y2=5.5
		// gives X 2, Y 5, width 10 and height 0.5, while an x2 below x1 gives a negative width.
		setFloat(pWidth, x2 - x1);
		setFloat(pHeight, y2 - y1);
	}

	/**
	 * Writes the endpoints ahead of the base body, with x2 = X + width and y2 = Y + height. This
	 * is the inverse of serializeProperties, so a line keeps its endpoints across a load and save.
	 */
	@Override
	public void serializeBody(XmlSerializer serializer, String indent, Iterable<DzProperty> properties) throws IOException {
		//把长方形重新转变为直线存储
		DzSerializer.serializeText(serializer, "x1", EditorLength.toString(getX()), indent);
		DzSerializer.serializeText(serializer, "y1", EditorLength.toString(getY()), indent);
		DzSerializer.serializeText(serializer, "x2", EditorLength.toString(getX() + getFloat(pWidth)), indent);
		DzSerializer.serializeText(serializer, "y2", EditorLength.toString(getY() + getFloat(pHeight)), indent);
		super.serializeBody(serializer, indent, properties);
	}

	/**
	 * Leaves out the four geometry properties because serializeBody already writes them as
	 * endpoints; without this they would be written twice.
	 */
	@Override
	protected boolean needSerialize(DzProperty property) {
		if (property==pX||property==pY||property==pWidth||property==pHeight)
			return false;
		return super.needSerialize(property);
	}

	public static enum LineType { Solid, Dash; }

	/**
	 * Maps the XML tag Line to new LineControl instances. createInstance casts the environment, so
	 * it must be an EnvironmentManager.
	 */
	protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(LineControl.class, new DzSerializer.DzSerializeClass() {
		@Override
		public String getTagName() {
			return "Line";
		}

		@Override
		public Object createInstance(DzSerializer.DzEnvironment environment) {
			return new LineControl((EnvironmentManager) environment);
		}
	});

	@Override
	public DzFactory.ClassCreator getCreator() {
		return CREATOR;
	}

	@Override
	protected void buildPropGroupList(PropGroupList propGroupList) {
		PropertyGroup propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_line);
		new PLineType(propGroup);
		// Only Dash adds PDashGap, so the list must be rebuilt after the line type changes for the
		// gap field to appear or disappear.
		switch (getLineType()) {
		case Dash:
			new PDashGap(propGroup);
			break;
		default:
			break;
		}
		propGroupList.endGroup(propGroup);

		propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_orientation);
		new POrientation(propGroup);
		propGroupList.endGroup(propGroup);

		propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_position);
		buildPropGroupAdjust(propGroupList, propGroup);
		new PX(propGroup);
		new PY(propGroup);
		new PWidth(propGroup);
		new PHeight(propGroup);
		propGroupList.endGroup(propGroup);

		propGroup = propGroupList.beginGroup(R.string.DzLabelEditor_propHeaderHint_others);
		new PPrinting(propGroup);
		propGroupList.endGroup(propGroup);
	}

}

/*
 * Holds the unit environment of a label: printer DPI, screen density and zoom rate, plus links to
 * the root container, global manager and editor manager. Each setter stores its field, recomputes
 * the cached dp-to-millimetre rate, then records the value through the DzProperty mechanism, so
 * conversions always see the new value. The conversion families map between printer pixels,
 * millimetres, dp and display units; scalar overloads share one formula and the Point and Rect
 * overloads apply it to each coordinate.
 */
package com.syrovia.editor.label.manager;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syrovia.editor.DzObject;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzSerializer;

public class EnvironmentManager extends DzObject implements DzSerializer.DzEnvironment, Manager {
	/**
	 * The defaults of 203.2 DPI, density 3.0 and zoom 1.0 also seed the fields below through
	 * getFloat(null).
	 */
	public static final DzProperty pPrinterDPI = new DzProperty(EnvironmentManager.class, "PrinterDPI", 203.2F, 1);
	public static final DzProperty pDensity = new DzProperty(EnvironmentManager.class, "Density", 3.0, 1);
	public static final DzProperty pZoomRate = new DzProperty(EnvironmentManager.class, "ZoomRate", 1.0, 1);
	/**
	 * Shared None-mode selection manager given to every non-editable environment, so read-only
	 * views share one instance that refuses all selections.
	 */
	protected static final SelectionManager sSelectionManager = new SelectionManager(SelectionManager.SelectionMode.None);

	protected final SelectionManager mSelectionManager;
	protected RootContainer mRootContainer;
	protected GlobalManager mGlobalManager;
	protected EditorManager mEditorManager;

	public int AdditionalSteps = 0;
	public boolean EmbedContent = false;
	/**
	 * ARGB colours: opaque black foreground, opaque white background.
	 */
	public int ForegroundColor = 0xFF000000;
	public int BackgroundColor = 0xFFFFFFFF;

	protected float mPrinterDPI = pPrinterDPI.getFloat(null);
	protected float mDensity = pDensity.getFloat(null);
	protected float mZoomRate = pZoomRate.getFloat(null);
	/**
	 * Derived only by updateUnitCache; it goes stale if DPI, density or zoom change without that
	 * call.
	 */
	protected float mDp2MMRate;

	public EnvironmentManager(boolean editable) {
		// Editable environments get their own single-select manager; read-only ones reuse the
		// shared instance.
		mSelectionManager = editable ? new SelectionManager(SelectionManager.SelectionMode.Single) : sSelectionManager;
		// Needed here because mDp2MMRate has no initializer and would stay 0, making every Dp2MM
		// result 0.
		updateUnitCache();
	}

	public RootContainer getRootContainer() {
		return mRootContainer;
	}

	public void setRootContainer(RootContainer rootControl) {
		mRootContainer = rootControl;
	}

	public SelectionManager getSelectionManager() {
		return mSelectionManager;
	}

	public GlobalManager getGlobalManager() {
		return mGlobalManager;
	}

	public void setGlobalManager(GlobalManager globalManager) {
		mGlobalManager = globalManager;
	}

	public EditorManager getEditorManager() {
		return mEditorManager;
	}

	public void setEditorManager(EditorManager editorManager) {
		mEditorManager = editorManager;
	}

	public float getPrinterDPI() {
		return mPrinterDPI;
	}

	public boolean setPrinterDPI(float dpi) {
		mPrinterDPI = dpi;
		// The field and cache are updated before setFloat, so conversions use the new DPI even
		// when setFloat returns false.
		updateUnitCache();
		return setFloat(pPrinterDPI, dpi);
	}

	public boolean setPrinterDPI(double dpi) {
		return setPrinterDPI((float) dpi);
	}

	public float getDensity() {
		return mDensity;
	}

	public boolean setDensity(float density) {
		mDensity = density;
		updateUnitCache();
		return setFloat(pDensity, density);
	}

	public boolean setDensity(double density) {
		return setDensity((float) density);
	}

	public float getZoomRate() {
		return mZoomRate;
	}

	public boolean setZoomRate(float zoomRate) {
		mZoomRate = zoomRate;
		updateUnitCache();
		return setFloat(pZoomRate, zoomRate);
	}

	public boolean setZoomRate(double zoomRate) {
		return setZoomRate((float) zoomRate);
	}

	/**
	 * At 203.2 DPI, 8 printer pixels are 8 * 25.4 / 203.2 = 1 mm; a DPI of 0 yields Infinity or
	 * NaN, as the division is floating point.
	 */
	public float Printer2MM(double v) {
		// 1 MM = { 1 / 25.4 } Inches
		// 1 Inches = mPrinterDPI Printer Pixels
		// 1 MM = { mPrinterDPI / 25.4 } Printer Pixels
		// v Printer Pixels = { v * 25.4 / mPrinterDPI } MM
		return (float) (v * 25.4 / mPrinterDPI);
	}

	public float Printer2MM(float v) {
		return Printer2MM((double) v);
	}

	public float Printer2MM(int v) {
		return Printer2MM((double) v);
	}

	public PointF Printer2MM(Point p) {
		return new PointF(Printer2MM(p.x), Printer2MM(p.y));
	}

	public PointF Printer2MM(PointF p) {
		return new PointF(Printer2MM(p.x), Printer2MM(p.y));
	}

	public RectF Printer2MM(Rect r) {
		return new RectF(Printer2MM(r.left), Printer2MM(r.top), Printer2MM(r.right), Printer2MM(r.bottom));
	}

	public RectF Printer2MM(RectF r) {
		return new RectF(Printer2MM(r.left), Printer2MM(r.top), Printer2MM(r.right), Printer2MM(r.bottom));
	}

	/**
	 * At 203.2 DPI, 1 mm is 203.2 / 25.4 = 8 printer pixels.
	 */
	public float MM2Printer(double v) {
		// 1 MM = { 1 / 25.4 } Inches
		// 1 Inches = mPrinterDPI Printer Pixels
		// 1 MM = { mPrinterDPI / 25.4 } Printer Pixels
		// v MM = { v * mPrinterDPI / 25.4 } Printer Pixels
		return (float) (v * mPrinterDPI / 25.4);
	}

	/**
	 * Same formula as the double overload, computed inline instead of delegating.
	 */
	public float MM2Printer(float v) {
		return (float) (mPrinterDPI * v / 25.4);
	}

	public float MM2Printer(int v) {
		return (float) (v * mPrinterDPI / 25.4);
	}

	public PointF MM2Printer(Point p) {
		return new PointF(MM2Printer(p.x), MM2Printer(p.y));
	}

	public PointF MM2Printer(PointF p) {
		return new PointF(MM2Printer(p.x), MM2Printer(p.y));
	}

	public RectF MM2Printer(Rect r) {
		return new RectF(MM2Printer(r.left), MM2Printer(r.top), MM2Printer(r.right), MM2Printer(r.bottom));
	}

	public RectF MM2Printer(RectF r) {
		return new RectF(MM2Printer(r.left), MM2Printer(r.top), MM2Printer(r.right), MM2Printer(r.bottom));
	}

	/**
	 * Scales by the cached rate; with the defaults that is 3 * 25.4 / 203.2 / 1 = 0.375 mm per dp.
	 */
	public float Dp2MM(double v) {
		return (float) (v * mDp2MMRate);
	}

	public float Dp2MM(float v) {
		return (float) (v * mDp2MMRate);
	}

	public float Dp2MM(int v) {
		return (float) (v * mDp2MMRate);
	}

	public PointF Dp2MM(Point p) {
		return new PointF(Dp2MM(p.x), Dp2MM(p.y));
	}

	public PointF Dp2MM(PointF p) {
		return new PointF(Dp2MM(p.x), Dp2MM(p.y));
	}

	public RectF Dp2MM(Rect r) {
		return new RectF(Dp2MM(r.left), Dp2MM(r.top), Dp2MM(r.right), Dp2MM(r.bottom));
	}

	public RectF Dp2MM(RectF r) {
		return new RectF(Dp2MM(r.left), Dp2MM(r.top), Dp2MM(r.right), Dp2MM(r.bottom));
	}

	/**
	 * Density times dp divided by zoom: with density 3 and zoom 2, 10 dp gives 15.
	 */
	public float Dp2Display(double v) {
		return (float) (mDensity * v / mZoomRate);
	}

	public float Dp2Display(float v) {
		return mDensity * v / mZoomRate;
	}

	public float Dp2Display(int v) {
		return v * mDensity / mZoomRate;
	}

	public PointF Dp2Display(Point p) {
		return new PointF(Dp2Display(p.x), Dp2Display(p.y));
	}

	public PointF Dp2Display(PointF p) {
		return new PointF(Dp2Display(p.x), Dp2Display(p.y));
	}

	public RectF Dp2Display(Rect r) {
		return new RectF(Dp2Display(r.left), Dp2Display(r.top), Dp2Display(r.right), Dp2Display(r.bottom));
	}

	public RectF Dp2Display(RectF r) {
		return new RectF(Dp2Display(r.left), Dp2Display(r.top), Dp2Display(r.right), Dp2Display(r.bottom));
	}

	/**
	 * Removes zoom first, treating display units as zoomed printer pixels: at zoom 2 and 203.2
	 * DPI, 16 display units become 8 printer pixels, which is 1 mm.
	 */
	public float Display2MM(double v) {
		return Printer2MM(v / mZoomRate);
	}

	public float Display2MM(float v) {
		return Printer2MM(v / mZoomRate);
	}

	/**
	 * An int divided by the float zoom is a float division, so fractions are kept.
	 */
	public float Display2MM(int v) {
		return Printer2MM(v / mZoomRate);
	}

	public PointF Display2MM(Point p) {
		return new PointF(Display2MM(p.x), Display2MM(p.y));
	}

	public PointF Display2MM(PointF p) {
		return new PointF(Display2MM(p.x), Display2MM(p.y));
	}

	public RectF Display2MM(Rect r) {
		return new RectF(Display2MM(r.left), Display2MM(r.top), Display2MM(r.right), Display2MM(r.bottom));
	}

	public RectF Display2MM(RectF r) {
		return new RectF(Display2MM(r.left), Display2MM(r.top), Display2MM(r.right), Display2MM(r.bottom));
	}

	/**
	 * Inverse of Display2MM: 1 mm at 203.2 DPI and zoom 2 is 8 * 2 = 16 display units.
	 */
	public float MM2Display(double v) {
		return MM2Printer(v) * mZoomRate;
	}

	public float MM2Display(float v) {
		return MM2Printer(v) * mZoomRate;
	}

	public float MM2Display(int v) {
		return MM2Printer(v) * mZoomRate;
	}

	public PointF MM2Display(Point p) {
		return new PointF(MM2Display(p.x), MM2Display(p.y));
	}

	public PointF MM2Display(PointF p) {
		return new PointF(MM2Display(p.x), MM2Display(p.y));
	}

	public RectF MM2Display(Rect r) {
		return new RectF(MM2Display(r.left), MM2Display(r.top), MM2Display(r.right), MM2Display(r.bottom));
	}

	public RectF MM2Display(RectF r) {
		return new RectF(MM2Display(r.left), MM2Display(r.top), MM2Display(r.right), MM2Display(r.bottom));
	}

	/**
	 * Folds density, DPI and zoom into one factor, millimetres per dp = density * 25.4 / DPI /
	 * zoom; every setter calls this.
	 */
	protected void updateUnitCache() {
		mDp2MMRate = (float) (mDensity * 25.4 / mPrinterDPI / mZoomRate);
	}
}

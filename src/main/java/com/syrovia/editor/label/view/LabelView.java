/*
 * Hosts a label document in an Android view and draws it at a zoom rate and pixel offset.
 * Depending on the edit mode, it ignores touches, reports a hit test of each touch-down to a
 * listener, or runs a gesture detector that selects, moves and resizes controls. loadFile builds a
 * LabelControl with a fresh EnvironmentManager, moves this view's observers from the old label to
 * the new one, then fits the label to the view and rechecks date/time refreshing.
 * onSizeChanged(int, int) derives the zoom (in fit mode) and mLabelPosX/mLabelPosY, while touches
 * go the other way through physical2Logical and Display2MM before hit testing. Property and
 * collection notifications coalesce relayouts and date/time checks into single delayed runnables
 * through mRunnableFlags.
 */
package com.syrovia.editor.label.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzToast;
import com.syrovia.editor.DzCollection;
import com.syrovia.editor.DzObject;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.gesture.DzGestureDetector;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EditorManager;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.manager.global.IContentManager;
import com.syrovia.editor.label.utils.DateTimeChanged;

import java.util.Date;

/**
 * Registers itself as a property observer on the current label and on its environment manager;
 * loadFile moves these registrations whenever the label is replaced.
 */
public class LabelView extends View implements DzObserver.DzPropertyCollectionObserver {

    /**
     * Callbacks for the hosting code. In onNewLabel, a null newLabel means the listener is being
     * detached from oldLabel, and a null oldLabel means it is being attached to newLabel.
     */
    public static interface OnEventListener {
        public void onNewLabel(LabelView labelView, LabelControl oldLabel, LabelControl newLabel);

        /**
         * Called only in Trigger mode on ACTION_DOWN, with the raw hittest result for the touch
         * point. This class checks hittest results for null elsewhere, so handlers should too.
         */
        public void onTrigger(LabelView labelView, BaseControl.HitTestResult ptHit);
    }

    /**
     * The constructor picks a mode by ordinal from the first styled attribute, so the declaration
     * order here is part of the XML contract.
     */
    public static enum LabelEditMode {
        None, // 此 View 用于显示
        Trigger, // 此 View 用于捕获触点事件，然后回调给外层逻辑
        Full, // 此 View 用于编辑条签
    }

    /**
     * Floors, in dp, for the box the label is fitted into; onSizeChanged(int, int) converts them
     * to pixels with the screen density.
     */
    protected static final float sMinWidthDp = 20.0f;
    protected static final float sMinHeightDp = 20.0f;

    /**
     * zoomIn and zoomOut clamp their results to these limits; setZoomRate and the fit-to-view pass
     * apply no clamp of their own here.
     */
    protected static final float sMinZoomRate = 0.1f; // 10%
    protected static final float sMaxZoomRate = 10.0f;

    protected OnEventListener mEventListener = null;

    protected DateTimeChanged mDateTimeProvider;

    /**
     * Fixed at construction from the styled attribute. It decides whether the gesture detector and
     * selection observer exist and how onTouchEvent routes events.
     */
    public final LabelEditMode EditMode;

    /**
     * Bits in mRunnableFlags marking that a delayed date/time check or relayout is already posted,
     * so repeated notifications post only one runnable.
     */
    protected static final int RUNFLAG_RESETDATETIME = 0x01;
    protected static final int RUNFLAG_SIZECHANGED = 0x02;

    protected int mRunnableFlags = 0;

    /**
     * True while the view is in fit-to-view mode. It starts true so the first layout fits the
     * label, is cleared by a successful setZoomRate and is set again by fitToView.
     */
    protected boolean mReqFitToView = true;

    /**
     * Per-axis result of the last layout: bit 0x01 means the label is centred horizontally, 0x02
     * vertically. An axis without its bit keeps its offset and is only shifted to hold the anchor
     * point in place.
     */
    protected int mActFitToView = 0x03;

    /**
     * Pixel offset of the label's origin inside the view, including the left/top layout margins;
     * drawing translates by it and physical2Logical subtracts it.
     */
    protected int mLabelPosX = 0;
    protected int mLabelPosY = 0;

    protected DzGestureDetector mGestureDetector;
    protected LabelControl mLabelControl;
    protected GlobalManager mGlobalManager;
    protected EditorManager mEditorManager;

    /**
     * Created only in Full mode; it just redraws so selection marks follow selection changes.
     */
    protected DzObserver.DzCollectionObserver mSelectionChanged = null;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        // An attribute value outside the enum's ordinal range throws here, since it indexes
        // values() directly.
        EditMode = LabelEditMode.values()[a.getInteger(0, 0)];
        a.recycle();

        // 使用软件渲染
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Only the editing mode gets gestures and selection redraws. None and Trigger views leave
        // both fields null, and onTouchEvent reaches the detector only in Full mode.
        if (EditMode == LabelEditMode.Full) {
            mGestureDetector = new DzGestureDetector(context, false) {

                // Per-gesture state: the control hit on touch-down, whether it was already the
                // first selected item before this touch, and whether a lock hint was shown during
                // this gesture.
                BaseControl.HitTestResult mHitTestResult = null;
                boolean mDownOnFirst = false;
                boolean mHintShown = false;

                // Maps the touch to label millimetres (subtract the view offset, then Display2MM)
                // and hit-tests. A hit on a child records its prior first-selected state before
                // selecting it. A miss, or a hit on the label itself, clears the selection and
                // forgets the hit, which turns off scroll handling for the rest of this gesture.
                @Override
                public void onDown(MotionEvent e) {
                    super.onDown(e);

                    mDownOnFirst = false;
                    mHintShown = false;
                    PointF ptMM = physical2Logical(e.getX(), e.getY());
                    ptMM = getEnvironmentManager().Display2MM(ptMM);
                    mHitTestResult = getLabelControl().hittest(ptMM);
                    if (mHitTestResult != null && mHitTestResult.Control != null && mHitTestResult.Control != getLabelControl()) {
                        mDownOnFirst = (mHitTestResult.Control.getSelectedType() == SelectionManager.SelectedType.First);
                        getSelectionManager().selectItem(mHitTestResult.Control);
                        playSoundEffect(SoundEffectConstants.CLICK);
                    } else {
                        getSelectionManager().unselectAll();
                        mHitTestResult = null;
                    }
                }

                @Override
                public void onFinished(MotionEvent e) {
                    super.onFinished(e);

                    mHitTestResult = null;
                }

                // A tap removes the control from the selection only when it was already the first
                // selected item at touch-down and multiple selection is on. So the first tap on a
                // control selects it and a later tap toggles it off.
                @Override
                public void onSingleTap(MotionEvent e, boolean confirmed) {
                    super.onSingleTap(e, confirmed);

                    if (mHitTestResult == null || !mDownOnFirst) {
                        return;
                    }

                    if (getSelectionManager().getSelectionMode() != SelectionManager.SelectionMode.Multiple) {
                        return;
                    }

                    getSelectionManager().unselectItem(mHitTestResult.Control);
                }

                // Acts on the whole current selection, not on this gesture's hit result.
                @Override
                public void onDoubleTap(MotionEvent e) {
                    super.onDoubleTap(e);

                    IContentManager.Helper.inputContent(getSelectedItems());
                }

                // Scroll distances are converted from display units to millimetres and subtracted,
                // so every unlocked selected control moves by the same amount, or changes its
                // width or height when the touch-down hit a resize handle. For example, if
                // distanceX converts to 2 mm, a control at x 10 goes to x 8. A lock on the label
                // blocks everything. Each lock hint appears at most once per gesture because
                // onDown resets mHintShown.
                @Override
                public void onScroll(MotionEvent e, float distanceX, float distanceY) {
                    super.onScroll(e, distanceX, distanceY);

                    if (mHitTestResult == null)
                        return;

                    if (!getLabelControl().getLockMovement()) {
                        distanceX = getEnvironmentManager().Display2MM(distanceX);
                        distanceY = getEnvironmentManager().Display2MM(distanceY);
                        boolean hasUnlockObject = false;
                        for (Object obj : getSelectedItems()) {
                            if (obj instanceof BaseControl) {
                                BaseControl bc = (BaseControl) obj;
                                if (!bc.getLockMovement()) {
                                    hasUnlockObject = true;
                                    switch (mHitTestResult.Position) {
                                        case ResizeHorizontal: // 水平方向改变尺寸
                                            bc.setFloat(BaseControl.pWidth, bc.getWidthReal() - distanceX);
                                            break;
                                        case ResizeVertical: // 垂直方向改变尺寸
                                            bc.setFloat(BaseControl.pHeight, bc.getHeightReal() - distanceY);
                                            break;
                                        default: // 移动
                                            bc.setX(bc.getX() - distanceX);
                                            bc.setY(bc.getY() - distanceY);
                                            break;
                                    }
                                }
                            }
                        }

                        // The object-lock hint appears only when no selected BaseControl was
                        // unlocked, including when the selection holds no BaseControl at all.
                        if (!hasUnlockObject && !mHintShown) {
                            mHintShown = true;
                            DzToast.show(R.string.DzLabelEditor_lockMovement_is_locked_object);
                        }

                    } else if (!mHintShown) {
                        mHintShown = true;
                        DzToast.show(R.string.DzLabelEditor_lockMovement_is_locked);
                    }
                }

                @Override
                public void onScrollEnd(MotionEvent e, float distanceX, float distanceY) {
                    super.onScrollEnd(e, distanceX, distanceY);
                }

                @Override
                public void onZoom(MotionEvent e1, float oldSpan, float newSpan) {
                    super.onZoom(e1, oldSpan, newSpan);
                }

                @Override
                public void onZoomEnd(MotionEvent e1, float oldSpan, float newSpan) {
                    super.onZoomEnd(e1, oldSpan, newSpan);
                }
            };

            mSelectionChanged = new DzObserver.DzCollectionObserver() {

                @Override
                public void onCollectionChanged(DzProvider.DzCollectionChangedInfo info) {
                    invalidate();
                }
            };
        }

        // Loads a blank label. The getters below dereference mLabelControl without a null check,
        // so they rely on this load having succeeded.
        loadFile((String) null);
    }

    /**
     * Tells the previous listener to detach from the current label, then attaches the new one.
     * loadFile passes the existing listener back in, so that listener receives a detach call and
     * then an attach call, both naming the label just loaded.
     */
    public void setEventListener(OnEventListener listener) {
        if (mEventListener != null) {
            mEventListener.onNewLabel(this, getLabelControl(), null);
        }

        mEventListener = listener;

        if (mEventListener != null) {
            listener.onNewLabel(this, null, getLabelControl());
        }
    }

    public boolean newFile(DzObject properties) {
        return loadFile(properties);
    }

    public boolean loadFile(String fileName) {
        return loadFile((Object) fileName);
    }

    /**
     * A null argument or a DzObject creates a new label, a String loads one, and any other type
     * fails the String cast. Each call builds its own EnvironmentManager, with editing enabled
     * only in Full mode, seeded with the current managers and screen density. If creation fails,
     * the current label, observers and layout are left untouched and false is returned.
     */
    protected boolean loadFile(Object fileNameOrProperties) {
        LabelControl lc = null;
        EnvironmentManager em = (EditMode == LabelEditMode.Full) ? new EnvironmentManager(true) : new EnvironmentManager(false);
        em.setGlobalManager(mGlobalManager);
        em.setEditorManager(mEditorManager);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        em.setDensity(metric.density); // <= 放在 em.setZoomRate() 的前面
        if (fileNameOrProperties == null || fileNameOrProperties instanceof DzObject) {
            lc = LabelControl.newLabel((DzObject) fileNameOrProperties, em);
        } else {
            lc = LabelControl.load((String) fileNameOrProperties, em);
        }

        if (lc == null)
            return false;

        // The new label is installed before the observers move. Then fitToView drops any manual
        // zoom, and the date/time provider is rechecked against the new content.
        LabelControl oldLc = mLabelControl;
        mLabelControl = lc;
        if (oldLc != null) {
            oldLc.unregisterPropertyChanged(this);
            oldLc.getEnvironmentManager().unregisterPropertyChanged(this);
            oldLc.getSelectionManager().unregisterCollectionChanged(mSelectionChanged);
        }

        lc.registerPropertyChanged(this);
        lc.getEnvironmentManager().registerPropertyChanged(this);
        if (mSelectionChanged != null)
            lc.getSelectionManager().registerCollectionChanged(mSelectionChanged);

        fitToView();
        prepareDateTimeProvider(false);

        setEventListener(mEventListener);

        return true;
    }

    public boolean saveFile() {
        return getLabelControl().save();
    }

    public boolean saveAsFile(String newFileName) {
        return getLabelControl().save(newFileName);
    }

    public final String getFileName() {
        return getLabelControl().getFileName();
    }

    public final String getLabelName() {
        return getLabelControl().getLabelName();
    }

    public final DzCollection getSelectedItems() {
        return getSelectionManager().getSelectedItems();
    }

    public final LabelControl getLabelControl() {
        return mLabelControl;
    }

    public final EnvironmentManager getEnvironmentManager() {
        return getLabelControl().getEnvironmentManager();
    }

    public final SelectionManager getSelectionManager() {
        return getEnvironmentManager().getSelectionManager();
    }

    public final GlobalManager getGlobalManager() {
        return mGlobalManager;
    }

    /**
     * Stored for labels created later by loadFile, and also pushed into the current label's
     * environment manager when a label exists.
     */
    public final void setGlobalManager(GlobalManager globalManager) {
        mGlobalManager = globalManager;
        if (mLabelControl != null)
            getEnvironmentManager().setGlobalManager(globalManager);
    }

    public final EditorManager getEditorManager() {
        return mEditorManager;
    }

    public final void setEditorManager(EditorManager editorManager) {
        mEditorManager = editorManager;
        if (mLabelControl != null)
            getEnvironmentManager().setEditorManager(editorManager);
    }

    /**
     * Steps to the next grid value for the current band: 0.1 below 1, 0.2 below 2, 0.5 below 5,
     * then 1. The extra 0.005 absorbs float error before getFixedZoomRate truncates. Examples: 0.3
     * + 0.105 = 0.405 becomes 0.4; 1.0 + 0.205 = 1.205 truncates on the 0.2 grid to 1.2; 5.0 +
     * 1.005 gives 6.0.
     */
    public boolean zoomIn() {
        if (!canZoomIn())
            return false;
        double nZoomRate = getZoomRate();

        if (nZoomRate < 1) // 0.1 ~ 1.0
            nZoomRate = getFixedZoomRate(nZoomRate + 0.105, 1);
        else if (nZoomRate < 2) // 1.0 ~ 2.0
            nZoomRate = getFixedZoomRate(nZoomRate + 0.205, 2);
        else if (nZoomRate < 5) // 2.0 ~ 5.0
            nZoomRate = getFixedZoomRate(nZoomRate + 0.505, 5);
        else
            // >= 5.0
            nZoomRate = getFixedZoomRate(nZoomRate + 1.005, 10);

        if (nZoomRate > sMaxZoomRate)
            nZoomRate = sMaxZoomRate;
        return setZoomRate(nZoomRate);
    }

    /**
     * A rate within 0.001 of the maximum counts as already there, so a float just under 10 does
     * not allow a no-op zoom step.
     */
    public boolean canZoomIn() {
        return (getEnvironmentManager().getZoomRate() + 0.001 <= sMaxZoomRate);
    }

    /**
     * Subtracts only 0.005 and lets truncation onto the band's grid make the step. A rate on the
     * grid drops one step, and an off-grid rate snaps down to the grid line below. Example: 1.4 -
     * 0.005 = 1.395; on the 0.2 grid, 6.975 truncates to 6, giving 1.2, and 1.3 also gives 1.2.
     */
    public boolean zoomOut() {
        if (!canZoomOut())
            return false;
        double nZoomRate = getZoomRate();
        if (nZoomRate >= 5) // 5.0 ~
            nZoomRate = getFixedZoomRate(nZoomRate - 0.005, 10);
        else if (nZoomRate >= 2) // 2.0 ~ 5.0
            nZoomRate = getFixedZoomRate(nZoomRate - 0.005, 5);
        else if (nZoomRate >= 1) // 1.0 ~ 2.0
            nZoomRate = getFixedZoomRate(nZoomRate - 0.005, 2);
        else
            // 0.1 ~ 1.0
            nZoomRate = getFixedZoomRate(nZoomRate - 0.005, 1);

        if (nZoomRate < sMinZoomRate)
            nZoomRate = sMinZoomRate;
        return setZoomRate(nZoomRate);
    }

    /**
     * Mirrors canZoomIn: a rate within 0.001 of the minimum counts as already at it.
     */
    public boolean canZoomOut() {
        return (getEnvironmentManager().getZoomRate() >= sMinZoomRate + 0.001);
    }

    public float getZoomRate() {
        return getEnvironmentManager().getZoomRate();
    }

    public boolean setZoomRate(float zoomRate) {
        return setZoomRate((double) zoomRate);
    }

    /**
     * Only a change accepted by the environment manager leaves fit mode and relays out; an
     * unchanged or rejected rate keeps the current mode and position.
     */
    public boolean setZoomRate(double zoomRate) {
        boolean changed = false;
        if (getEnvironmentManager().setZoomRate(zoomRate)) {
            mReqFitToView = false;
            onSizeChanged();
            changed = true;
        }
        return changed;
    }

    public void fitToView() {
        mReqFitToView = true;
        onSizeChanged();
    }

    /**
     * Floors rate onto a grid of 1/(10/scale): scale 1 gives steps of 0.1, 2 gives 0.2, 5 gives
     * 0.5 and 10 gives 1. The callers pass only these values, which divide 10 exactly. Example:
     * rate 2.505 with scale 5 becomes 2.505 * 2 = 5.01, truncated to 5, then divided by 2 to give
     * 2.5.
     */
    protected static double getFixedZoomRate(double rate, int scale) {
        scale = 10 / scale;
        return ((long) (rate * scale)) / ((double) scale);
    }

    /**
     * Translating before scaling means a label point is first multiplied by the zoom rate and then
     * offset by mLabelPosX/mLabelPosY. AdditionalSteps and EmbedContent are set on the shared
     * environment manager only for this draw and reset in finally. The canvas state is restored
     * even if a control throws, and such an exception is printed and swallowed so onDraw keeps
     * running.
     */
    public void drawLabel(Canvas canvas, int additionalSteps, boolean embedContent) {
        EnvironmentManager em = getEnvironmentManager();
        em.AdditionalSteps = additionalSteps;
        em.EmbedContent = embedContent;
        int iState = canvas.save();
        try {
            canvas.translate(mLabelPosX, mLabelPosY);
            canvas.scale(em.getZoomRate(), em.getZoomRate());
            mLabelControl.drawContent(canvas, false);
            mLabelControl.drawModifier(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(iState);
            em.AdditionalSteps = 0;
            em.EmbedContent = false;
        }
    }

    /**
     * When a provider is live, rechecks it synchronously so date/time content is current in the
     * image; AdditionalSteps applies to this render only and is reset to 0 afterwards.
     */
    public Bitmap getBitmap(boolean isPrint, int additionalSteps) {
        if (mDateTimeProvider != null) // 刷新一下时间，供打印和生成预览图使用
            prepareDateTimeProvider(false);
        LabelControl lc = getLabelControl();
        try {
            lc.getEnvironmentManager().AdditionalSteps = additionalSteps;
            return lc.getBitmap(isPrint);
        } finally {
            lc.getEnvironmentManager().AdditionalSteps = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLabel(canvas, 0, false);
    }

    /**
     * None passes every event straight to View. Trigger reports only ACTION_DOWN, only when a
     * listener is set and with a click sound, then also falls through to View. Full hands events
     * to the gesture detector and falls back to View when the detector does not consume them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (EditMode) {
            case None: // 不捕获任何事件
                break;
            case Trigger: // 捕获触点事件，然后回调给外层逻辑
                if (null != mEventListener && MotionEvent.ACTION_DOWN == event.getActionMasked()) {
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                    PointF ptMM = physical2Logical(event.getX(), event.getY());
                    ptMM = getEnvironmentManager().Display2MM(ptMM);
                    mEventListener.onTrigger(this, getLabelControl().hittest(ptMM));
                }
                break;
            default:
                if (true == mGestureDetector.onTouchEvent(event)) { return true; }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Schedules a date/time check (coalesced with any pending one), refreshes the density from the
     * current display metrics, and recomputes layout for the current size.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        prepareDateTimeProvider(true);

        DisplayMetrics metric = getResources().getDisplayMetrics();
        getEnvironmentManager().setDensity(metric.density);

        onSizeChanged();
    }

    /**
     * Schedules the same check; if it runs while there is no window token, the provider is
     * cancelled and dropped.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        prepareDateTimeProvider(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        onSizeChanged(w, h);
    }

    /**
     * Physical points are view pixels; logical points are view pixels relative to the label
     * origin. EnvironmentManager's Display2MM and MM2Display convert between logical points and
     * label millimetres.
     */
    protected PointF physical2Logical(PointF ptPhysical) {
        return new PointF(ptPhysical.x - mLabelPosX, ptPhysical.y - mLabelPosY);
    }

    protected PointF physical2Logical(float x, float y) {
        return physical2Logical(new PointF(x, y));
    }

    protected PointF physical2Logical(double x, double y) {
        return physical2Logical(new PointF((float) x, (float) y));
    }

    protected PointF logical2Physical(PointF ptLogical) {
        return new PointF(ptLogical.x + mLabelPosX, ptLogical.y + mLabelPosY);
    }

    protected PointF logical2Physical(float x, float y) {
        return logical2Physical(new PointF(x, y));
    }

    protected PointF logical2Physical(double x, double y) {
        return logical2Physical(new PointF((float) x, (float) y));
    }

    /**
     * Re-runs layout with the current view size after zoom, fit mode, attachment or label
     * dimensions change.
     */
    protected void onSizeChanged() {
        onSizeChanged(getWidth(), getHeight());
    }

    /**
     * Lays out the label in the space left after layout margins. The anchor is the centre of the
     * selection if there is one, otherwise the view centre. It is captured both as a view position
     * and as a label position before this pass may set a new zoom.
     */
    protected void onSizeChanged(int w, int h) {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int marginLeft = 0, marginTop = 0;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            marginLeft = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
            marginTop = ((ViewGroup.MarginLayoutParams) lp).topMargin;
            int marginRight = ((ViewGroup.MarginLayoutParams) lp).rightMargin;
            int marginBottom = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;

            w -= marginLeft + marginRight;
            h -= marginTop + marginBottom;
        }

        int minWidthPx = (int) (metric.density * sMinWidthDp);
        int minHeightPx = (int) (metric.density * sMinHeightDp);

        float widthMM = getLabelControl().getWidthPrinter();
        float heightMM = getLabelControl().getHeightPrinter();

        PointF ptCenterMM, ptCenterPh;
        if (getSelectionManager().getSelectedCount() > 0) {
            ptCenterMM = getSelectionManager().getSelectedCenter();
            ptCenterPh = logical2Physical(getEnvironmentManager().MM2Display(ptCenterMM));
        } else {
            ptCenterPh = new PointF(getWidth() / 2f, getHeight() / 2f);
            ptCenterMM = getEnvironmentManager().Display2MM(physical2Logical(ptCenterPh));
        }

        float zoomW, zoomH;

        // In fit mode, the available box is floored to the dp minimums, then shrunk along one axis
        // to the label's aspect ratio, and the zoom becomes box width over label width. Example: a
        // 400x300 px area and a 50x25 label give 400/300 <= 50/25, so width rules, height becomes
        // 200 and zoom is 8; centring then gives offsets 0 and 50 plus margins. An axis raised to
        // its minimum loses its centring bit.
        if (mReqFitToView) { // fitToView
            zoomW = w;
            zoomH = h;
            mActFitToView = 0x03;
            if (zoomW < minWidthPx) {
                zoomW = minWidthPx;
                mActFitToView &= ~0x01;
            }
            if (zoomH < minHeightPx) {
                zoomH = minHeightPx;
                mActFitToView &= ~0x02;
            }

            boolean zoomWidth = ((zoomW / zoomH) <= (widthMM / heightMM));
            if (zoomWidth) {
                // new_w / old_w = new_h / old_h
                zoomH = zoomW * heightMM / widthMM;
            } else {
                zoomW = zoomH * widthMM / heightMM;
            }

            getEnvironmentManager().setZoomRate(zoomW / widthMM);
        } else {
            zoomW = widthMM * getZoomRate();
            zoomH = heightMM * getZoomRate();
            mActFitToView = 0;
            if (zoomW <= w)
                mActFitToView |= 0x01;
            if (zoomH <= h)
                mActFitToView |= 0x02;
        }

        // A centred axis takes half the leftover space plus the margin. Any other axis shifts its
        // offset by how far the anchor moved, so the anchor stays at the same view position.
        if ((mActFitToView & 0x01) != 0) {
            mLabelPosX = (int) ((w - zoomW) / 2.0f) + marginLeft;
        } else {
            mLabelPosX += (ptCenterPh.x - logical2Physical(getEnvironmentManager().MM2Display(ptCenterMM)).x);
        }

        if ((mActFitToView & 0x02) != 0) {
            mLabelPosY = (int) ((h - zoomH) / 2.0f) + marginTop;
        } else {
            mLabelPosY += (ptCenterPh.y - logical2Physical(getEnvironmentManager().MM2Display(ptCenterMM)).y);
        }

        invalidate();
    }

    /**
     * Dimension changes of the label itself are coalesced: the first one schedules a single
     * relayout 10 ms later, and later ones are ignored until it runs. Flag 128 from a date/time
     * observer schedules a provider check, and any change that affects the view triggers a redraw.
     */
    @Override
    public void onPropertyChanged(DzProvider.DzPropertyChangedInfo info) {
        if ((mRunnableFlags & RUNFLAG_SIZECHANGED) == 0 && info.owner == getLabelControl()) {
            if (BaseControl.isDimensionProperty(info.property)) {
                mRunnableFlags |= RUNFLAG_SIZECHANGED;
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRunnableFlags &= ~RUNFLAG_SIZECHANGED;
                        onSizeChanged();
                    }

                }, 10);
            }
        }

        if (info.hasFlag(128) && info.owner instanceof DateTimeChanged.IDateTimeChangedObserver)
            prepareDateTimeProvider(true);

        if (info.isAffectView())
            invalidate();
    }

    /**
     * A change in a container's children schedules a date/time check, but only while attached,
     * only while the label has date/time content, and only when no check is already pending.
     */
    @Override
    public void onCollectionChanged(DzProvider.DzCollectionChangedInfo info) {
        if ((mRunnableFlags & RUNFLAG_RESETDATETIME) == 0 && (info.owner instanceof ContainerControl.DzChildren) && (getWindowToken() != null)
                && getLabelControl().hasDateTime()) {
            prepareDateTimeProvider(true);
        }

        if (info.isAffectView())
            invalidate();
    }

    /**
     * With postToUI, the work is deferred by 10 ms and coalesced through RUNFLAG_RESETDATETIME,
     * and the call returns without touching the provider. Otherwise it runs now and ends in one of
     * three ways: drop the provider, create it, or force the existing one to update.
     */
    protected void prepareDateTimeProvider(boolean postToUI) {

        if (postToUI) {
            if ((mRunnableFlags & RUNFLAG_RESETDATETIME) == 0) {
                mRunnableFlags |= RUNFLAG_RESETDATETIME;
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRunnableFlags &= ~RUNFLAG_RESETDATETIME;
                        prepareDateTimeProvider(false);
                    }

                }, 10);
            }
            return;
        }

        // The provider is kept only while the view is attached and the label contains date/time
        // content; otherwise it is cancelled and dropped so updates stop.
        if (getWindowToken() == null || !getLabelControl().hasDateTime()) {
            if (mDateTimeProvider != null) mDateTimeProvider.cancel();
            mDateTimeProvider = null;
        } else if (mDateTimeProvider == null) {
            // The provider's callback passes the current time, and which of date and time changed,
            // into the label.
            mDateTimeProvider = new DateTimeChanged() {

                @Override
                public void onDateTimeChanged(Date now, boolean dateChanged, boolean timeChanged) {
                    getLabelControl().updateDateTime(now, dateChanged, timeChanged);
                }
            };
        } else {
            // An existing provider is kept and forced to refresh; getBitmap relies on this before
            // rendering.
            mDateTimeProvider.updateDateTime(true);
        }
    }
}

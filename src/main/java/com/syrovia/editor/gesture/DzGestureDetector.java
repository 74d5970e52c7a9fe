/*
 * Turns raw touch events into tap, double tap, show press, long press, scroll, fling and
 * two-finger zoom callbacks by tracking a MotionStage. onTouchEvent starts a gesture only on a
 * one-pointer ACTION_DOWN from None. It then forwards one-pointer events in Single or Scroll to an
 * Android GestureDetector, whose MyListener calls the overridable on* hooks; two pointers measure
 * zoom from their distance, and three or more park the gesture in Other. Every path ends in
 * finish, which resets the stage to None, unregisters the visibility handler and recycles the
 * saved cancel event. The default hooks only log.
 */
package com.syrovia.editor.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;

public class DzGestureDetector {
	public static final DzLog Log = DzLog.getLog("DzGestureDetector");

    /**
     * Bridge from the Android GestureDetector: each callback forwards to the outer hook only while
     * the stage still matches, so taps, presses and flings arriving after a switch to zoom or
     * after finish are dropped.
     */
    protected class MyListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Setting mSingleStage to 1 lets a later single tap report showPressed as true.
            if (mMotionStage == MotionStage.Single) {
                mSingleStage = 1;
                DzGestureDetector.this.onShowPress(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout passes without a second tap, so the single
            // tap reaches the hook late and then ends the gesture.
            if (mMotionStage == MotionStage.Single) {
                DzGestureDetector.this.onSingleTap(e, mSingleStage >= 1);
                DzGestureDetector.this.finish(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mMotionStage == MotionStage.Single) {
                DzGestureDetector.this.onDoubleTap(e);
                DzGestureDetector.this.finish(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Ends the gesture at once, so any later tap callback for the same press finds stage
            // None and is skipped.
            if (mMotionStage == MotionStage.Single) {
                mSingleStage = 2;
                DzGestureDetector.this.onLongPress(e);
                DzGestureDetector.this.finish(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            boolean isBegin = false;
            // The first scroll callback in Single switches to Scroll and reports onScrollBegin
            // before the first onScroll; later calls only report onScroll.
            if (mMotionStage == MotionStage.Single) {
                isBegin = true;
                mMotionStage = MotionStage.Scroll;
            }
            if (mMotionStage == MotionStage.Scroll) {
                // Kept so the scroll end, whether from a fling or from exitMotionStage, can report
                // the last step.
                mDistanceX = distanceX;
                mDistanceY = distanceY;
                if (isBegin)
                    DzGestureDetector.this.onScrollBegin(e2);
                DzGestureDetector.this.onScroll(e2, distanceX, distanceY);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling ends the scroll with onScrollEnd, then onFling, then finish; finish sets the
            // stage to None, so the ACTION_UP check in onTouchEvent then does nothing.
            if (mMotionStage == MotionStage.Scroll) {
                DzGestureDetector.this.onScrollEnd(e2, mDistanceX, mDistanceY);
                DzGestureDetector.this.onFling(e2, velocityX, velocityY);
                DzGestureDetector.this.finish(e2);
            }
            return true;
        }
    }

    /// 系统手势检测器，回调到 MyListener
    protected final GestureDetector mGestureDetector;

    // 当前手势操作阶段的状态
    protected enum MotionStage {
        None,   // 待机状态
        Single, // 单点阶段，用于处理单击、单击确认、双击、长按
        Scroll, // 滚动阶段，用于处理滚动开始、结束和位移变化
        Zoom,   // 缩放阶段，用于处理缩放开始、结束和缩放率变化
        Other,  // 其它情况
    }

    /**
     * Also marks a gesture in progress: created from the first event after a finish, it gates the
     * handler and onFinished, and finish recycles it.
     */
    protected MotionEvent mCancelEvent; // 用于调用 GestureDetector::onTouchEvent() 模拟用户取消
    protected MotionStage mMotionStage = MotionStage.None;  // 当前手势操作阶段的状态
    protected int mSingleStage = 0;         // 当 mMotionStage == Single 时，是否已进入 show press 或 long press，只要 show press 或 long press 执行过，则 mSingleStage > 0
    protected Handler mActActivityChangedHandler = null;    // 用于在应用程序切入后台时自动取消当前操作

    // 上一次滚动位移，缩放阶段的基准两点间距，缩放率
    protected float mDistanceX = 0;
    protected float mDistanceY = 0;
    /**
     * Pointer distance when the zoom began; every zoom rate is measured against it, not against
     * the previous event.
     */
    protected float mDistance1 = 0;
    protected float mZoomRate = 1f;

    /// 构造函数
    public DzGestureDetector(Context context, boolean isLongpressEnabled) {
        mGestureDetector = new GestureDetector(context, new MyListener());
        setIsLongpressEnabled(isLongpressEnabled);
    }

    /**
     * When disabled, the GestureDetector never calls onLongPress, so a held press ends as a single
     * tap.
     */
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        mGestureDetector.setIsLongpressEnabled(isLongpressEnabled);
    }

    /// 接收原始的 Android 手势事件处理，总是返回 true。
    @SuppressLint({"Recycle", "HandlerLeak"})
    public boolean onTouchEvent(final MotionEvent event) {

        // 保存一个 Cancel 事件，用于模拟取消动作
        if (mCancelEvent == null) {
            // A copy without history, switched to ACTION_CANCEL, so it can later be fed to
            // mGestureDetector or passed to cancel().
            mCancelEvent = MotionEvent.obtainNoHistory(event);
            mCancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        }

        int pointerCount = event.getPointerCount(); // 当前触点数量

        switch (pointerCount) {
            case 1: // 单点操作过程
                switch (mMotionStage) {
                    case Single:
                    case Scroll:
                        mGestureDetector.onTouchEvent(event);
                        break;

                    case None:
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN: // 处理 Down 事件，开始一个单点手势操作
                                // Clears any pending tap, press or long-press state the
                                // GestureDetector still holds from the previous gesture before it
                                // sees the new DOWN.
                                mGestureDetector.onTouchEvent(mCancelEvent);    // 先模拟取消上一手势操作
                                mMotionStage = MotionStage.Single;
                                mSingleStage = 0;
                                mGestureDetector.onTouchEvent(event);   // 开始接收新的手势操作

                                onDown(event); // 反馈单点按下

                                // 注册事件，当发生任务切换时，取消手势处理（即模拟用户取消）
                                if (mActActivityChangedHandler == null) {
                                    // The no-argument Handler binds to the calling thread's
                                    // Looper, so cancellation runs on the touch thread, and only
                                    // while mCancelEvent exists.
                                    mActActivityChangedHandler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (mCancelEvent != null) {
                                                super.handleMessage(msg);

                                                // 窗口状态发生变化，则取消手势事件
                                                switch (msg.what) {
                                                    case DzApplication.WhatGI_VisibilityChanged: // 可见性变化，不再可见时取消
                                                        if (DzApplication.getVisibility() != DzApplication.Visibility.Visible)
                                                            cancel(mCancelEvent);
                                                        break;

                                                    case DzApplication.WhatGI_ActActivityChanged: // 无条件取消
                                                        cancel(mCancelEvent);
                                                        break;
                                                }
                                            }
                                        }
                                    };
                                    DzApplication.registerVisibilityChanged(mActActivityChangedHandler);
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    // One-pointer events in these stages are not forwarded; for example, lifting
                    // one finger after zooming keeps the Zoom stage until ACTION_UP.
                    case Zoom:
                    case Other:
                        break;
                }
                break;

            case 2: // 多点操作过程
                switch (mMotionStage) {
                    case None:
                    case Single:
                    case Scroll: {
                        // 同时两点，检查是否缩放手势
                        exitMotionStage(event);
                        float dx1 = event.getX(0) - event.getX(1);
                        float dy1 = event.getY(0) - event.getY(1);
                        mDistance1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
                        mZoomRate = 1.0F;
                        // Pointers closer than 4 are not a zoom: (0,0) and (3,0) give 3 and go to
                        // Other, while (0,0) and (30,40) give 50 and start a zoom.
                        if (mDistance1 < 4) {
                            mMotionStage = MotionStage.Other;
                        } else {
                            mMotionStage = MotionStage.Zoom;
                            onZoomBegin(event);
                        }
                    }
                    break;

                    case Zoom: { // 按两个触点处理缩放手势
                        float dx1 = event.getX(0) - event.getX(1);
                        float dy1 = event.getY(0) - event.getY(1);
                        double distance1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
                        // Collapsing below 4 ends the zoom through onZoomEnd and finish, then
                        // parks the gesture in Other until ACTION_UP.
                        if (distance1 < 4) {
                            exitMotionStage(event);
                            mMotionStage = MotionStage.Other;
                        } else {
                            // For example, a base of 50 and a current distance of 100 give a rate
                            // of 2.0; a current distance of 25 gives 0.5.
                            mZoomRate = (float) (distance1 / mDistance1);
                            onZoom(event, mDistance1, mZoomRate);
                        }
                    }
                    break;

                    case Other:
                        break;
                }
                break;

            default: // 暂不处理多点操作过程
                // Three or more pointers end any scroll or zoom and ignore the rest of the
                // gesture.
                if (mMotionStage != MotionStage.Other) {
                    exitMotionStage(event);
                    mMotionStage = MotionStage.Other;
                }
                break;
        }

        // 处理手势的结束
        if (mMotionStage != MotionStage.None) {
            switch (event.getActionMasked()) {
                // In Single, cancel returns early on this UP, so the GestureDetector can still
                // deliver a confirmed single tap or a double tap, which then call finish; in
                // Scroll, Zoom or Other the UP ends the stage and finishes.
                case MotionEvent.ACTION_UP: // 结束当前手势操作
                    cancel(event);
                    break;
            }
        }
        return true;
    }

    /// 取消当前手势操作
    public void cancel() {
        // Does nothing when no gesture is active, since mCancelEvent is then null.
        cancel(mCancelEvent);
    }

    /// 取消当前手势操作
    protected void cancel(MotionEvent event) {
        if (event != null) {
            switch (mMotionStage) {
                case None:
                case Single:
                    // Non-cancel events in None or Single are ignored, so only a real cancel ends
                    // a single-pointer gesture early.
                    if (event.getActionMasked() != MotionEvent.ACTION_CANCEL)
                        return;
                    break;

                default:
                    break;
            }

            // 退出当前手势阶段的操作
            exitMotionStage(event);

            // 反馈结束当前手势操作
            finish(event);
        }
    }

    /// 结束当前手势操作
    protected void finish(MotionEvent event) {
        // 重设到待机阶段
        mMotionStage = MotionStage.None;

        // 事件处理完后取消注册相关事件
        if (mActActivityChangedHandler != null) {
            DzApplication.GlobalIntent.unregisterReceiver(mActActivityChangedHandler);
            mActActivityChangedHandler = null;
        }

        // 手势完全结束，释放预设事件
        if (mCancelEvent != null) {
            // onFinished runs at most once per cancel event. When called from cancel(), the event
            // passed is mCancelEvent itself and is recycled right after, so hooks must not keep
            // it.
            onFinished(event);
            mCancelEvent.recycle();
            mCancelEvent = null;
        }
    }

    /// 单点手势反馈
    public void onDown(MotionEvent e) {
        // The verbose check keeps the log string from being built when verbose logging is off.
        if (Log.vEnabled())
            Log.v("onDown: " + e);
    }

    /// 手势操作结束，包括 Single、Scroll、Zoom 等
    public void onFinished(MotionEvent e) {
        if (Log.vEnabled())
            Log.v("onFinished: " + e);
    }

    /// 单点手势反馈 Single Tap -- showPressed 代表是否已进入 showPress而然后执行
    public void onSingleTap(MotionEvent e, boolean showPressed) {
        if (Log.vEnabled())
            Log.v("onSingleTap: " + e + ", showPressed: " + showPressed);
    }

    /// 单点手势反馈 Double Tap -- 双击
    public void onDoubleTap(MotionEvent e) {
        if (Log.vEnabled())
            Log.v("onDoubleTap: " + e);
    }

    /// 单点手势反馈 - 被按
    public void onShowPress(MotionEvent e) {
        if (Log.vEnabled())
            Log.v("onShowPress: " + e);
    }

    /// 单点手势反馈 - 长按
    public void onLongPress(MotionEvent e) {
        if (Log.vEnabled())
            Log.v("onLongPress: " + e);
    }

    /// 滚动手势开始
    public void onScrollBegin(MotionEvent e) {
        if (Log.vEnabled())
            Log.v("onScrollBegin: " + e);
    }

    /// 滚动手势反馈
    public void onScroll(MotionEvent e, float distanceX, float distanceY) {
        if (Log.vEnabled())
            Log.v("onScroll e: " + e + ", distanceX: " + distanceX + ", distanceY: " + distanceY);
    }

    /// 滚动手势结束
    public void onScrollEnd(MotionEvent e, float distanceX, float distanceY) {
        if (Log.vEnabled())
            Log.v("onScrollEnd e: " + e + ", distanceX: " + distanceX + ", distanceY: " + distanceY);
    }

    /// Fling 滑行反馈
    public void onFling(MotionEvent e, float velocityX, float velocityY) {
        if (Log.vEnabled())
            Log.v("onFling e: " + e + ", velocityX: " + velocityX + ", velocityY: " + velocityY);
    }

    /// 缩放手势开始
    public void onZoomBegin(MotionEvent e) {
        if (Log.vEnabled())
            Log.v("onZoomBegin: " + e);
    }

    /// 缩放手势反馈
    public void onZoom(MotionEvent e, float distance1, float zoomRate) {
        if (Log.vEnabled())
            Log.v("onZoom e: " + e + ", distance1: " + distance1 + ", zoomRate: " + zoomRate);
    }

    /// 缩放手势结束
    public void onZoomEnd(MotionEvent e, float distance1, float zoomRate) {
        if (Log.vEnabled())
            Log.v("onZoomEnd e: " + e + ", distance1: " + distance1 + ", zoomRate: " + zoomRate);
    }

    /// 退出当前手势阶段的操作
    protected void exitMotionStage(MotionEvent event) {
        switch (mMotionStage) {
            case Single:
            case Scroll:
                // Reports the last scroll step before finishing, so a scroll interrupted by a
                // second pointer or an UP still gets its end callback.
                if (mMotionStage == MotionStage.Scroll) {
                    onScrollEnd(event, mDistanceX, mDistanceY);    // 结束滚动手势
                    finish(event);
                }
                // Only a cancel is passed on, which makes the GestureDetector drop its pending tap
                // and long-press callbacks.
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                    mGestureDetector.onTouchEvent(event);
                break;

            case Zoom:
                onZoomEnd(event, mDistance1, mZoomRate);   // 结束缩放手势
                finish(event);
                break;

            default:
                break;
        }
    }
}

/*
 * Turns a view's clicks and long presses into repeated calls to an owner click listener. A click
 * gives one call with counter 0. A long press gives a call with counter 1 and then, while the view
 * stays pressed, more calls on the main handler whose delay shrinks from 200 ms to 50 ms as the
 * counter grows.
 */
package com.syrovia.view;

import android.view.View;

public class DzRepeatClickListener {
    public static final long Repeat_Phase1_Counter = 5;
    public static final long Repeat_Phase1_To_2_Counter = 15;
    public static final long Repeat_Phase2_DelayMillis = 50;
    public static final long Repeat_Phase1_DelayMillis = 200;

    /**
     * The view's listeners hold the new instance, so nothing else needs to keep a reference to it.
     */
    public static void register(View view, View.OnClickListener owner) {
        new DzRepeatClickListener(owner, view);
    }

    private View.OnClickListener owner;

    public void onRepeatClick(View v) {
        if (owner != null) owner.onClick(v);
    }

    /**
     * Ignores the counter and forwards to owner; override it to react to the repeat count.
     */
    public void onRepeatClick(View v, long repeatCounter) {
        onRepeatClick(v);
    }

    public DzRepeatClickListener() {
    }

    public DzRepeatClickListener(View.OnClickListener owner) {
        this(owner, null);
    }

    public DzRepeatClickListener(View.OnClickListener owner, View view) {
        setOwner(owner);
        if (view != null) observeView(view);
    }

    public void setOwner(View.OnClickListener owner) {
        this.owner = owner;
    }

    public void observeView(View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRepeatClick(v, 0);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onRepeatClick(v, 1);

                    DzHandler.getMainHandler().postDelayed(new RepeatCheckerRunnable(v), Repeat_Phase1_DelayMillis);
                    return true;
                }
            });
        }
    }

    /**
     * The delay is 200 ms up to counter 5, 50 ms from counter 20, and linear in between; e.g.
     * counter 10 gives 200 - 150 * 5 / 15 = 150 ms.
     */
    public static long getRepeatDelayMillis(long repeatCounter) {
        if (repeatCounter >= Repeat_Phase1_Counter + Repeat_Phase1_To_2_Counter) return Repeat_Phase2_DelayMillis;
        if (repeatCounter <= Repeat_Phase1_Counter) return Repeat_Phase1_DelayMillis;
        return Repeat_Phase1_DelayMillis - (Repeat_Phase1_DelayMillis - Repeat_Phase2_DelayMillis) * (repeatCounter - Repeat_Phase1_Counter) / Repeat_Phase1_To_2_Counter;
    }

    private class RepeatCheckerRunnable implements Runnable {
        final View clickedView;
        long repeatCounter = 1;

        public RepeatCheckerRunnable(View view) {
            clickedView = view;
        }

        @Override
        public void run() {
            // The chain ends once the view is no longer pressed. Each run bumps the counter first,
            // so the first repeat after the long-press call carries 2.
            if (clickedView.isPressed()) {
                onRepeatClick(clickedView, ++repeatCounter);

                DzHandler.getMainHandler().postDelayed(this, getRepeatDelayMillis(repeatCounter));
            }
        }
    }
}

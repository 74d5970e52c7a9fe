/*
 * Gives every screen a shared frame. setContentView wraps the content under a title bar whose
 * layout isIOSStyle picks, and wires the bar's back and option buttons. Back presses go to the
 * popups in mPopupViews before the screen leaves. show starts a screen and passes it a listener by
 * parking the listener in the static sListeners table under a fresh int key, carried as an intent
 * extra. onCreate looks the key up, and onDestroy drops the entry only once the screen is
 * finishing. The listener hears of set-up after dzPostCreate, of destruction, of results through
 * onOk and of back through performBack.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base activity of every screen: a title bar above the content (iOS or Android style), popups
 * over the content, and a progress listener handed over by show().
 */
public class DzActivity extends Activity {

    /**
     * Told of an activity started by show(): when it is set up, before it is destroyed, and of its
     * result (onOk) or of the user leaving it with back (onCancel).
     */
    public static class OnProgressListener {
        /**
         * Every callback is empty, so a subclass overrides only the events it needs.
         */
        public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        }

        public void onPrevDestroy(DzActivity activity) {
        }

        public void onOk(Activity activity, Object resultData) {
        }

        public void onCancel(Activity activity) {
        }
    }

    /**
     * A listener that drives a list screen and hands its result on to the caller's listener.
     */
    public static class ListProgressListener extends OnProgressListener {
        /**
         * May be null, in which case the forwarding methods below do nothing. Only onOk and
         * onCancel are forwarded; onPostCreate and onPrevDestroy stay the empty base versions.
         */
        protected final OnProgressListener mListener;

        public ListProgressListener(OnProgressListener listener) {
            mListener = listener;
        }

        @Override
        public void onOk(Activity activity, Object resultData) {
            if (mListener != null) mListener.onOk(activity, resultData);
        }

        @Override
        public void onCancel(Activity activity) {
            if (mListener != null) mListener.onCancel(activity);
        }
    }

    private static final String EXTRA_PROGRESS_LISTENER = "DzActivity.progressListener";
    /**
     * Shared by every screen and guarded by synchronizing on itself. An entry lives from show
     * until the screen it started is finishing.
     */
    private static final SparseArray<OnProgressListener> sListeners = new SparseArray<OnProgressListener>();
    /**
     * Pre-incremented before use, so the first key is 1 and 0 is never stored. A screen started
     * without a listener reads the default 0 and gets null back.
     */
    private static int sListenerKey = 0;

    public static void show(Class<?> activityClass, Context context, OnProgressListener listener) {
        Intent intent = new Intent(context, activityClass);
        if (listener != null) {
            // The increment, the put and the extra happen under one lock, so two callers never
            // share a key.
            synchronized (sListeners) {
                sListeners.put(++sListenerKey, listener);
                intent.putExtra(EXTRA_PROGRESS_LISTENER, sListenerKey);
            }
        }
        // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
        // on Android.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isIOSStyle(Context context) {
        // A DzActivity answers through its own overridable isIOSStyle; any other context falls
        // back to DzMainActivity's preference.
        return context instanceof DzActivity ? ((DzActivity) context).isIOSStyle() : DzMainActivity.preferIOSStyle();
    }

    protected OnProgressListener mProgressListener;
    /**
     * Built with this screen as its owner; every popup and back-press call below goes through it.
     */
    protected final DzPopupViews mPopupViews = new DzPopupViews(this);

    public boolean isIOSStyle() {
        return DzMainActivity.preferIOSStyle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the listener is set before onPostCreate and before subclass code
        // that runs after super.onCreate. A recreated screen carries the same intent and so finds
        // the same entry.
        int key = getIntent().getIntExtra(EXTRA_PROGRESS_LISTENER, 0);
        synchronized (sListeners) {
            mProgressListener = sListeners.get(key);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass hook runs first, so the listener's onPostCreate sees a screen already set
        // up.
        dzPostCreate(savedInstanceState);
        if (mProgressListener != null) mProgressListener.onPostCreate(this, savedInstanceState);
    }

    protected void dzPostCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        // Told before super.onDestroy, while the screen is still whole.
        if (mProgressListener != null) mProgressListener.onPrevDestroy(this);
        // A screen recreated (turned, say) finds its listener again; one that is finished lets it go.
        if (isFinishing()) {
            synchronized (sListeners) {
                // For a screen without a listener this removes key 0, which changes nothing.
                sListeners.remove(getIntent().getIntExtra(EXTRA_PROGRESS_LISTENER, 0));
            }
        }
        super.onDestroy();
    }

    /**
     * Only reports the result; this method does not call finish.
     */
    public void onOk(Object resultData) {
        if (mProgressListener != null) mProgressListener.onOk(this, resultData);
    }

    // Region: title bar

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the view goes on to the wrapping overload below like any
        // other content.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title layout is attached to root, so it sits first in the vertical column.
        getLayoutInflater().inflate(isIOSStyle() ? R.layout.layout_title_ios : R.layout.layout_title_android, root);
        // Height 0 with weight 1 lets the content take all the height the title bar leaves.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Must come before the lookups below, because findViewById finds the title buttons only
        // once root is the window's content.
        super.setContentView(root);

        for (int id : sTitleButtonIds) {
            View button = findViewById(id);
            // A title layout lacking one of these ids simply skips it.
            if (button != null) button.setOnClickListener(mTitleClickListener);
        }
        // Copies the title already set on the screen into the new title text view, which did not
        // exist when setTitle last ran.
        onTitleChanged(getTitle(), getTitleColor());
    }

    /**
     * The click listener below splits these ids into three groups: the back pair, the first option
     * pair, and everything else, which here is only the second option pair.
     */
    private static final int[] sTitleButtonIds = {R.id.title_backicon, R.id.title_backtext, R.id.title_opticon,
            R.id.title_opttext, R.id.title_opticon_2, R.id.title_opttext_2};

    private final View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_backicon:
                case R.id.title_backtext:
                    back(v);
                    break;
                case R.id.title_opticon:
                case R.id.title_opttext:
                    onTitleOptionClick(v);
                    break;
                default:
                    onTitleOption2Click(v);
                    break;
            }
        }
    };

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Before setContentView there is no title view; the lookup returns null and the text is
        // skipped.
        View view = findViewById(R.id.title_mainname);
        if (view instanceof TextView) ((TextView) view).setText(title);
    }

    public void setTitleText(Object title) {
        setTitle(DzResource.getString(title));
    }

    public void setTitleIcon(int iconId) {
        // Keeps whatever click listener the main icon already has.
        setTitleIcon(iconId, null);
    }

    public void setTitleIcon(int iconId, View.OnClickListener listener) {
        setIcon(R.id.title_mainicon, iconId, listener);
    }

    public void setOptionText(Object text) {
        View view = findViewById(R.id.title_opttext);
        if (view instanceof TextView) {
            ((TextView) view).setText(DzResource.getString(text));
            // The option text becomes visible only once it has text. A layout without a TextView
            // under that id is left unchanged.
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setOptionIcon(int iconId, View.OnClickListener listener) {
        setIcon(R.id.title_opticon, iconId, listener);
    }

    private void setIcon(int viewId, int iconId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(iconId);
            view.setVisibility(View.VISIBLE);
            // A null listener keeps the current one. For title_opticon that is the listener
            // setContentView set, which calls onTitleOptionClick.
            if (listener != null) view.setOnClickListener(listener);
        }
    }

    public void setOptionEnabled(boolean enabled) {
        View view = findViewById(R.id.title_opttext);
        // Text and icon are both toggled, so the option follows in either form.
        if (view != null) view.setEnabled(enabled);
        view = findViewById(R.id.title_opticon);
        if (view != null) view.setEnabled(enabled);
    }

    public void onTitleOptionClick(View view) {
    }

    public void onTitleOption2Click(View view) {
    }

    public void back(View view) {
        // Leaves through onBackPressed rather than finish, so an open popup takes the press first.
        onBackPressed();
    }

    // End Region: title bar

    // Region: popups and back

    public boolean pushPopupView(DzPopupViews.PopupView popupView) {
        return mPopupViews.pushPopupView(popupView);
    }

    /**
     * Closes every popup, then runs the runnable; it runs at once when no popup is open.
     */
    public void popAllViews(Runnable closeExitRunnable) {
        // When mPopupViews reports popups open, this method does not run the runnable itself.
        if (!mPopupViews.popAllViews(closeExitRunnable) && closeExitRunnable != null) closeExitRunnable.run();
    }

    /**
     * The top popup takes the back press first; otherwise the screen goes back.
     */
    @Override
    public void onBackPressed() {
        if (!mPopupViews.onBackPressed()) performBack();
    }

    /**
     * Leaves the screen and tells its listener of the cancel.
     */
    public void performBack() {
        // The listener hears onCancel before finish. The listener entry itself is dropped later,
        // in onDestroy, once the screen is finishing.
        if (mProgressListener != null) mProgressListener.onCancel(this);
        finish();
    }

    // End Region: popups and back
}

/*
 * Keeps a stack of overlay popups over one activity, ordered from bottom to top in this list.
 * PopupView attaches its root view to the activity's content, plays optional open and close
 * animations, and calls hooks for subclasses. A popup pushed through a manager adds itself to the
 * list before attaching its view, and removes itself when it is detached, so with animation it
 * stays listed until its exit animation ends. PopupView's mActivity and mManager are set on push
 * and nulled once the close finishes. Back presses and background taps go to the top popup, which
 * by default pops itself with animation.
 */
package com.syrovia.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class DzPopupViews extends ArrayList<DzPopupViews.PopupView> {
    /**
     * The activity that every managed popup is attached to; push(DzPopupViews) fails when this is
     * null.
     */
    public final Activity mActivity;

    public DzPopupViews(Activity activity) {
        mActivity = activity;
    }

    public boolean hasPopupView() {
        return !isEmpty();
    }

    /**
     * Finds the listed popup whose root is exactly view, searching from the top, and returns null
     * when none matches.
     */
    public PopupView getPopupView(View view) {
        for (int i = size() - 1; i >= 0; --i) {
            if (get(i).mRoot == view) return get(i);
        }
        return null;
    }

    public boolean pushPopupView(PopupView popupView) {
        // Refuses null and a popup that is already listed; otherwise push adds it to this list and
        // attaches its root, and the result is whether the root ended up with a parent.
        return popupView != null && indexOf(popupView) < 0 && popupView.push(this);
    }

    /**
     * Consumes the press whenever any popup is listed, whatever the top popup's onBackPressed does
     * with it.
     */
    public boolean onBackPressed() {
        if (!hasPopupView()) return false;
        get(size() - 1).onBackPressed();
        return true;
    }

    public boolean popPopupView() {
        // Pops the top popup with its close animation if it has one; the list shrinks only when
        // that pop finishes.
        return popPopupView(null);
    }

    public boolean popPopupView(boolean noAnimation) {
        return hasPopupView() && get(size() - 1).pop(noAnimation);
    }

    public boolean popPopupView(Runnable closeExitRunnable) {
        return hasPopupView() && get(size() - 1).pop(closeExitRunnable);
    }

    public boolean popUntilView(View untilView) {
        return popUntilView(getPopupView(untilView));
    }

    public boolean popUntilView(PopupView untilViews) {
        // The null goes to the Runnable overload, so these pops animate.
        return popUntilView(untilViews, null);
    }

    public boolean popUntilView(View untilView, boolean noAnimation) {
        return popUntilView(getPopupView(untilView), noAnimation);
    }

    /**
     * Pops each popup above popupView, one at a time from the top down; popupView
     * itself stays shown. Returns false if it is not in the list or a pop fails.
     */
    public boolean popUntilView(PopupView popupView, boolean noAnimation) {
        int index = indexOf(popupView);
        if (index < 0) return false;
        if (index + 1 >= size()) return true; // already at top
        // With animation a popup is removed from the list only when its exit animation ends, so
        // the loop walks down by index instead of re-reading the top.
        for (int i = size() - 1; i > index; --i) {
            // With noAnimation true each pop removes its entry at once, so index i always names
            // the current top.
            if (!get(i).pop(noAnimation)) return false;
        }
        return true;
    }

    public boolean popUntilView(View untilView, Runnable closeExitRunnable) {
        return popUntilView(getPopupView(untilView), closeExitRunnable);
    }

    public boolean popUntilView(PopupView popupView, Runnable closeExitRunnable) {
        // Example: with four popups and popupView at index 1, indexes 3 and 2 are popped, and only
        // index 2 gets closeExitRunnable.
        int index = indexOf(popupView);
        if (index < 0) return false;
        if (index + 1 >= size()) return true; // already at top
        // Passes closeExitRunnable only to the last popup removed, the one right above popupView
        // (at index + 1), so it runs once after the final close.
        for (int i = size() - 1; i > index; --i) {
            if (!get(i).pop(i == index + 1 ? closeExitRunnable : null)) return false;
        }
        return true;
    }

    public boolean popAllViews() {
        return popAllViews((Runnable) null);
    }

    public boolean popAllViews(boolean noAnimation) {
        // Returns false on an empty list; otherwise pops each popup from the top down until a pop
        // fails, then clears whatever is still listed.
        if (!hasPopupView()) return false;
        // A popup popped with animation stays listed until its animation ends, so clear() drops it
        // early; its later remove call then finds nothing and changes nothing.
        for (int i = size() - 1; i >= 0 && get(i).pop(noAnimation); --i) ;
        clear();
        return true;
    }

    public boolean popAllViews(Runnable closeExitRunnable) {
        if (!hasPopupView()) return false;
        // Index 0 is popped last, so only the bottom popup gets closeExitRunnable; if an earlier
        // pop fails, the loop stops and the runnable is never passed on.
        for (int i = size() - 1; i >= 0 && get(i).pop(i == 0 ? closeExitRunnable : null); --i) ;
        clear();
        return true;
    }

    /**
     * One overlay: mRoot is what gets attached to the activity, mBack is the background layer
     * whose taps cancel, and mView is the panel. Either child may be null, which turns off that
     * part's animation and, for mBack, the tap handler and the background setters.
     */
    public static class PopupView {
        public final View mRoot;
        public final View mBack;
        public final View mView;
        public final boolean mEnterAnimation;
        public final boolean mExitAnimation;
        /**
         * The activity and manager from the current push; both are nulled once a close completes,
         * and the open and close animations load through mActivity.
         */
        protected Activity mActivity;
        protected DzPopupViews mManager;

        public PopupView(View root) {
            this(root, true, true);
        }

        public PopupView(View root, boolean enterAnimation, boolean exitAnimation) {
            // Looks up the background and the panel by id inside root; a layout that lacks them
            // gives null parts.
            this(root, root.findViewById(R.id.popup_view_back), root.findViewById(R.id.popup_view_view), enterAnimation, exitAnimation);
        }

        public PopupView(View root, View back, View view) {
            this(root, back, view, true, true);
        }

        public PopupView(View root, View back, View view, boolean enterAnimation, boolean exitAnimation) {
            mRoot = root;
            mBack = back;
            mView = view;
            mEnterAnimation = enterAnimation;
            mExitAnimation = exitAnimation;
        }

        public void setBackColor(int color) {
            if (mBack != null) mBack.setBackgroundColor(color);
        }

        /**
         * Without a background drawable it sets black with alpha in the top byte, e.g. alpha 128
         * gives 0x80000000, half-transparent black; otherwise it changes only the existing
         * drawable's alpha. Returns false only when there is no background view.
         */
        public boolean setBackAlpha(int alpha) {
            if (mBack == null) return false;
            Drawable backDrawable = mBack.getBackground();
            if (backDrawable == null) setBackColor(alpha << 24); else backDrawable.setAlpha(alpha);
            return true;
        }

        public void setBackTransparent() {
            setBackColor(0);
        }

        /**
         * Returns null when the part is missing or enter animations are off; isBack picks between
         * the background and panel resources.
         */
        protected Animation getOpenAnimation(boolean isBack) {
            Animation anim = null;
            if (isBack) {
                if (mBack != null && mEnterAnimation) anim = AnimationUtils.loadAnimation(mActivity, R.anim.popup_view_open_back);
            } else {
                if (mView != null && mEnterAnimation) anim = AnimationUtils.loadAnimation(mActivity, R.anim.popup_view_open_view);
            }
            return anim;
        }

        public boolean push(Activity activity) {
            if (activity == null || mRoot == null || isAdded()) return false;
            // A DzActivity receives the popup through its own pushPopupView; any other activity
            // gets it standalone, with no manager and so no list entry.
            if (activity instanceof DzActivity) return ((DzActivity) activity).pushPopupView(this);
            mActivity = activity;
            mManager = null;
            return push();
        }

        protected boolean push(DzPopupViews manager) {
            // Takes the manager's activity and records the manager so the popup can add itself to
            // its list and remove itself from it.
            if (manager == null || manager.mActivity == null || mRoot == null || isAdded()) return false;
            mActivity = manager.mActivity;
            mManager = manager;
            return push();
        }

        protected boolean push() {
            // 防止点击事件穿透
            mRoot.setOnClickListener(DzView.sEmptyClickListener);

            Animation backAnim = getOpenAnimation(true);
            Animation viewAnim = getOpenAnimation(false);
            if (mBack != null) mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCanceledOnBack()) onCancelPressed();
                }
            });

            // A root without layout params fills the content area.
            ViewGroup.LayoutParams rootParams = mRoot.getLayoutParams();
            if (rootParams == null) rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (mManager != null) mManager.add(this);
            mActivity.addContentView(mRoot, rootParams);
            View rootView = DzView.getActRootView(mActivity);
            // Copies the padding of the view that DzView.getActRootView returns onto the popup
            // root.
            if (rootView != null) mRoot.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());

            // With no open animation both hooks fire at once. Otherwise they follow the panel
            // animation, or the background's when the panel has none, so each fires once.
            if (backAnim == null && viewAnim == null) {
                onOpenEnter();
                onOpenExit();
            } else {
                (viewAnim == null ? backAnim : viewAnim).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        onOpenEnter();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onOpenExit();
                    }
                });
            }

            if (backAnim != null) mBack.startAnimation(backAnim);
            if (viewAnim != null) mView.startAnimation(viewAnim);

            // True once the root has a parent, as addContentView normally gives it.
            return isAdded();
        }

        /**
         * Back presses and background taps both route through onCancelPressed, so overriding that
         * one method changes both.
         */
        public void onBackPressed() {
            onCancelPressed();
        }

        public void onCancelPressed() {
            pop();
        }

        protected Animation getCloseAnimation(boolean isBack) {
            Animation anim = null;
            if (isBack) {
                if (mBack != null && mExitAnimation) anim = AnimationUtils.loadAnimation(mActivity, R.anim.popup_view_close_back);
            } else {
                if (mView != null && mExitAnimation) anim = AnimationUtils.loadAnimation(mActivity, R.anim.popup_view_close_view);
            }
            return anim;
        }

        public boolean pop() {
            return pop(null);
        }

        /**
         * Returns false when not attached. It closes at once when noAnimation is set or exit
         * animations are off: hooks, detach, unlist, then drop the references. Otherwise it defers
         * to the animated pop with no runnable.
         */
        public boolean pop(boolean noAnimation) {
            if (!isAdded()) return false;
            if (noAnimation || !mExitAnimation) {
                onCloseEnter();
                DzView.removeView(mRoot);
                if (mManager != null) mManager.remove(this);
                onCloseExit();
                mActivity = null;
                mManager = null;
                return true;
            } else {
                return pop(null);
            }
        }

        /**
         * Returns false when not attached. With no close animation it closes at once and then runs
         * closeExitRunnable. Otherwise it returns true right away; the detach, unlist, onCloseExit
         * and runnable happen when the panel animation ends, or the background's if the panel has
         * none, so isAdded stays true until then.
         */
        public boolean pop(final Runnable closeExitRunnable) {
            if (!isAdded()) return false;
            Animation backAnim = getCloseAnimation(true);
            Animation viewAnim = getCloseAnimation(false);
            if (backAnim == null && viewAnim == null) {
                if (pop(true)) {
                    DzHandler.callRunnable(closeExitRunnable);
                    return true;
                }
                return false;
            }

            (viewAnim == null ? backAnim : viewAnim).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    onCloseEnter();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DzView.removeView(mRoot);
                    if (mManager != null) mManager.remove(PopupView.this);
                    onCloseExit();
                    DzHandler.callRunnable(closeExitRunnable);
                    // References are nulled after the runnable, so getActivity still returns the
                    // activity inside it.
                    mActivity = null;
                    mManager = null;
                }
            });

            if (backAnim != null) mBack.startAnimation(backAnim);
            if (viewAnim != null) mView.startAnimation(viewAnim);

            return true;
        }

        /**
         * Empty hooks for subclasses: the open pair brackets the open animation and the close pair
         * the close animation, and each pair fires back to back when there is no animation.
         */
        protected void onOpenEnter() {
        }

        protected void onOpenExit() {
        }

        protected void onCloseEnter() {
        }

        protected void onCloseExit() {
        }

        /**
         * @return Whether clicking the background cancels this popup.
         */
        public boolean isCanceledOnBack() {
            return true;
        }

        /**
         * Attachment is judged by the root having a parent, which every push and pop checks first.
         */
        public boolean isAdded() {
            return mRoot.getParent() != null;
        }

        public Activity getActivity() {
            return mActivity;
        }
    }
}

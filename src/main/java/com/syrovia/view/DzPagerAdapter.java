/*
 * Serves an ordered list of views as pager pages, and each page object is the view itself. addView
 * and removeView edit mViews; getItemPosition then tells the pager which pages survive once the
 * owner calls notifyDataSetChanged.
 */
package com.syrovia.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of views. A view that still sits in a layout (e.g. an included
 * panel) is taken out of it when it is added, so it takes its visibility from the pager alone.
 */
public class DzPagerAdapter extends PagerAdapter {

    protected final List<View> mViews = new ArrayList<View>();

    public void addView(View view) {
        // Duplicates are ignored, so a view appears at most once and indexOf stays unambiguous.
        if (view != null && !mViews.contains(view)) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            mViews.add(view);
        }
    }

    public void removeView(View view) {
        mViews.remove(view);
    }

    public boolean containsView(View view) {
        return mViews.contains(view);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the match.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // A removed view leaves the pager; the others keep their place.
        int index = mViews.indexOf(object);
        // Example: with [a, b, c] and b removed, b reports POSITION_NONE and is destroyed, while c
        // now reports 1.
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // Skips re-adding a view the container already holds.
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            // Forced visible in case its former layout had hidden it.
            view.setVisibility(View.VISIBLE);
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

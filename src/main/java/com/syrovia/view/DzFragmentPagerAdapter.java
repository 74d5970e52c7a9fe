/*
 * Serves a fixed list of fragments to a view pager, with optional page titles kept in a parallel
 * list. The constructors that take an activity use its support fragment manager and chain into the
 * manager-based one. Pages are counted and fetched from the fragment list alone, so the title list
 * may be shorter or missing.
 */
package com.syrovia.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class DzFragmentPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> mFragments;
    public final List<Object> mTitles;

    public DzFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public DzFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<Object> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    public DzFragmentPagerAdapter(FragmentActivity activity, List<Fragment> fragments) {
        this(activity, fragments, null);
    }

    public DzFragmentPagerAdapter(FragmentActivity activity, List<Fragment> fragments, List<Object> titles) {
        this(activity.getSupportFragmentManager(), fragments, titles);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of the title list, or a missing list, yield a null title. For
        // example, three fragments with two titles leave page 2 untitled. Each title object is
        // resolved through DzResource.getString.
        return mTitles != null && position < mTitles.size() ? DzResource.getString(mTitles.get(position)) : null;
    }

}

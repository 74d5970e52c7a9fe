/*
 * Hosts a single list view screen whose content and title buttons are driven by a DzListViewClient
 * passed in as the progress listener. show starts this activity class with that listener. onCreate
 * hands the activity and list view to the client, and clicks on both title options are passed on
 * to it after the base handling.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

@SuppressLint("HandlerLeak")
public class DzListViewActivity extends DzActivity {

    public static void show(Context context, OnProgressListener listener) {
        show(DzListViewActivity.class, context, listener);
    }

    protected DzListView mListView;

    public DzListView getListView() {
        return mListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listview_ios);

        // The layout's list must be a DzListView, or this cast throws.
        mListView = (DzListView) findViewById(R.id.lv_listview);

        // The client gets the activity and list view before any of its callbacks run; a list view
        // of a recreated screen gets its adapter anew.
        if (mProgressListener instanceof DzListViewClient) {
            ((DzListViewClient) mProgressListener).mActivity = this;
            ((DzListViewClient) mProgressListener).mListView = mListView;
            ((DzListViewClient) mProgressListener).mAdapter = null;
        }
    }

    @Override
    public void onTitleOptionClick(View view) {
        super.onTitleOptionClick(view);

        if (mProgressListener instanceof DzListViewClient) {
            ((DzListViewClient) mProgressListener).onTitleOptionClick(view);
        }
    }

    @Override
    public void onTitleOption2Click(View view) {
        super.onTitleOption2Click(view);

        if (mProgressListener instanceof DzListViewClient) {
            ((DzListViewClient) mProgressListener).onTitleOption2Click(view);
        }
    }

}

/*
 * Lists the data files found in FilePathManager.sDataPath, one row for each file whose extension
 * is in DzXLSX.SupportedExtNames. Picking a row passes its file string to the activity's onOk and
 * closes the window.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzFile;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.excel.DzXLSX;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;

/**
 * Select data file
 *
 */
@SuppressLint("HandlerLeak")
public class DataFileActivity extends DzListViewClient {

    /**
     * Shows data file information list.
     */
    public static void show(Context context, DzActivity.OnProgressListener listener) {
        // The client object is handed to DzListViewActivity, which hosts it.
        DzListViewActivity.show(context, new DataFileActivity(listener));
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        // Set title.
        activity.setTitle(R.string.item_data_file_list);
        // Show data file list.
        updateDataFiles();
        // The list is filled before the base onPostCreate runs.
        super.onPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
    }


    protected DataFileActivity(DzActivity.OnProgressListener listener) {
        super(listener);
    }

    protected void updateDataFiles() {
        ItemsBuilder items = new ItemsBuilder();
        items.beginGroup();
        // List the data files in the data path
        List<String> dataFiles = DzFile.listFilesWithExtName(FilePathManager.sDataPath, DzXLSX.SupportedExtNames);
        // A null listing is treated like an empty folder: the group is still opened and closed, so
        // it ends up with no rows.
        if (dataFiles != null) {
            for (String file : dataFiles) {
                items.add(new ItemNameValue(R.drawable.icon_xlsx, file, null, 8) {
                    @Override
                    public void onClick(View v) {
                        // itemName holds the string from the listing, so the caller receives
                        // exactly what listFilesWithExtName returned for that file.
                        mActivity.onOk((String) itemName);
                        mActivity.finish();
                    }
                });
            }
        }
        items.endGroup();
        setAdapter(items);
    }
}

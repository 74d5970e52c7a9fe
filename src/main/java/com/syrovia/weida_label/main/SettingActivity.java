/*
 * Builds the settings list shown inside a DzListViewActivity: show creates a new instance and
 * hands it to that activity, and onPostCreate fills the list. updateView groups rows for the
 * current printer, print history, fonts, logos, default properties, language, an optional tutorial
 * link and version checks, and attaches click actions where a row needs one. showLanguage opens a
 * single-choice list of application languages with a separator after the first entry, and applies
 * the chosen language when confirmed.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCheckUpdate;
import com.syrovia.common.DzString;
import com.syrovia.view.CurrentPrinterValue;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzSingleSelectActivity;
import com.syrovia.view.menu.CheckableLayout;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;

/**
 * 标签编辑软件的设置界面。
 *
 */
public class SettingActivity extends DzListViewClient {
    /**
     * 显示设置界面。
     */
    public static void show(Context context, DzActivity.OnProgressListener listener) {
        DzListViewActivity.show(context, new SettingActivity(listener));
    }

    public SettingActivity(DzActivity.OnProgressListener ls) {
        super(ls);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        // updateView runs before the superclass's onPostCreate, so the title and adapter are set
        // first.
        updateView();
        super.onPostCreate(activity, savedInstanceState);
    }

    protected void updateView() {
        mActivity.setTitle(R.string.main_func_setting);

        // 创建设置界面中的属性列表
        ItemsBuilder builder = new ItemsBuilder();

        builder.beginGroup();
        {
            builder.add(new CurrentPrinterValue(R.drawable.setting_printer));
        }
        builder.endGroup();

        builder.beginGroup();
        {
            // The history row, like the default-property row below, overrides no onClick here.
            builder.add(new ItemNameValue(R.drawable.setting_history, R.string.item_print_history, null));
        }
        builder.endGroup();

        builder.beginGroup();
        {
            builder.add(new ItemNameValue(R.drawable.setting_font, R.string.item_font_manager, null) {
                @Override
                public void onClick(View v) {
                    FontListActivity.show(mActivity, null);
                }
            });

            builder.add(new ItemNameValue(R.drawable.setting_logo, R.string.item_logo_list, null) {
                @Override
                public void onClick(View v) {
                    LogoListActivity.show(mActivity, null);
                }
            });

            builder.add(new ItemNameValue(R.drawable.setting_default, R.string.item_default_prop, null));
        }
        builder.endGroup();

        builder.beginGroup();
        {
            builder.add(new ItemNameValue(R.drawable.setting_language, R.string.item_multi_language, null) {
                @Override
                public void onClick(View v) {
                    showLanguage();
                }
            });
        }
        builder.endGroup();

        // The tutorial group is added only when DzString.simpleHash of the tutorial_url resource
        // returns a non-empty string; that string is the address the row opens with ACTION_VIEW.
        final String tutorial_url = DzString.simpleHash(DzResource.getString(R.string.tutorial_url));
        if (!TextUtils.isEmpty(tutorial_url)) {
            builder.beginGroup();
            {
                builder.add(new ItemNameValue(R.drawable.setting_tutorial, R.string.item_use_tutorial, null) {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(tutorial_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(intent);
                    }
                });
            }
            builder.endGroup();
        }

        builder.beginGroup();
        {
            // Both version rows start the same update check; the current-version row also shows
            // the installed versionName.
            builder.add(new ItemNameValue(R.drawable.setting_version, R.string.item_current_version, DzApplication.getPackageInfo().versionName, 4) {
                @Override
                public void onClick(View v) {
                    (new DzCheckUpdate()).check(mActivity);
                }
            });
            builder.add(new ItemNameValue(R.drawable.setting_checknew, R.string.item_check_newversion, (String) null, 0) {
                @Override
                public void onClick(View v) {
                    (new DzCheckUpdate()).check(mActivity);
                }
            });
        }
        builder.endGroup();

        // 将属性列表显示到设置界面中
        setAdapter(builder);
    }

    protected void showLanguage() {
        final ArrayList<DzApplication.Language> languages = new ArrayList<DzApplication.Language>();
        final ArrayList<Object> langDescs = new ArrayList<Object>();
        for (DzApplication.Language lang : DzApplication.Language.values()) {
            languages.add(lang);
            langDescs.add(DzResource.getString(lang.getDescID()));
        }

        // 在第一项之后插入分隔线
        languages.add(1, null);
        langDescs.add(1, CheckableLayout.ListSeperator);

        // The current language's ordinal is shifted past the separator for any entry after the
        // first: ordinal 0 stays at index 0, while ordinal 2 becomes index 3.
        int nInitSelectIndex = DzApplication.getLanguage().ordinal();
        if (nInitSelectIndex > 0) {
            nInitSelectIndex++;
        }
        final DzSingleSelectActivity.ShowParam param = new DzSingleSelectActivity.ShowParam(R.string.item_multi_language, R.string.str_finish, nInitSelectIndex);
        param.setItems(langDescs);
        DzSingleSelectActivity.show(mActivity, param, new DzActivity.OnProgressListener() {
            @Override
            public void onOk(Activity parent, Object obj) {
                super.onOk(parent, obj);
                // obj is the selected index in the list that includes the separator, so index 3
                // returns the language whose ordinal is 2.
                DzApplication.setLanguage(languages.get((Integer) obj));
            }
        });
    }
}

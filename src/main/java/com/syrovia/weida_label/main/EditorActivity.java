package com.syrovia.weida_label.main;

import android.app.Activity;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzActivity;

/**
 * 标签编辑界面。
 */
public class EditorActivity extends DzActivity {

    public static void newLabel(Activity activity, LabelControl label) {
    }

    public static void editLabel(Activity activity, String controlPath) {
    }

    public static void gotoPage(Activity activity, LabelControl label) {
    }
}

/*
 * Cloud label row that differs from CloudLabelValue only in its layout: it passes the partial row
 * layout to the inherited three-argument initView.
 */
package com.syrovia.weida_label.data;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.android.weida.R;
import com.syrovia.weida_label.manager.LabelsManager;

/**
 * 云端模板列表中的一行（显示用户列表时，位于其旁）：预览、名称和尺寸。
 */
public class CloudPLabelValue extends CloudLabelValue {

    public CloudPLabelValue(LabelsManager.LabelInfo labelInfo) {
        super(labelInfo);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // Everything except the layout choice is left to the inherited three-argument initView.
        return initView(convertView, parent, R.layout.layout_item_label_part_ios);
    }
}

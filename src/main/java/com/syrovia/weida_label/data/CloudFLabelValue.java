/*
 * Cloud label row that differs from CloudLabelValue only in its layout: it passes the full row
 * layout, the one LocalLabelValue uses, to the inherited three-argument initView.
 */
package com.syrovia.weida_label.data;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.android.weida.R;
import com.syrovia.weida_label.manager.LabelsManager;

/**
 * 云端模板列表中的一行（不显示用户列表时）：预览、名称、尺寸和功能按钮。
 */
public class CloudFLabelValue extends CloudLabelValue {

    public CloudFLabelValue(LabelsManager.LabelInfo labelInfo) {
        super(labelInfo);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // Everything except the layout choice is left to the inherited three-argument initView.
        return initView(convertView, parent, R.layout.layout_item_label_full_ios);
    }
}

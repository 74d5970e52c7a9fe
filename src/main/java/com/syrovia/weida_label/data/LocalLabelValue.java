/*
 * Local label row that differs from ItemLabelValue only in its layout: it passes the full row
 * layout, the same one CloudFLabelValue uses, to the inherited initView.
 */
package com.syrovia.weida_label.data;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.android.weida.R;
import com.syrovia.weida_label.manager.LabelsManager;

/**
 * 本地标签列表中的一行：预览、名称、尺寸和功能按钮。
 */
public class LocalLabelValue extends ItemLabelValue {

    public LocalLabelValue(LabelsManager.LabelInfo labelInfo) {
        super(labelInfo);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // Everything except the layout choice is left to the inherited three-argument initView.
        return initView(convertView, parent, R.layout.layout_item_label_full_ios);
    }
}

/*
 * Holds one template's LabelsManager.LabelInfo and fills a list row from it: a LabelView preview
 * loaded from the template file, a name-and-size caption, an orientation icon and optional upload,
 * share, delete and more buttons. The three-argument initView reuses a recycled row or inflates
 * the given layout, then always calls the one-argument initView to bind the data. Which buttons
 * show depends on LoginManager permissions and on whether the template is a cloud one. Every shown
 * button sends its clicks to this item.
 */
package com.syrovia.weida_label.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weida_label.manager.GlobalManager;
import com.syrovia.weida_label.manager.LabelsManager;
import com.syrovia.weida_label.manager.LoginManager;

/**
 * 用于储存本地标签的数据
 */
public abstract class ItemLabelValue extends ItemBase {
    //模板信息
    protected final LabelsManager.LabelInfo mLabelInfo;

    /**
     * 创建本地标签数据对象。
     *
     * @param labelInfo 模板信息。
     */
    public ItemLabelValue(LabelsManager.LabelInfo labelInfo) {
        // Both ItemBase arguments are null; everything the row shows comes from mLabelInfo in
        // initView.
        super(null, null);
        mLabelInfo = labelInfo;
    }

    /**
     * Get template information
     */
    public LabelsManager.LabelInfo getLabelInfo() {
        return mLabelInfo;
    }

    /**
     * 获取文件的名字
     *
     * @return 标签文件名。
     */
    public String getLabelFile() {
        return mLabelInfo.getFileName();
    }

    /**
     * Inflates the row's layout unless a view is recycled, then fills it.
     */
    protected View initView(View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        // Runs for recycled rows too, so a reused view is overwritten with this item's template
        // data.
        initView(convertView);
        return convertView;
    }

    protected void initView(View view) {
        // A null view is ignored, so nothing is bound and no button gets a listener.
        if (view == null) return;

        // 显示预览图。
        LabelView labelView = (LabelView) view.findViewById(R.id.label_view_editor);
        // The global manager is set before loadFile is called. R.id.label_view_editor is cast and
        // used without a null check, so any layout passed in must contain it.
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelView.loadFile(mLabelInfo.getFileName());
        // 显示标签名称和尺寸。
        String text = DzString.noNull(mLabelInfo.labelName) + " (" + (new EditorLength(mLabelInfo.labelWidth).toInput()) + " x " + (new EditorLength(mLabelInfo.labelHeight).toInput()) + ")";
        // The caption has the form name (width x height); the name goes through DzString.noNull
        // and each size is formatted by EditorLength.toInput.
        DzView.setViewContent((TextView) view.findViewById(R.id.item_label_name), text);

        // 设置打印方向。
        int orientationID;
        switch (mLabelInfo.orientation) {
            case Right90:
                orientationID = R.drawable.orientation_right90;
                break;
            case Rotate180:
                orientationID = R.drawable.orientation_rotate180;
                break;
            case Left90:
                orientationID = R.drawable.orientation_left90;
                break;
            // Normal and any orientation not listed above both use the normal icon.
            case Normal:
            default:
                orientationID = R.drawable.orientation_normal;
                break;
        }
        DzView.setViewContent((ImageView) view.findViewById(R.id.item_label_orientation), orientationID);

        // 设置上传云端功能按钮。
        View uploadView = view.findViewById(R.id.item_label_upload);
        if (uploadView != null) {
            // Upload and share test the same permission in opposite ways, so when both views exist
            // exactly one of them is visible.
            if (LoginManager.canUploadTemplate()) {
                uploadView.setVisibility(View.VISIBLE);
                uploadView.setOnClickListener(this);
            } else {
                uploadView.setVisibility(View.GONE);
            }
        }

        // 设置分享功能按钮。
        View shareView = view.findViewById(R.id.item_label_share);
        if (shareView != null) {
            if (LoginManager.canUploadTemplate()) {
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
                shareView.setOnClickListener(this);
            }
        }

        // 设置删除功能按钮。
        View deleteView = view.findViewById(R.id.item_label_delete);
        if (deleteView != null) {
            // Only cloud templates can lose the delete button; local templates always show it.
            if (mLabelInfo.isCloud() && !LoginManager.canDeleteTemplate()) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(this);
            }
        }

        // 设置更多功能按钮。
        View moreView = view.findViewById(R.id.item_label_more);
        // The more button is wired whenever the layout has it, whatever the permissions.
        if (moreView != null) {
            moreView.setOnClickListener(this);
        }
    }

    @Override
    protected boolean isClickable() {
        // The row as a whole reports itself not clickable; actions come through the buttons that
        // were given this item as listener in initView.
        return false;
    }

}

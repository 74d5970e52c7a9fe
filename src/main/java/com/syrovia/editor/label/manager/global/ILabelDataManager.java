/*
 * Declares how a control requests a preview data file, plus helpers that build pick lists from the
 * data sheet attached to the trigger's root container. Each helper fills two parallel lists: the
 * texts shown by ISelectorManager, and the values to report back, which are sheet ids or 1-based
 * column numbers. The selector answers with an index. A wrapping listener turns that index back
 * into the stored value before calling the caller's listener. A result that cannot be parsed as an
 * integer is reported as onCancel.
 */
package com.syrovia.editor.label.manager.global;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.data.DataInfo;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;
import com.syrovia.excel.DzExcel;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供选择找开标签预览数据的接口。
 * 
 */
public interface ILabelDataManager extends Manager {
    /**
     * 提供请求选择预览数据的接口。
     * 
     * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
     * @param old 原数据文件名。
     * @param listener 选择结果监听器。
     * @return 选择结果回调已重置，如果是则 <code>true</code> 否则 <code>false</code>。
     * 注意：仅返回是否能请求进行数据选择的操作结果，选择结果需要在 <code>listener</code> 中进行处理，
     * 回调的选择值为数据文件名。
     */
    public boolean selectDataFile(BaseControl trigger, String old, GlobalManager.OnSelectionListener listener);

    /**
     * 工具接口。
     */
    public static class Helper {
        /**
         * 便捷接口，提供打开 Excel 中工作表的交互接口。
         * 
         * @param manager 界面管理接口。
         * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
         * @param old 原工作表ID。
         * @param listener 选择结果监听器。
         * @return 操作结果，如果是则 <code>true</code> 否则 <code>false</code>。
         */
        public static boolean selectDataSheet(ISelectorManager manager, BaseControl trigger, String old, final GlobalManager.OnSelectionListener listener) {
            // Without a selector or a trigger there is no way to show the choice, so the request
            // fails at once.
            if (manager == null || trigger == null)
                return false;

            // Both the data info and its current sheet must exist, even though the sheet list
            // below is read from the Excel workbook.
            DataInfo dataInfo = trigger.getRootContainer().getDataSheet();
            if (dataInfo == null || dataInfo.mSheet == null)
                return false;

            final List<String> items = new ArrayList<String>();
            final List<String> datas = new ArrayList<String>();
            // The items and datas lists always grow together, so position k in the selector maps
            // to the sheet id at position k.
            for (DzExcel.DzSheet i : dataInfo.mExcel.listSheets) {
                if (i.hasContent()) {
                    items.add(i.sheetName);
                    datas.add(i.sheetId);
                }
            }

            // When no sheet has content, every sheet is offered instead, so the user still gets a
            // choice.
            if (items.isEmpty()) {
                for (DzExcel.DzSheet i : dataInfo.mExcel.listSheets) {
                    items.add(i.sheetName);
                    datas.add(i.sheetId);
                }
            }

            // Reached only when the workbook lists no sheets at all.
            if (items.isEmpty())
                return false;

            // indexOf returns -1 when old is not among the collected ids, and that -1 is passed as
            // the preselected index.
            return manager.selectIterable(trigger, R.string.DzLabelEditor_dataSheet_prop_name, items, datas.indexOf(old), new GlobalManager.OnSelectionListener() {
                @Override
                public void onOk(Object sender, Object result) {
                    // The selector's result is read as an index into datas. For example, with
                    // sheets A, B and C where B is empty, the lists become [A, C] and [idA, idC],
                    // and index 1 reports idC.
                    DzInteger idx = DzInteger.parse(result);
                    if (idx != null) {
                        listener.onOk(sender, datas.get(idx.value));
                    } else {
                        listener.onCancel(sender);
                    }
                }

                @Override
                public void onCancel(Object sender) {
                    listener.onCancel(sender);
                }
            });
        }

        /**
         * 便捷接口，提供打开 Excel 中工作表的列交互接口。
         * 
         * @param manager 界面管理接口。
         * @param trigger 触发请求的对象，用于弹出相应的对话框等操作。
         * @param isImage 是否是关联图片。
         * @param old 原列。
         * @param listener 选择结果监听器。
         * @return 操作结果，如果是则 <code>true</code> 否则 <code>false</code>。
         */
        public static boolean selectDataColumn(ISelectorManager manager, BaseControl trigger, boolean isImage, int old, final GlobalManager.OnSelectionListener listener) {
            if (manager == null || trigger == null)
                return false;

            DataInfo dataInfo = trigger.getRootContainer().getDataSheet();
            if (dataInfo == null || dataInfo.mSheet == null)
                return false;

            final List<String> items = new ArrayList<String>();
            final List<Integer> datas = new ArrayList<Integer>();
            // Columns are numbered from 1 while headers is indexed from 0, hence get(i - 1). For
            // example, with headers [Name, Photo, Price] and text in columns 1 and 3, the lists
            // become [Name, Price] and [1, 3].
            for (int i = 1; i <= dataInfo.mSheet.headers.size(); ++i) {
                if (isImage ? dataInfo.mSheet.hasImage(i) : dataInfo.mSheet.hasText(i)) {
                    items.add(dataInfo.mSheet.headers.get(i - 1));
                    datas.add(i);
                }
            }

            // No column holds the requested kind of data (image or text), so there is nothing to
            // offer.
            if (items.isEmpty())
                return false;

            return manager.selectIterable(trigger, R.string.DzLabelEditor_dataColumn_prop_name, items, datas.indexOf(old), new GlobalManager.OnSelectionListener() {
                @Override
                public void onOk(Object sender, Object result) {
                    // Continuing the example, an old value of 3 preselects index 1, and choosing
                    // index 1 reports column 3 to the listener.
                    DzInteger idx = DzInteger.parse(result);
                    if (idx != null) {
                        listener.onOk(sender, datas.get(idx.value));
                    } else {
                        listener.onCancel(sender);
                    }
                }

                @Override
                public void onCancel(Object sender) {
                    listener.onCancel(sender);
                }
            });
        }
    }
}

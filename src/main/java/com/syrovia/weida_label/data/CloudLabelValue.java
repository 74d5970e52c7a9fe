/*
 * Abstract label row for cloud print templates; it only passes the template information on to
 * ItemLabelValue.
 */
package com.syrovia.weida_label.data;

import com.syrovia.weida_label.manager.LabelsManager;

/**
 * 云打印模板的数据
 */
public abstract class CloudLabelValue extends ItemLabelValue {

    /**
     * 创建云打印模板数据对象。
     *
     * @param labelInfo 模板信息。
     */
    public CloudLabelValue(LabelsManager.LabelInfo labelInfo) {
        super(labelInfo);
    }

}

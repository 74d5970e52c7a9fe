package com.syrovia.weida_label.data;

/**
 * 本地数据搜索到的标签的数据
 */
public class SearchLabelValue {
}

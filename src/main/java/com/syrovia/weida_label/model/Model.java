/*
 * ModelInfo is a printer model entry compared by name and series, and ModelInfos lists such
 * entries for one factory ID.
 */
package com.syrovia.weida_label.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.DzString;

/**
 * 机型相关对象
 */
public interface Model {
    /**
     * 机型信息
     */
    public static class ModelInfo extends Base.CBase {
        /**
         * 机型名称
         */
        @JSONField
        public String modelName;

        /**
         * 机型系列
         */
        @JSONField
        public String modelSeries;

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            // Equal only when other is a ModelInfo whose modelName and modelSeries both match
            // under DzString.equals; every other case, null or another type included, gives
            // ContentChanged, never BothChanged.
            return ((other instanceof ModelInfo) && DzString.equals(modelName, ((ModelInfo) other).modelName)
                    && DzString.equals(modelSeries, ((ModelInfo) other).modelSeries)) ? Base.CResult.Equal
                    : Base.CResult.ContentChanged;
        }
    }

    /**
     * 机型信息列表
     */
    public static class ModelInfos extends ApiResult.VersionItems<ModelInfo> {
        /**
         * 厂商编码
         */
        @JSONField
        public String factoryID;
    }
}

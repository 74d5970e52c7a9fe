package com.syrovia.zxing;

/**
 * Encoder相关配置项定义.
 */
public enum EncodeHintType {
  /**
   * 纠错级别
   */
  ERROR_CORRECTION,

  /**
   * 编码文本时的字符集，如UTF-8/ISO-8859-1
   */
  CHARACTER_SET,

  /**
   * Data Matrix编码形状.
   */
  DATA_MATRIX_SHAPE,

  /**
   * 最小尺寸
   */
  MIN_SIZE,

  /**
   * 最大尺寸
   */
  MAX_SIZE,

  /**
   * 边界大小
   */
  MARGIN,

  /**
   * 是否使用紧凑型PDF417码.
   */
  PDF417_COMPACT,

  /**
   * PDF417压缩模式
   */
  PDF417_COMPACTION,

  /**
   * PDF417条形码行列数范围：minimum rows, maximum rows,
   * minimum columns, and maximum columns.
   */
  PDF417_DIMENSIONS,

  /**
   * Aztec码层数，用负数表示紧凑的Aztec码.
   */
  AZTEC_LAYERS,
}

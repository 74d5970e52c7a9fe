/*
 * Names every format the label can draw; each oned writer stamps its constant on the RealContents
 * it returns from normalize, so the result records which format it was normalized for.
 */
package com.syrovia.zxing;

/**
 * Barcode formats the label can draw: zxing's standard ones and the app's own additions, which
 * are variants of a standard format (ISBN of EAN-13, extended Code 39) or other 2 of 5 codes.
 */
public enum BarcodeFormat {
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    EAN_8,
    EAN_13,
    ITF,
    QR_CODE,
    UPC_A,
    UPC_E,

    /** EAN-13 with the "978" prefix. */
    ISBN,
    /** Code 39 in full ASCII mode. */
    ECODE_39,
    /** ITF of 14 digits, the last one a check digit. */
    ITF_14,
    /** Data Logic 2 of 5, as used by China Post. */
    CHINA_POST,
    MATRIX_25,
    INDUSTRIAL_25,
}

/*
 * Encoder maps these to zxing's levels by constant name, so the names must match zxing's.
 */
package com.syrovia.zxing.qrcode.decoder;

/**
 * QR code error correction levels: about 7%, 15%, 25% and 30% of the codewords can be restored.
 */
public enum ErrorCorrectionLevel {
    L,
    M,
    Q,
    H,
}

/*
 * Holds the module matrix of one encoded QR code; the package-private constructor keeps its
 * creation inside this package.
 */
package com.syrovia.zxing.qrcode.encoder;

/**
 * An encoded QR code.
 */
public final class QRCode {

    private final ByteMatrix matrix;

    QRCode(ByteMatrix matrix) {
        this.matrix = matrix;
    }

    public ByteMatrix getMatrix() {
        return matrix;
    }

}

/*
 * Wraps zxing's QR matrix with getters only. The package-private constructor lets only this
 * package create one, and every getter forwards to the wrapped matrix.
 */
package com.syrovia.zxing.qrcode.encoder;

/**
 * The modules of an encoded QR code without quiet zone: get returns 1 for a dark module and 0
 * for a light one. Reads zxing's matrix.
 */
public final class ByteMatrix {

    private final com.google.zxing.qrcode.encoder.ByteMatrix matrix;

    ByteMatrix(com.google.zxing.qrcode.encoder.ByteMatrix matrix) {
        this.matrix = matrix;
    }

    /**
     * x is the column and y the row.
     */
    public byte get(int x, int y) {
        return matrix.get(x, y);
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }

}

/*
 * Keeps a width by height grid of flags in one row-major array, index y * width + x, all clear at
 * first; the writers set whole rectangles of bars and readers test single cells.
 */
package com.syrovia.zxing.common;

/**
 * A two-dimensional matrix of bits, x the column and y the row. A set bit is a dark module or
 * pixel.
 */
public final class BitMatrix {

    private final int width;
    private final int height;
    private final boolean[] bits;

    public BitMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        this.bits = new boolean[width * height];
    }

    public boolean get(int x, int y) {
        return bits[y * width + x];
    }

    /**
     * Sets every bit of the rectangle of `width` columns and `height` rows at (left, top).
     */
    public void setRegion(int left, int top, int width, int height) {
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                // this.width is needed because the width parameter shadows the field; using the
                // parameter here would compute the wrong row offset.
                bits[y * this.width + x] = true;
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}

/*
 * Immutable result of one encode call, keeping the normalized contents, the requested size and the
 * smallest size that fits next to the matrix.
 */
package com.syrovia.barcode.encoder;

import com.syrovia.zxing.common.BitMatrix;

public class EncodeResult
{
    public final BaseEncoder.RealContents realContents;
    public final int reqWidth;
    public final int reqHeight;
    /**
     * Smallest size in modules that fits, including any QR quiet zone.
     */
    public final int minWidth;
    public final int minHeight;
    /**
     * Null when encoding failed or the requested size was too small.
     */
    public final BitMatrix matrix;

    public EncodeResult(BaseEncoder.RealContents realContents, int reqWidth, int reqHeight, int minWidth, int minHeight, BitMatrix matrix)
    {
        this.realContents = realContents;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.matrix = matrix;
    }
}

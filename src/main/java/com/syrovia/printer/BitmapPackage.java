/*
 * Turns an Android bitmap into a list of printer command packages held in a PackageBuffer list.
 * start reads margins and settings from a Bundle and pushes header packages. print(Bitmap)
 * thresholds each pixel row into a 1-bit row and feeds it to print(byte[]), whose mLineAction
 * state machine merges runs of blank or identical rows. pushLine and pushPrint then emit feed or
 * raster packages, optionally run-length coded (calcRLEX) or coded as a difference from the
 * previous row (calcRLED). end flushes the pending run, patches the page-parameter package with
 * peak dot counts and appends a closing package, so calls must go start, print, end, and only then
 * getBufferList.
 */
package com.syrovia.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzByte;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

public class BitmapPackage {

    public static final DzLog Log = DzLog.getLog("Bluetooth.BitmapPackage");

    /**
     * Read once from config with a default of true; a constructor further requires
     * isNewPackageStart and its superBitmap argument before enabling super bitmap output.
     */
    public static boolean SupportSuperBitmap = DzConfig.getBool(R.string.DzPrinter_support_super_bitmap, true);

    /**
     * Captured from DataPackage at construction; it gates the short 1b 4a feed packages, the super
     * bitmap path and the RLE debug statistics.
     */
    public final boolean isNewPackageStart;
    public boolean supportSuperBitmap;

    /**
     * Bit 0x10 of the hardware flags selects super bitmap support.
     */
    public BitmapPackage(IDzPrinter2.PrinterParam printerParam) {
        this(printerParam.printerDPI, printerParam.printerWidth, (printerParam.hardwareFlags & 0x10) != 0, printerParam.softwareFlags);
    }

    /**
     * No super bitmap and no software flags, so pushPrint only ever emits plain 0x21 packages.
     */
    public BitmapPackage(int printerDPI, int printerWidth) {
        this(printerDPI, printerWidth, false, 0);
    }

    public BitmapPackage(int printerDPI, int printerWidth, boolean superBitmap, int softwareFlags) {
        this.mSoftwareFlags = softwareFlags;
        this.isNewPackageStart = DataPackage.isNewPackageStart();
        this.supportSuperBitmap = SupportSuperBitmap && isNewPackageStart;

        this.mPrinterDPI = printerDPI;
        this.mPrinterWidth = printerWidth;
        // Rounds up to whole bytes: 384 dots give 48 bytes, 385 give 49.
        this.mByteWidth = (printerWidth + 7) / 8;

        if (!superBitmap) this.supportSuperBitmap = false;

        this.mLineAction = LineAction.None;
    }

    /**
     * If print(bitmap) fails, end() is skipped by the short-circuit, so the buffer gets no closing
     * 0x28 package.
     */
    public boolean print(Bitmap bitmap, Bundle printParam) {
        start(printParam);
        return print(bitmap) && end();
    }

    /**
     * Resets every per-page counter and the buffer, so the same object can build another page.
     * Until this runs, mLineAction is None and the row methods refuse work.
     */
    protected void start(Bundle printParam) {
        if (printParam == null)
            printParam = new Bundle();

        Log.i("Start BitmapPackage");

        if (Log.dEnabled()) {
            Log.d(printParam.toString());
            Log.d("PrinterDPI   : " + mPrinterDPI);
            Log.d("PrinterWidth : " + mPrinterWidth);
        }

        // 清空包缓冲区。
        mBuffer = new PackageBuffer.PackageBufferList();

        // 页边距
        int libVersion;

        // A 0.01 mm value takes precedence over the pixel value. For example 300 (3 mm) at 203 dpi
        // gives 3 × 7.992 ≈ 23.98, rounded to 24 px. With neither key present the -1 is clamped to
        // 0.
        libVersion = printParam.getInt("RIGHT_MARGIN_01MM", -1);
        if (libVersion < 0)
            libVersion = printParam.getInt("RIGHT_MARGIN_PX", -1);
        else
            libVersion = Math.round(libVersion / 100.0f * (mPrinterDPI / 25.4f));
        mRightMargin = Math.max(0, libVersion);

        libVersion = printParam.getInt("TOP_MARGIN_01MM", -1);
        if (libVersion < 0)
            libVersion = printParam.getInt("TOP_MARGIN_PX", -1);
        else
            libVersion = Math.round(libVersion / 100.0f * (mPrinterDPI / 25.4f));
        mTopMargin = Math.max(0, libVersion);

        libVersion = printParam.getInt("BOTTOM_MARGIN_01MM", -1);
        if (libVersion < 0)
            libVersion = printParam.getInt("BOTTOM_MARGIN_PX", -1);
        else
            libVersion = Math.round(libVersion / 100.0f * (mPrinterDPI / 25.4f));
        mBottomMargin = Math.max(0, libVersion);

        // 当前打印状态。
        mLineAction = LineAction.Line;
        // The top margin starts the pending blank count, so it goes out merged with any blank rows
        // at the top of the image.
        mLineCount = mTopMargin;
        mPrevData = null;
        mLineData = null;
        mPrevBytes = 0;
        mLineBytes = 0;
        // Ring buffer length is the number of dot lines in 3 mm: at 203 dpi, 609 / 25.4 + 0.5 =
        // 24.48, truncated to 24.
        mLELineDots = new int[(int) (mPrinterDPI * 3 / 25.4 + 0.5)];
        mLELineDotsCount = 0;
        mLELineDotsIndex = 0;
        mMaxSfDots = 0;
        mMaxLEDots = 0;
        mMinSfDots = 0;
        mTotalDots = 0;

        // 统计信息。
        mSumLines = 0;
        mSumPrints = 0;
        mSumRLE_Xs = 0;
        mSumRLE_Ds = 0;
        mSumRepeats = 0;
        mRLEXSaved = 0;
        mRLEDSaved = 0;

        // 设置一些默认参数。
        pushPackage((byte) 0x20);
        // Offset where the following 0x25 package begins inside the head buffer; end() copies a
        // rebuilt 0x25 package over these same bytes, so this one only reserves the spot.
        mPageParamOffset = mBuffer.head().getBufLen();
        byte data[] = new byte[4];
        // Both values start at the 16384 base with zero dots; end() rewrites them as 16384 plus
        // the measured peaks.
        DataPackage.pushEBV(data, 0 * 2, (short) 16384);
        DataPackage.pushEBV(data, 1 * 2, (short) 16384);
        pushPackage(new DataPackage((byte) 0x25, data));

        // Print Density
        if ((libVersion = printParam.getInt("PRINT_DENSITY", -1)) >= 0 && libVersion < 255)
            pushPackage((byte) 0x43, (byte) libVersion);
        // Print Speed
        if ((libVersion = printParam.getInt("PRINT_SPEED", -1)) >= 0 && libVersion < 255)
            pushPackage((byte) 0x44, (byte) libVersion);
        // Gap Type
        if ((libVersion = printParam.getInt("GAP_TYPE", -1)) >= 0 && libVersion < 255)
            pushPackage((byte) 0x42, (byte) libVersion);
        // Gap Length
        if ((libVersion = printParam.getInt("GAP_LENGTH_01MM", -1)) < 0) {
            // Pixels convert to 0.01 mm with integer division: 24 px at 203 dpi gives 60960 / 203
            // = 300.
            libVersion = printParam.getInt("GAP_LENGTH_PX", -1);
            if (libVersion >= 0)
                libVersion = (2540 * libVersion / mPrinterDPI);
        }
        if (libVersion >= 0) {
            // Values above 16383 go as three raw bytes, the first tagged with 0xc0 and carrying 22
            // value bits capped at 0x3fffff. For example 20000 = 0x4E20 becomes c0 4e 20.
            if (libVersion > 16383) {
                libVersion = Math.min(libVersion, 0x3fffff);
                data = new byte[3];
                data[0] = (byte) (0xc0 | (libVersion >>> 16 & 0xff));
                data[1] = (byte) ((libVersion >>> 8) & 0xff);
                data[2] = (byte) ((libVersion) & 0xff);
                pushPackage(new DataPackage((byte) 0x45, data));
            } else {
                pushPackage((byte) 0x45, (short) libVersion, true);
            }
        }
        // Motor Mode
        if ((libVersion = printParam.getInt("MOTOR_MODE", -1)) >= 0 && libVersion < 255)
            pushPackage((byte) 0x47, (byte) libVersion);

        // 打印方向。
        if ((libVersion = printParam.getInt("PRINT_DIRECTION", -1)) >= 0)
            mDirection = DzBitmap.Direction.valueOf(libVersion);
        else
            mDirection = DzBitmap.Direction.Normal;
        Log.d("Direction    : " + mDirection.toString());

        // 打印阈值。
        if ((libVersion = printParam.getInt("IMAGE_THRESHOLD", -1)) > 0 && libVersion < 255)
            mThreshold = libVersion;
        else
            mThreshold = 192;
        Log.d("Threshold    : " + mThreshold);
    }

    protected boolean print(Bitmap bitmap) {
        if (bitmap == null)
            return false;

        // Adjust bitmap.
        Bitmap bmp = DzBitmap.adjustBitmap(bitmap, mDirection, Bitmap.Config.ARGB_8888);
        if (bmp == null)
            return false;

        // Page width in bytes includes the margins but is capped at the printer width. A 300 px
        // bitmap with a 24 px right margin gives (300 + 24 + 7) / 8 = 41 bytes.
        int pageWidth = (bmp.getWidth() + mLeftMargin + mRightMargin + 7) / 8;
        if (pageWidth > (mPrinterWidth + 7) / 8) pageWidth = (mPrinterWidth + 7) / 8;
        int byteWidth = (bmp.getWidth() + 7) / 8;
        int printWidth = bmp.getWidth();
        int printHeight = bmp.getHeight();
        // A wider bitmap is clipped to the printer width. A narrower one shrinks mByteWidth for
        // this object from here on, which also sizes the rows, the RLE buffers and the statistics.
        if (byteWidth > mByteWidth) {
            printWidth = mByteWidth * 8;
        } else {
            mByteWidth = byteWidth;
        }
        pushPackage((byte) 0x27, (short) pageWidth, true);
        pushPackage((byte) 0x26, (short) (mTopMargin + printHeight + mBottomMargin), true);

        // With stride printWidth, only the left printWidth columns are read when the bitmap was
        // clipped.
        int[] pixs = new int[printWidth * printHeight];
        bmp.getPixels(pixs, 0, printWidth, 0, 0, printWidth, printHeight);
        // Only the intermediate copy made by adjustBitmap is recycled, never the caller's bitmap.
        if (bmp != bitmap)
            bmp.recycle();

        int offset = 0;
        for (int row = 0; row < printHeight; row++) {
            // A fresh array is needed per row because print(byte[]) keeps a reference in
            // mLineData, and later mPrevData, for comparison; reusing one array would alter rows
            // already held.
            byte data[] = new byte[mByteWidth];
            for (int col = 0; col < printWidth; col++) {
                int pix = pixs[offset++];
                int gray = DzBitmap.toGray(pix);
                // Pixels pack MSB first: column 10 sets mask 0x20 in byte 1.
                if (gray <= mThreshold)
                    data[col / 8] |= (0x80 >>> (col % 8));
            }
            print(data);
        }

        return true;
    }

    protected boolean line() {
        return line(1);
    }

    /**
     * Blank rows only extend the pending count while in Line state. In Print state the pending
     * printed run is flushed first and a new blank count starts. Returns false before start() or
     * after end().
     */
    protected boolean line(int lineCount) {
        switch (mLineAction) {
            case None:
                return false;

            case Line:
                mLineCount += lineCount;
                break;

            case Print:
                pushPrint();
                mLineData = null;
                mLineBytes = 0;
                mLineCount = lineCount;
                break;

            default:
                return false;
        }
        mLineAction = LineAction.Line;
        return true;
    }

    protected boolean print(byte data[]) {
        return print(data, 1);
    }

    /**
     * Trims trailing zero bytes by finding the last nonzero byte within mByteWidth; an all-zero
     * row is treated as a blank line. A row equal to the pending one in trimmed length and content
     * only raises mLineCount, so pushPrint later sends it once with a repeat.
     */
    protected boolean print(byte data[], int lineCount) {
        if (mLineAction == LineAction.None)
            return false;

        int count = Math.min(data.length, mByteWidth);
        while (--count >= 0) {
            if (data[count] != 0)
                break;
        }
        if (count < 0)
            return line(lineCount);
        ++count;

        // First, we push line data.
        switch (mLineAction) {
            case None:
                return false;

            case Line:
                // Flushes the pending blank run, including the top margin on the first printed
                // row.
                pushLine(mLineCount);
                break;

            case Print:
                if (mLineBytes != count || !DzArrays.equals(mLineData, data, 0, count)) {
                    pushPrint();
                } else {
                    mLineCount += lineCount;
                    return true;
                }
                break;

            default:
                return false;
        }
        // The row is kept by reference, not copied.
        mLineData = data;
        mLineBytes = count;
        mLineCount = lineCount;
        mLineAction = LineAction.Print;

        return true;
    }

    /**
     * Bottom margin is merged into a pending blank run, or fed after the last printed run. Returns
     * false when start() never ran or end() already ran.
     */
    protected boolean end() {
        switch (mLineAction) {
            case None:
                return false;

            case Line:
                pushLine(mLineCount + mBottomMargin);
                break;

            case Print:
                pushPrint();
                pushLine(mBottomMargin);
                break;

            default:
                return false;
        }
        mLineAction = LineAction.None;

        byte data[] = new byte[4];
        DataPackage.pushEBV(data, 0 * 2, (short) (16384 + mMaxSfDots));
        DataPackage.pushEBV(data, 1 * 2, (short) (16384 + mMaxLEDots));
        data = new DataPackage((byte) 0x25, data).toBytes();
        // Overwrites the reserved 0x25 package from start() with the real peak values.
        DzArrays.copyTo(mBuffer.head().getBuffer(), mPageParamOffset, data);

        pushPackage((byte) 0x28);
        // Counts every emitted line, blank feeds and margins included.
        int sumLines = mSumLines + mSumPrints + mSumRLE_Xs + mSumRLE_Ds;

        if (Log.dEnabled()) {
            Log.d("Line  Bytes  : " + mByteWidth);
            Log.d("Image Lines  : " + sumLines);
            Log.d("Buffer Count : " + mBuffer.packageCount());
            Log.d(" MaxSfDots   : " + mMaxSfDots);
            Log.d(" MaxLEDots   : " + mMaxLEDots);
            Log.d(" MinSfDots   : " + mMinSfDots);
            Log.d(" TotalDots   : " + mTotalDots);
            Log.d(" =============");
            Log.d(" SumLines    : " + mSumLines);
            Log.d(" SumPrints   : " + mSumPrints);
            if (isNewPackageStart) {
                Log.d(" SumRLEXs    : " + mSumRLE_Xs);
                Log.d(" SumRLEDs    : " + mSumRLE_Ds);
                Log.d(" SumRepeats  : " + mSumRepeats);
                Log.d(" =============");
                Log.d(" RLEXSaved   : " + mRLEXSaved);
                Log.d(" RLEDSaved   : " + mRLEDSaved);
            }
        }
        Log.i(" Total Bytes : " + mBuffer.totalLength());
        int totalBytes = mByteWidth * sumLines;
        Log.i(" Image Bytes : " + totalBytes);
        // Double division, so zero lines give Infinity or NaN in the log instead of an exception.
        Log.i(String.format("    Percent  : %.2f%%", mBuffer.totalLength() * 100.0 / totalBytes));

        Log.i("End   BitmapPackage");

        return true;
    }

    public PackageBuffer.PackageBufferList getBufferList() {
        // Null when start() never ran or nothing was pushed.
        return (mBuffer == null || mBuffer.isEmpty()) ? null : mBuffer;
    }

    public String toString() {
        return (mBuffer == null || mBuffer.isEmpty()) ? "Empty Bitmap Package" : "Bitmap Buffer Count : " + mBuffer.packageCount() + ", Total Bytes : " + mBuffer.totalLength();
    }

    /**
     * Feeds blank lines as 0x22 packages holding count minus one, in chunks of 16384. For example
     * 20000 lines give one chunk of 16384, then 3616 sent as 3615. When isNewPackageStart is set,
     * a remainder of up to 255 lines goes as 1b 4a n instead.
     */
    protected void pushLine(int lineCount) {
        if (lineCount <= 0) return;

        // Blank lines enter the dot window with zero dots, which lowers the running average.
        pushPrintDots(0, lineCount);

        mSumLines += lineCount;
        while (lineCount > 16383) {
            pushPackage((byte) 0x22, (short) 16383, true);
            lineCount -= 16384;
        }
        if (lineCount > 0) {
            if (isNewPackageStart && lineCount <= 255) {
                pushPackage(DataPackage.obtain(new byte[]{0x1b, 0x4a, (byte) lineCount}));
            } else {
                pushPackage((byte) 0x22, (short) (lineCount - 1), true);
            }
        }
        // Clearing the previous row means the next printed row is coded against nothing rather
        // than a row from before the gap.
        mPrevData = null;
        mPrevBytes = 0;
    }

    /**
     * Emits mLineCount copies of mLineData. Leading zero bytes are skipped, and trailing is the
     * byte count from the first nonzero byte to the trimmed end.
     */
    protected void pushPrint() {
        if (mLineCount <= 0) return;

        byte update[] = mLineData;
        int count = mLineCount;

        int leading = 0;
        while (leading < mLineBytes && update[leading] == 0)
            leading++;
        int trailing = mLineBytes - leading;

        // Count Print Dots.
        int dots = 0;
        for (int ix = leading; ix < mLineBytes; ix++)
            dots += DzByte.bitCount(update[ix]);
        pushPrintDots(dots, count);

        // 一次发送打印命令。
        if (!supportSuperBitmap || mSumPrints <= 0) {
            mSumPrints += count;
            byte data[] = new byte[4];
            // Each 0x21 package carries the repeat minus one and the leading offset, then bytes
            // leading to mLineBytes. Runs longer than 0x3fff lines split into 0x4000-line packages
            // encoded as 0x3fff.
            int offset = DataPackage.pushEBV(data, 0, (short) 0x3fff);
            offset = DataPackage.pushEBV(data, offset, (short) leading);
            while (count > 0x3fff) {
                pushPackage(new DataPackage((byte) 0x21, data, 0, offset, update, leading, mLineBytes));
                count -= 0x4000;
            }
            if (count > 0) {
                offset = DataPackage.pushEBV(data, 0, (short) (count - 1));
                offset = DataPackage.pushEBV(data, offset, (short) leading);
                pushPackage(new DataPackage((byte) 0x21, data, 0, offset, update, leading, mLineBytes));
            }
        } else {
            // appendRLEData rejects codes beyond mByteWidth × 8 bits, so the packed codes fit
            // within mByteWidth bytes; the extra 4 bytes are slack.
            byte rleX[] = new byte[mByteWidth + 4];
            byte rleD[] = new byte[mByteWidth + 4];
            int rle_Xs = 0, rle_Ds = 0;

            // Software flag 0x10 enables the horizontal RLE and 0x40 the row-difference RLE. A
            // disabled or failed coding leaves a count of 0, whose cost of mByteWidth + 100 can
            // never win.
            if ((mSoftwareFlags & 0x10) != 0)
                rle_Xs = calcRLEX(update, mLineBytes, rleX);
            if ((mSoftwareFlags & 0x40) != 0)
                rle_Ds = calcRLED(mPrevData, mPrevBytes, update, mLineBytes, rleD);

            // Byte estimates treat a value below 192 as one byte cheaper than a larger one. Ten
            // RLE codes cost (50 + 7) / 8 + 3 = 10 bytes. An RLE form is used only when strictly
            // cheaper than plain data, and RLEX wins a tie with RLED.
            int bytesX = (leading < 192 ? 3 : 4) + trailing +  //Print
                    (trailing < 192 ? 1 : 2);
            int bytes1 = (rle_Xs <= 0 ? mByteWidth + 100 : //RLEX
                    ((rle_Xs * 5 + 8 - 1) / 8 +
                            (rle_Xs < 192 ? 3 : 4)));
            int bytes2 = (rle_Ds <= 0 ? mByteWidth + 100 : //RLED
                    ((rle_Ds * 5 + 8 - 1) / 8 +
                            (rle_Ds < 192 ? 3 : 4)));

            if (bytes1 < bytesX && bytes1 <= bytes2) {
                mSumRLE_Xs += count;
                mRLEXSaved += bytesX - bytes1;
                pushRLE((byte) 0x2c, rleX, rle_Xs);
            } else if (bytes2 < bytesX) {
                mSumRLE_Ds += count;
                mRLEDSaved += bytesX - bytes2;
                pushRLE((byte) 0x2D, rleD, rle_Ds);
            } else {
                mSumPrints += count;
                byte data[] = new byte[trailing + 6];
                data[0] = DataPackage.HOST_TO_DEVICE_DATA_START;
                data[1] = 0x2b;
                int offset = DataPackage.pushEBV(data, 2, leading);
                offset = DataPackage.pushEBV(data, offset, trailing);
                DzArrays.copyTo(data, offset, update, leading, mLineBytes);
                offset += trailing;
                pushPackage(DataPackage.obtain(data, offset));
            }
            // The chosen encoding sends one line; the remaining count − 1 copies go as 0x2e repeat
            // packages.
            pushRepeat(count - 1);
        }

        // Kept so calcRLED on the next run can code against this row.
        mPrevData = mLineData;
        mPrevBytes = mLineBytes;
    }

    /**
     * Packs a command byte, the code count and ceil(5 × n / 8) bytes of codes: 10 codes take 7
     * bytes.
     */
    protected void pushRLE(byte cmd, byte data[], int rlCount) {
        if (rlCount <= 0) return;
        int bytes = (rlCount * 5 + 8 - 1) / 8;
        byte buffer[] = new byte[bytes + 4 + 4];
        buffer[0] = DataPackage.HOST_TO_DEVICE_DATA_START;
        buffer[1] = cmd;
        int offset = DataPackage.pushEBV(buffer, 2, rlCount);
        DzArrays.copyTo(buffer, offset, data, 0, bytes);
        offset += bytes;
        pushPackage(DataPackage.obtain(buffer, offset));
    }

    /**
     * Splits count greedily into table lengths, largest first. Each 5-bit code holds the table
     * index in its low 4 bits and 0x10 for runs of set or differing bits. For example 50 with
     * isSame becomes 48 (0x1e) then 2 (0x11). A count of 0 appends nothing. Returns false once the
     * codes would exceed mByteWidth × 8 bits; callers then return 0.
     */
    protected boolean appendRLEData(byte data[], DzInteger index, boolean isSame, int count) {
        if (count > 0) {
            int tarIdx = index.value * 5 / 8;
            int ix = s_SuperBitmapRLELength.length - 1;
            while (count > 0) {
                if (count >= s_SuperBitmapRLELength[ix]) {
                    count -= s_SuperBitmapRLELength[ix];
                    int rle = (ix | (isSame ? 0x10 : 0));
                    if (++index.value * 5 > mByteWidth * 8)
                        return false;
                    // Each run code takes 5 bits, packed from the high bit down.
                    switch (index.value % 8) {
                        case 0:
                            data[tarIdx++] |= rle;
                            break;
                        case 1:
                            data[tarIdx] |= rle << 3;
                            break;
                        case 2:
                            data[tarIdx++] |= rle >>> 2;
                            data[tarIdx] |= (rle & 0x03) << 6;
                            break;
                        case 3:
                            data[tarIdx] |= rle << 1;
                            break;
                        case 4:
                            data[tarIdx++] |= rle >>> 4;
                            data[tarIdx] |= (rle & 0x0f) << 4;
                            break;
                        case 5:
                            data[tarIdx++] |= rle >>> 1;
                            data[tarIdx] |= (rle & 0x01) << 7;
                            break;
                        case 6:
                            data[tarIdx] |= rle << 2;
                            break;
                        case 7:
                            data[tarIdx++] |= rle >>> 3;
                            data[tarIdx] |= (rle & 0x07) << 5;
                            break;
                        default:
                            break;
                    }
                } else {
                    --ix;
                }
            }
        }
        return true;
    }

    /**
     * Walks the bits MSB first, alternating runs of clear and set bits, and returns the code
     * count, or 0 for an empty row or overflow. A closing run of clear bits is never emitted. For
     * example, a single byte 0xF0 yields one code, 0x13, for four set bits.
     */
    protected int calcRLEX(byte data[], int bytes, byte result[]) {
        if (bytes <= 0) return 0;

        int count = 0;
        boolean isSame = false;
        int ix = 0, mask = 0x80;
        DzInteger rlCount = new DzInteger();

        while (true) {
            if ((data[ix] & mask) != 0x00) {
                if (isSame) {
                    ++count;
                } else {
                    if (!appendRLEData(result, rlCount, false, count))
                        return 0;
                    isSame = true;
                    count = 1;
                }
            } else {
                if (isSame) {
                    if (!appendRLEData(result, rlCount, true, count))
                        return 0;
                    isSame = false;
                    count = 1;
                } else {
                    ++count;
                }
            }
            if (mask == 0x01) {
                if (++ix >= bytes) break;
                mask = 0x80;
            } else {
                mask >>>= 1;
            }
        }

        if (isSame) {
            if (!appendRLEData(result, rlCount, true, count))
                return 0;
        }

        return rlCount.value;
    }

    /**
     * Marks bits where the current row differs from the previous one over the shared bytes; past
     * that, the longer row's own bits count as differences. Runs are coded exactly as in calcRLEX.
     */
    protected int calcRLED(byte prev[], int prevBytes, byte data[], int bytes, byte result[]) {
        int count = 0;
        boolean isSame = false;
        int ix = 0, mask = 0x80;
        DzInteger rlCount = new DzInteger();

        // Compare on the public parts. 
        int publics = Math.min(prevBytes, bytes);
        if (publics > 0) {
            while (true) {
                if ((data[ix] & mask) != (prev[ix] & mask)) {
                    if (isSame) {
                        ++count;
                    } else {
                        if (!appendRLEData(result, rlCount, false, count))
                            return 0;
                        isSame = true;
                        count = 1;
                    }
                } else {
                    if (isSame) {
                        if (!appendRLEData(result, rlCount, true, count))
                            return 0;
                        isSame = false;
                        count = 1;
                    } else {
                        ++count;
                    }
                }
                if (mask == 0x01) {
                    if (++ix >= publics) break;
                    mask = 0x80;
                } else {
                    mask >>>= 1;
                }
            }
        }

        // "publics" parts are counted at least.
        if (prevBytes != bytes) {
            // ix continues from the end of the shared part, and the mask restarts at the top bit
            // of that byte.
            byte[] array = (prevBytes < bytes ? data : prev);
            int wholes = Math.max(prevBytes, bytes);
            mask = 0x80;
            while (true) {
                if ((array[ix] & mask) != 0x00) {
                    if (isSame) {
                        ++count;
                    } else {
                        if (!appendRLEData(result, rlCount, false, count))
                            return 0;
                        isSame = true;
                        count = 1;
                    }
                } else {
                    if (isSame) {
                        if (!appendRLEData(result, rlCount, true, count))
                            return 0;
                        isSame = false;
                        count = 1;
                    } else {
                        ++count;
                    }
                }
                if (mask == 0x01) {
                    if (++ix >= wholes) break;
                    mask = 0x80;
                } else {
                    mask >>>= 1;
                }
            }
        }

        if (isSame) {
            if (!appendRLEData(result, rlCount, true, count))
                return 0;
        }

        return rlCount.value;
    }

    protected int getPrintLines() {
        // Lines sent as image data by any encoding, excluding blank feeds and repeats.
        return mSumPrints + mSumRLE_Xs + mSumRLE_Ds;
    }

    /**
     * Sends count as 0x2e packages of count minus one, in chunks of 0x4000 lines, reusing one
     * 4-byte buffer.
     */
    protected void pushRepeat(int count) {
        if (count <= 0) return;

        mSumRepeats += count;
        byte buffer[] = new byte[4];
        buffer[0] = DataPackage.HOST_TO_DEVICE_DATA_START;
        buffer[1] = 0x2e;
        while (count > 0x3fff) {
            DataPackage.pushEBV(buffer, 2, (short) 0x3fff);
            pushPackage(DataPackage.obtain(buffer));
            count -= 0x4000;
        }
        if (count > 0) {
            int offset = DataPackage.pushEBV(buffer, 2, (short) (count - 1));
            pushPackage(DataPackage.obtain(buffer, offset));
        }
    }

    /**
     * Tracks the peak dots in a single line, the smallest nonzero count, the total dots, and the
     * peak average over a sliding window of about 3 mm of lines. For example, with a 24-slot
     * window, 12 lines of 100 dots after blanks give 1200 / 24 = 50.
     */
    protected void pushPrintDots(int dots, int lines) {
        if (mMaxSfDots < dots) {
            mMaxSfDots = dots;
        } else if (dots > 0 && (mMinSfDots == 0 || mMinSfDots > dots)) {
            mMinSfDots = dots;
        }
        mTotalDots += dots * lines;

        // Enough lines to fill the whole ring buffer.
        if (lines >= mLELineDots.length) {
            for (int ix = 0; ix < mLELineDots.length; ix++)
                mLELineDots[ix] = dots;
            mLELineDotsCount = mLELineDots.length * dots;
            if (mMaxLEDots < dots) mMaxLEDots = dots;
            return;
        }

        // Adds the new dots up front, then subtracts each evicted slot as it is overwritten.
        mLELineDotsCount += lines * dots;
        for (int ix = 0; ix < lines; ix++) {
            mLELineDotsCount -= mLELineDots[mLELineDotsIndex];
            mLELineDots[mLELineDotsIndex] = dots;
            mLELineDotsIndex++;
            if (mLELineDotsIndex >= mLELineDots.length)
                mLELineDotsIndex = 0;
        }
        int maxLEDots = mLELineDotsCount / mLELineDots.length;
        if (mMaxLEDots < maxLEDots) mMaxLEDots = maxLEDots;
    }

    protected void pushPackage(DataPackage dataPackage) {
        mBuffer.push(dataPackage);
    }

    protected void pushPackage(byte cmd) {
        pushPackage(new DataPackage(cmd));
    }

    protected void pushPackage(byte cmd, byte data) {
        pushPackage(new DataPackage(cmd, data));
    }

    protected void pushPackage(byte cmd, byte data1, byte data2) {
        pushPackage(new DataPackage(cmd, data1, data2));
    }

    protected void pushPackage(byte cmd, short data, boolean isEBV) {
        pushPackage(new DataPackage(cmd, data, isEBV));
    }

    /**
     * Sixteen run lengths, so an index fits the 4 low bits of a code; the length 1 entry
     * guarantees that any positive count is consumed.
     */
    protected static final byte s_SuperBitmapRLELength[] = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 24, 36, 48, 120};

    /**
     * None before start() and after end(), Line while blank lines are pending, Print while a
     * printed run is pending.
     */
    protected LineAction mLineAction;
    /**
     * Size of the pending blank or printed run, depending on mLineAction.
     */
    protected int mLineCount;
    protected byte mLineData[];
    /**
     * Last row sent as data, or null after a blank feed; used as the base for calcRLED.
     */
    protected byte mPrevData[];
    protected int mLineBytes;
    protected int mPrevBytes;

    protected int mLELineDots[];            // 最近约 3mm 行的点数环形缓存
    protected int mLELineDotsCount;
    protected int mLELineDotsIndex;
    /**
     * Both peaks are written into the 0x25 package by end().
     */
    protected int mMaxSfDots;
    protected int mMaxLEDots;

    public static final int DEFAULT_THRESHOLD = 192;
    protected PackageBuffer.PackageBufferList mBuffer;

    protected final int mPrinterDPI;
    protected final int mPrinterWidth;
    protected int mByteWidth = 48;
    protected int mLeftMargin = 0;
    protected int mRightMargin = 0;
    protected int mTopMargin = 0;
    protected int mBottomMargin = 0;
    /**
     * Position in the head buffer that end() patches.
     */
    protected int mPageParamOffset;

    protected final int mSoftwareFlags;
    protected DzBitmap.Direction mDirection = DzBitmap.Direction.Normal;
    protected int mThreshold = DEFAULT_THRESHOLD;

    protected int mMinSfDots = 0;
    protected int mTotalDots = 0;

    protected int mSumLines = 0;
    protected int mSumPrints = 0;
    protected int mSumRLE_Xs = 0;
    protected int mSumRLE_Ds = 0;
    protected int mSumRepeats = 0;

    protected int mRLEXSaved = 0;
    protected int mRLEDSaved = 0;

    protected enum LineAction {
        None, Line, Print,
    }
}

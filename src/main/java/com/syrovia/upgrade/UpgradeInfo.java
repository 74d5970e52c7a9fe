/*
 * Reads a line-based text upgrade file into header values and a list of BlockInfo blocks, each a
 * PackageBufferList of hex-decoded data lines. The path, stream and asset overloads all end in
 * load(BufferedReader), which dispatches each trimmed line on its first character: '*' headers,
 * '!' block attributes, ':' data and '#' comments. Each data line also updates two running
 * checksums, which must equal the block's declared ContentCRC1 and ContentCRC2 when a blank line,
 * comment or end of input closes the block. After reading, every block is checked for required
 * headers, length and flash address, and the outcome is returned as a LoadResult.
 */
package com.syrovia.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

// This class is used to parse an upgrade file.
public class UpgradeInfo {
    static final int    FlashSectorSize                       = 1024 * 4;
    static final int    FlashPageSize                         = 256;

    /**
     * Checksum mismatches and malformed values are reported as InvalidFile; ParamError is returned
     * only for a null or empty argument, and Exception for I/O or other unexpected errors.
     */
    enum LoadResult {
        Success, ParamError, Exception, InvalidFile, CrcError,
    }

    public String               mDeviceName;
    public String               mSoftwareVersion;
    public int                  mHardwareFlags; // 硬件标识
    public int                  mUpgradeVersion;
    public int                  mUpgradeCRC = 0; // CRC校验
    /**
     * Never cleared, so loading a second file into the same instance appends to the first file's
     * blocks; header fields are likewise overwritten only by keys present in the new file.
     */
    public final ArrayList<BlockInfo> mBlocks           = new ArrayList<>();

    LoadResult load(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return LoadResult.ParamError;
        }

        // try-with-resources closes the file whether parsing succeeds or not, and a missing or
        // unreadable file yields Exception.
        try (FileInputStream is = new FileInputStream(filePath)) {
            return load(is);
        } catch(Exception e) {
            return LoadResult.Exception;
        }
    }

    LoadResult load(InputStream is) {
        if(is == null) {
            return LoadResult.ParamError;
        }

        try {
            // InputStreamReader without a charset decodes with the platform default; the stream is
            // not closed here, so the caller keeps ownership of it.
            return load(new BufferedReader(new InputStreamReader(is)));
        } catch(Exception e) {
            return LoadResult.Exception;
        }
    }

    LoadResult load(BufferedReader br) {
        if(br == null) {
            return LoadResult.ParamError;
        }

        try {
            // Each decoded data line is passed to push together with this head byte and tail byte;
            // the checksums cover only the decoded content, not these two bytes.
            byte[] contentHead = { DataPackage.HOST_TO_DEVICE_DATA_START };
            byte[] contentTail = { (byte) 0x88 };
            BlockInfo curBlockInfo = null;
            // These holders are reused across lines as output parameters, and the checksum pair is
            // zeroed only when a new block is created.
            DzString key = new DzString();
            DzString value = new DzString();
            DzInteger contentCRC1 = new DzInteger();
            DzInteger contentCRC2 = new DzInteger();

            while(true) {
                String line = br.readLine();
                if(line == null) {
                    // End of file.
                    if(curBlockInfo != null) {
                        if(curBlockInfo.mContentCRC1 != contentCRC1.value || curBlockInfo.mContentCRC2 != contentCRC2.value) {
                            // CRC does not match.
                            throw sInvalidFileException;
                        }
                    }
                    break;
                }
                line = line.trim();
                if(line.isEmpty()) {
                    // Empty line.
                    if(curBlockInfo != null) {
                        if(curBlockInfo.mContentCRC1 != contentCRC1.value || curBlockInfo.mContentCRC2 != contentCRC2.value) {
                            // CRC does not match.
                            throw sInvalidFileException;
                        }
                    }
                    // A blank line closes the block; the next '!' line starts a new one, and a ':'
                    // line that comes before it is rejected.
                    curBlockInfo = null;
                    continue;
                }

                switch(line.charAt(0)) {
                case '#':
                    // Annotated texts.
                    if(curBlockInfo != null) {
                        if(curBlockInfo.mContentCRC1 != contentCRC1.value || curBlockInfo.mContentCRC2 != contentCRC2.value) {
                            // CRC does not match.
                            throw sInvalidFileException;
                        }
                    }
                    // A comment line closes the block in the same way, so a comment placed between
                    // data lines splits the block, and the data line after it makes the load fail.
                    curBlockInfo = null;
                    break;

                case '*': {
                    // The following texts contain device & upgrade information.
                    if(!DzString.toKeyValue(line.substring(1), key, value)) {
                        return LoadResult.InvalidFile;
                    }

                    if(key.value.equalsIgnoreCase("DeviceName")) {
                        mDeviceName = value.value;
                    } else if(key.value.equalsIgnoreCase("Software")) {
                        mSoftwareVersion = value.value;
                    } else if(key.value.equalsIgnoreCase("Hardware")) {
                        mHardwareFlags = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("UpgradeVer")) {
                        mUpgradeVersion = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("UpgradeCRC")) {
                        mUpgradeCRC = getInteger(value);
                    }
                    break;
                }

                case '!':
                    // A block information starts here.
                    if(!DzString.toKeyValue(line.substring(1), key, value)) {
                        return LoadResult.InvalidFile;
                    }

                    // Only the first '!' line after a closed block creates a BlockInfo and resets
                    // both running checksums; later '!' lines, even after data lines, set
                    // attributes on that same block.
                    if(curBlockInfo == null) {
                        curBlockInfo = new BlockInfo();
                        mBlocks.add(curBlockInfo);
                        contentCRC2.value = contentCRC1.value = 0;
                    }

                    // PostAction may appear several times: None resets the mask to 0 and each
                    // other known value ORs in its bit. For example, RomUpgrade then RebootDevice
                    // gives 0x1 | 0x2 = 3, and unknown values are ignored.
                    if(key.value.equalsIgnoreCase("PostAction")) {
                        if(value.value.equalsIgnoreCase("None")) {
                            curBlockInfo.mPostAction = PostActionNone;
                        } else if(value.value.equalsIgnoreCase("RomUpgrade")) {
                            curBlockInfo.mPostAction |= PostActionRomUpgrade;
                        } else if(value.value.equalsIgnoreCase("RebootDevice")) {
                            curBlockInfo.mPostAction |= PostActionRebootDevice;
                        } else if(value.value.equalsIgnoreCase("SaveManuParam")) {
                            curBlockInfo.mPostAction |= PostActionSaveManuParam;
                        } else if(value.value.equalsIgnoreCase("SaveUserParam")) {
                            curBlockInfo.mPostAction |= PostActionSaveUserParam;
                        }
                    } else if(key.value.equalsIgnoreCase("FlashBase")) {
                        curBlockInfo.mFlashBase = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("FlashLen")) {
                        curBlockInfo.mFlashLen = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("CheckSum1")) {
                        curBlockInfo.mCheckSum1 = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("CheckSum2")) {
                        curBlockInfo.mCheckSum2 = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("RomOffset")) {
                        curBlockInfo.mRomOffset = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("ContentCRC1")) {
                        curBlockInfo.mContentCRC1 = getInteger(value);
                    } else if(key.value.equalsIgnoreCase("ContentCRC2")) {
                        curBlockInfo.mContentCRC2 = getInteger(value);
                    }
                    break;

                case ':': {
                    // Upgrade data line.
                    if(curBlockInfo == null) {
                        return LoadResult.InvalidFile;
                    }

                    // A trimmed data line must have an odd length of at least 5, meaning ':'
                    // followed by an even count of at least four hex digits; ":A1B2" decodes to
                    // the two bytes 0xA1 and 0xB2.
                    if(line.length() < 5) {
                        // Length too short.
                        return LoadResult.InvalidFile;
                    }
                    if((line.length() & 1) != 1) {
                        // Hex data after ':' must have an even length.
                        return LoadResult.InvalidFile;
                    }

                    // Decoding runs before push, so a non-hex pair aborts the load through
                    // InvalidFileException without pushing part of the line.
                    byte[] content = fromHexString(line.substring(1));
                    curBlockInfo.push(contentHead, content, contentTail);
                    // calcCRC restarts its byte index at 0 for each line, so lanes and weights
                    // depend on positions within the line, while the sums carry over across all of
                    // the block's lines.
                    BlockInfo.calcCRC(content, contentCRC1, contentCRC2);

                    break;
                }

                default:
                    return LoadResult.InvalidFile;
                }
            }

            int nBlockCount = mBlocks.size();
            if(nBlockCount <= 0) {
                // Invalid upgrade file.
                return LoadResult.InvalidFile;
            }

            for(int i = 0; i < nBlockCount; ++i) {
                BlockInfo info = mBlocks.get(i);
                // Headers are checked only after the whole input is read, so DeviceName and
                // Software may appear anywhere in the file, but a block flagged RomUpgrade needs
                // both.
                if((info.mPostAction & PostActionRomUpgrade) != 0 && (TextUtils.isEmpty(mDeviceName) || TextUtils.isEmpty(mSoftwareVersion))) {
                    // Invalid upgrade file.
                    return LoadResult.InvalidFile;
                }
                if(info.totalLength() <= 0) {
                    // Invalid upgrade file.
                    return LoadResult.InvalidFile;
                }
                // A positive RomOffset requires FlashBase to be exactly 0x4100. Otherwise
                // FlashBase must be a multiple of 4096 (FlashSectorSize): 0x8000 passes, while
                // 0x8100 fails because 0x8100 & 0x0FFF is 0x100.
                if(info.mRomOffset > 0) {
                    if(info.mFlashBase != 0x4100) {
                        // Invalid upgrade address offset.
                        return LoadResult.InvalidFile;
                    }
                } else {
                    if((info.mFlashBase & 0x0FFF) != 0) {
                        // Upgrade address must be aligned by 4KB.
                        return LoadResult.InvalidFile;
                    }
                }
            }

        } catch(InvalidFileException e) {
            // Early returns and exceptions leave any header values and blocks already stored in
            // place.
            return LoadResult.InvalidFile;
        } catch(Exception e) {
            return LoadResult.Exception;
        }

        return LoadResult.Success;
    }

    LoadResult load(Context context, String fileName) {
        if(TextUtils.isEmpty(fileName)) {
            return LoadResult.ParamError;
        }

        if(context == null) {
            // A null context falls back to DzApplication.getContext() to reach the application
            // assets.
            context = DzApplication.getContext();
        }

        try {
            return load(context.getAssets().open(fileName));
        } catch(Exception e) {
            return LoadResult.Exception;
        }
    }

    /**
     * Converts through DzInteger.parse and signals a null result with the shared exception, which
     * load(BufferedReader) maps to InvalidFile.
     */
    static int getInteger(Object value) throws InvalidFileException {
        DzInteger real = DzInteger.parse(value);
        if(real == null) {
            throw sInvalidFileException;
        }

        return real.value;
    }

    /**
     * Empty input gives a zero-length array, and an odd number of digits throws. Each pair is
     * parsed in base 16, so "0aFF" gives 0x0A and 0xFF, and a non-hex pair also throws the shared
     * exception.
     */
    static byte[] fromHexString(String value) throws InvalidFileException {
        byte[] real;
        if(TextUtils.isEmpty(value)) {
            real = new byte[0];
        } else {
            if((value.length() & 1) != 0) {
                throw sInvalidFileException;
            }

            try {
                real = new byte[value.length() / 2];
                for(int i = 0; i < real.length; ++i) {
                    int v = Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
                    real[i] = (byte) (v & 0xFF);
                }
            } catch(Exception e) {
                throw sInvalidFileException;
            }
        }

        return real;
    }

    /**
     * One shared instance is thrown for every format error, and load(BufferedReader) catches it;
     * its stack trace is captured when the class is initialised, not where it is thrown.
     */
    static final InvalidFileException sInvalidFileException = new InvalidFileException();

    static class InvalidFileException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    static final int PostActionNone = 0;
    static final int PostActionRomUpgrade = (1 << 0);
    static final int PostActionRebootDevice = (1 << 1);
    static final int PostActionSaveManuParam = (1 << 2);
    static final int PostActionSaveUserParam = (1 << 3);

    static class BlockInfo extends PackageBuffer.PackageBufferList {
        /**
         * crc1 XORs each byte into byte lane (i & 3) of a 32-bit word, and crc2 adds each byte
         * times a weight that runs from 1 to 256 and then repeats. For example, bytes whose
         * converted values are 1 and 2 give crc1 = 0x01 ^ 0x0200 = 0x0201 and crc2 = 1*1 + 2*2 =
         * 5. Both accumulate into the holders passed in, and int overflow wraps.
         */
        static void calcCRC(byte[] data, DzInteger crc1, DzInteger crc2) {
            for(int i = 0; i < data.length; ++i) {
                int value = DzInteger.toInteger(data[i]);

                crc1.value ^= (value << (i & 3) * 8);
                crc2.value += (value * ((i & 0xFF) + 1));
            }
        }

        int mPostAction;
        int mFlashBase;
        int mFlashLen;
        int mCheckSum1;
        int mCheckSum2;
        int mRomOffset;
        /**
         * Expected checksums from ContentCRC1 and ContentCRC2 lines; they default to 0, so a block
         * that omits them passes only if its computed sums are also 0.
         */
        int mContentCRC1;
        int mContentCRC2;
    }
}

/*
 * Collects outgoing bytes in arrays whose capacity is fixed when they are built. PackageBuffer
 * appends raw byte arrays or DataPackage encodings into one array. It tracks how many leading
 * bytes are valid and refuses any append that would not fit whole. PackageListBuffer adds a next
 * link so buffers can be chained. PackageBufferList keeps the head and tail of such a chain and
 * starts a new node whenever a write does not fit in the tail's free space, so one write is never
 * split across nodes.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;

public class PackageBuffer {
    /**
     * Capacity used by the no-argument constructor, and the minimum capacity for the constructors
     * that copy initial data.
     */
    public static final int BUFFER_DEFAULT_LENGTH = 1000;

    protected int mBufLen = 0;
    /**
     * The array is exposed directly and its size never changes, so only the first mBufLen bytes
     * are meaningful; appends write at offset mBufLen and then advance it.
     */
    public final byte[] mBuffer;

    public PackageBuffer() {
        this(BUFFER_DEFAULT_LENGTH);
    }

    public PackageBuffer(int len) {
        mBuffer = new byte[len];
    }

    public PackageBuffer(byte[] data) {
        this(data, data != null ? data.length : 0);
    }

    public PackageBuffer(byte[] data, int len) {
        // Capacity is the larger of len and the default, so len 1500 gives a 1500-byte array while
        // len 40 still gives 1000; with null data this just yields an empty buffer of that
        // capacity.
        this(len > BUFFER_DEFAULT_LENGTH ? len : BUFFER_DEFAULT_LENGTH);

        if (data != null && len > 0) {
            // The copy count is clamped after the capacity is chosen: len 1500 with a 1200-byte
            // array allocates 1500 but copies and counts only 1200.
            if (len > data.length) len = data.length;
            DzArrays.copyTo(mBuffer, 0, data, 0, len);
            mBufLen = len;
        }
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public int getBufLen() {
        return mBufLen;
    }

    public boolean push(byte[] data, int len) {
        if (data == null) return false;

        // Clamps the requested count to the array length and to zero, so a negative len appends
        // nothing and still returns true.
        len = Math.min(data.length, len);
        if (len < 0) len = 0;

        // All or nothing: with capacity 1000 and 990 bytes held, a 20-byte push returns false and
        // leaves the buffer unchanged.
        if (mBufLen + len > mBuffer.length) return false;

        DzArrays.copyTo(mBuffer, mBufLen, data, 0, len);

        mBufLen += len;
        return true;
    }

    public boolean push(byte[] data) {
        return data == null ? false : push(data, data.length);
    }

    public boolean push(DataPackage data) {
        if (data == null) return false;
        int len = data.getPackageLen();

        if (mBufLen + len > mBuffer.length) return false;
        DzArrays.copyTo(mBuffer, mBufLen, data.toBytes());

        mBufLen += len;
        return true;
    }

    /**
     * These overloads only build a DataPackage from the command byte and payload and append its
     * encoding through push(DataPackage), with the same fit-or-refuse rule.
     */
    public boolean push(byte nByCmd) {
        return push(new DataPackage(nByCmd));
    }

    public boolean push(byte nByCmd, byte[] pData) {
        return push(new DataPackage(nByCmd, pData));
    }

    public boolean push(byte nByCmd, byte[] pData, int nSize) {
        return push(new DataPackage(nByCmd, pData, 0, nSize));
    }

    public boolean push(byte nByCmd, byte[] pData, int nOff, int nSize) {
        return push(new DataPackage(nByCmd, pData, nOff, nSize));
    }

    public boolean push(byte nByCmd, byte byData) {
        return push(new DataPackage(nByCmd, byData));
    }

    public boolean push(byte nByCmd, byte byData1, byte byData2) {
        return push(new DataPackage(nByCmd, byData1, byData2));
    }

    public boolean push(byte nByCmd, short shData) {
        return push(new DataPackage(nByCmd, shData));
    }

    public boolean push(byte nByCmd, short shData, boolean bEBV) {
        return push(new DataPackage(nByCmd, shData, bEBV));
    }

    public boolean push(byte nByCmd, int nData) {
        return push(new DataPackage(nByCmd, nData));
    }

    public boolean pushEBV(byte nByCmd, short shData) {
        return push(new DataPackage(nByCmd, shData, true));
    }

    public int length() {
        return mBufLen;
    }

    public int freeSpace() {
        // PackageBufferList compares a write's size with this value to decide whether a new node
        // is needed.
        return mBuffer.length - mBufLen;
    }

    @Override
    public String toString() {
        // Only the valid bytes are rendered as hex, not the whole capacity.
        return DzArrays.toString(mBuffer, 0, mBufLen, DzArrays.HexSeperator.WithOx);
    }

    /**
     * Chain node: a PackageBuffer plus a link to the next node, set by the constructor or by
     * PackageBufferList when it appends.
     */
    public static class PackageListBuffer extends PackageBuffer {
        protected PackageListBuffer mNext = null;

        public PackageListBuffer() {
            super();
        }

        public PackageListBuffer(int len) {
            super(len);
        }

        public PackageListBuffer(byte[] data, int len, PackageListBuffer next) {
            super(data, len);
            mNext = next;
        }

        public PackageListBuffer(byte[] data, int len) {
            this(data, len, null);
        }

        public PackageListBuffer next() {
            return mNext;
        }
    }
    /**
     * Singly linked chain of PackageListBuffer nodes; head and tail are both null when it is
     * empty.
     */
    public static class PackageBufferList {
        protected PackageListBuffer mHead;
        protected PackageListBuffer mTail;

        public PackageListBuffer head() {
            return mHead;
        }

        public PackageListBuffer tail() {
            return mTail;
        }

        public int packageCount() {
            int len = 0;
            for (PackageListBuffer buf = head(); buf != null; buf = buf.next()) {
                len += 1;
            }

            return len;
        }

        public int totalLength() {
            int len = 0;
            for (PackageListBuffer buf = head(); buf != null; buf = buf.next()) {
                len += buf.length();
            }

            return len;
        }

        public boolean isEmpty() {
            // Looks only at the head node's fill, not at later nodes.
            return mHead == null || mHead.mBufLen <= 0;
        }

        public void clear() {
            // Drops the references only; the nodes' contents are not cleared.
            mHead = mTail = null;
        }

        public boolean push(byte[] pHeader, byte[] pData, byte[] pTailer) {
            int nLength = 0;
            if (pHeader != null) nLength += pHeader.length;
            if (pData != null) nLength += pData.length;
            if (pTailer != null) nLength += pTailer.length;

            // The three pieces are sized together so they land in the same node. With 30 bytes
            // free in the tail, pieces of 10, 20 and 5 bytes (35 total) start a new node whose
            // capacity is at least the default 1000.
            if (mTail == null || nLength > mTail.freeSpace()) {
                PackageListBuffer buf = new PackageListBuffer(null, nLength);
                if (mTail == null) {
                    mHead = mTail = buf;
                } else {
                    mTail = mTail.mNext = buf;
                }
            }

            if (pHeader != null && !mTail.push(pHeader)) return false;
            if (pData != null && !mTail.push(pData)) return false;
            if (pTailer != null && !mTail.push(pTailer)) return false;

            return true;
        }

        public boolean push(byte[] data, int len) {
            // A null or zero-length array is rejected here, whereas PackageBuffer.push accepts an
            // empty one.
            if (data == null || data.length <= 0) return false;
            len = Math.min(len, data.length);

            // A new node gets capacity max(len, 1000) from the constructor, so even a write larger
            // than the default fits in one node.
            if (mTail == null || len > mTail.freeSpace()) {
                PackageListBuffer buf = new PackageListBuffer(null, len);
                if (mTail == null) mHead = mTail = buf;
                else mTail = mTail.mNext = buf;
            }

            return mTail.push(data, len);
        }

        public boolean push(byte[] data) {
            return data == null ? false : push(data, data.length);
        }

        public boolean push(DataPackage data) {
            if (data == null) return false;

            byte[] bData = data.toBytes();
            return push(bData, bData.length);
        }

        public boolean push(byte nByCmd) {
            return push(new DataPackage(nByCmd));
        }

        public boolean push(byte nByCmd, byte[] pData) {
            return push(new DataPackage(nByCmd, pData));
        }

        public boolean push(byte nByCmd, byte[] pData, int nSize) {
            return push(new DataPackage(nByCmd, pData, 0, nSize));
        }

        public boolean push(byte nByCmd, byte[] pData, int nOff, int nSize) {
            return push(new DataPackage(nByCmd, pData, nOff, nSize));
        }

        public boolean push(byte nByCmd, byte byData) {
            return push(new DataPackage(nByCmd, byData));
        }

        public boolean push(byte nByCmd, byte byData1, byte byData2) {
            return push(new DataPackage(nByCmd, byData1, byData2));
        }

        public boolean push(byte nByCmd, short shData) {
            return push(new DataPackage(nByCmd, shData));
        }

        public boolean push(byte nByCmd, short shData, boolean bEBV) {
            return push(new DataPackage(nByCmd, shData, bEBV));
        }

        public boolean push(byte nByCmd, int nData) {
            return push(new DataPackage(nByCmd, nData));
        }

        public boolean pushEBV(byte nByCmd, short shData) {
            return push(new DataPackage(nByCmd, shData, true));
        }

        public boolean push(PackageBuffer data) {
            // Copies only the source's valid bytes, not its whole capacity.
            return data == null ? false : push(data.getBuffer(), data.getBufLen());
        }

        public boolean push(PackageBufferList dataList) {
            if (dataList == null) return false;

            // Nodes are copied in order and may be merged into our tail when they fit. On the
            // first refusal it returns false, leaving the earlier nodes already appended.
            for (PackageListBuffer buf = dataList.head(); buf != null; buf = buf.next()) {
                if (!push(buf)) return false;
            }

            return true;
        }

        /**
         * Moves the other list's nodes onto this one without copying bytes, then leaves the other
         * list empty.
         */
        public void takeOver(PackageBufferList dataList) {
            if (mHead == null) {
                // With no head here, the other list's head and tail are adopted as they are, even
                // when both are null.
                mHead = dataList.mHead;
                mTail = dataList.mTail;
            } else if (dataList.mHead != null) {
                // An empty list must not reset our tail
                mTail.mNext = dataList.mHead;
                mTail = dataList.mTail;
            }

            dataList.mHead = null;
            dataList.mTail = null;
        }
    }
}

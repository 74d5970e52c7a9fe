/*
 * Computes MD5 digests of UTF-8 text with one lazily created MessageDigest shared under the class
 * lock, and renders them as Base32 through DzBase32 or as uppercase hex through DzArrays. Each
 * entry point returns null when no digest could be produced.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("DefaultLocale")
public abstract class DzMD5 {
    // MD5 helpers.
    private static MessageDigest mMD5 = null;
    public static final DzLog Log = DzLog.getLog("DzCommon");

    // Helper to calculate MD5.
    public static byte[] calcMD5(String text) {
        // MessageDigest keeps state between update and digest, so creating and using it share one
        // lock; digest() also resets it for the next caller.
        synchronized (DzMD5.class) {
            if (mMD5 == null) {
                try {
                    mMD5 = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    Log.e("Create MD5 helper failed for " + e.toString());
                    return null;
                }
                if (mMD5 == null) {
                    Log.e("Create MD5 helper failed!");
                    return null;
                }
            }
            try {
                // A null text throws here and is caught below, so it returns null like any other
                // failure.
                mMD5.update(text.getBytes("utf-8"));
                return mMD5.digest();
            } catch (Throwable e) {
                Log.e("MD5 encoding failed for " + e.toString());
            }
            return null;
        }
    }

    // Get MD5 of text specified.
    public static String getMD5(String text) {
        return getMD5Hex16(text);
    }

    public static String getMD5Base32(String text) {
        byte[] md5 = calcMD5(text);
        return md5 == null ? null : DzBase32.encode(md5);
    }

    public static String getMD5Hex16(String text) {
        byte[] md5 = calcMD5(text);
        // The 16-byte digest is rendered with no separator and uppercased; getMD5 returns this
        // same form.
        return md5 == null ? null : DzArrays.toString(md5, DzArrays.HexSeperator.None).toUpperCase();
    }
}

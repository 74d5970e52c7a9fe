/*
 * Checked exception for a failed encoding that only wraps its cause and adds no message.
 */
package com.syrovia.zxing;

/**
 * Thrown when the contents cannot be encoded in the requested format.
 */
public final class WriterException extends Exception {

    private static final long serialVersionUID = 2512356712479186224L;

    public WriterException(Throwable cause) {
        super(cause);
    }

}

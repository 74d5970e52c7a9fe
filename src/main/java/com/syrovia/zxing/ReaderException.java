package com.syrovia.zxing;

/**
 * The general exception class throw when something goes wrong during decoding of a barcode.
 * This includes, but is not limited to, failing checksums / error correction algorithms, being
 * unable to locate finder timing patterns, and so on.
 */
public abstract class ReaderException extends Exception {

  private static final long serialVersionUID = -5487679110218328130L;

  // Prevent stack traces from being taken
  @Override
  public final Throwable fillInStackTrace() {
    // Returning null skips capturing the stack. This makes the shared singleton subclasses cheap
    // to throw from hot decode and checksum loops.
    return null;
  }

  /**
   * The constructor is package-private, so only classes in this package can subclass.
   */
  ReaderException() {
    // do nothing
  }

}

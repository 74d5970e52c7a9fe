package com.syrovia.zxing;

/**
 * Thrown when a barcode was successfully detected and decoded, but
 * was not returned because its checksum feature failed.
 */
public final class ChecksumException extends ReaderException {

  private static final long serialVersionUID = -4810558303144756409L;

  /**
   * One shared instance is thrown everywhere. This works because ReaderException captures no stack
   * trace.
   */
  private static final ChecksumException instance = new ChecksumException();

  /**
   * The constructor is private, so getChecksumInstance is the only way to obtain one.
   */
  private ChecksumException() {
    // do nothing
  }

  public static ChecksumException getChecksumInstance() {
    return instance;
  }

}

package com.syrovia.zxing;

/**
 * Thrown when a barcode was successfully detected, but some aspect of
 * the content did not conform to the barcode's format rules. This could have
 * been due to a mis-detection.
 */
public final class FormatException extends ReaderException {

  private static final long serialVersionUID = -7794597337138478602L;

  /**
   * This is a single shared instance. It is reused without a stack trace, so throwing it costs no
   * allocation.
   */
  private static final FormatException instance = new FormatException();

  private FormatException() {
    // do nothing
  }

  /**
   * This is the only way to obtain a FormatException, because the constructor is private.
   */
  public static FormatException getFormatInstance() {
    return instance;
  }

}

/*
 * Converts this library's hints and level to zxing's by constant name and runs zxing's QR encoder.
 * The resulting matrix is wrapped in ByteMatrix and QRCode, and zxing's WriterException is
 * rethrown as this library's own.
 */
package com.syrovia.zxing.qrcode.encoder;

import com.syrovia.zxing.EncodeHintType;
import com.syrovia.zxing.WriterException;
import com.syrovia.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes text as a QR code through zxing's encoder.
 */
public final class Encoder {

    private Encoder() {
    }

    /**
     * The hints are passed on under the same names; zxing's encoder reads CHARACTER_SET of them.
     *
     * @throws WriterException
     *             if the contents do not fit in a QR code at this level.
     */
    public static QRCode encode(String content, ErrorCorrectionLevel ecLevel, Map<EncodeHintType, ?> hints) throws WriterException {
        Map<com.google.zxing.EncodeHintType, Object> zxingHints = new HashMap<com.google.zxing.EncodeHintType, Object>();
        // hints must not be null, since entrySet is called on it. A key with no zxing constant of
        // the same name makes valueOf throw IllegalArgumentException.
        for (Map.Entry<EncodeHintType, ?> hint : hints.entrySet()) {
            zxingHints.put(com.google.zxing.EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
        }
        try {
            com.google.zxing.qrcode.encoder.QRCode code = com.google.zxing.qrcode.encoder.Encoder.encode(content,
                    com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.valueOf(ecLevel.name()), zxingHints);
            return new QRCode(new ByteMatrix(code.getMatrix()));
        } catch (com.google.zxing.WriterException ex) {
            // The zxing exception is wrapped, so callers only need to handle this library's
            // WriterException.
            throw new WriterException(ex);
        }
    }

}

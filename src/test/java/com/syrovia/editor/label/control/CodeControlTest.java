/*
 * Drives barcode and QR code controls on a label in a running main screen and checks the label
 * bitmap. Every barcode type must draw ink that changes with the content, and a serial-number
 * content must change between pages. CODABAR's readable text gains its start and stop characters
 * only when asked, and every QR level decodes back to the content.
 */
package com.syrovia.editor.label.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.android.weida.R;
import com.syrovia.weida_label.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Barcode and QR code controls on a label draw from their content, as the label prints them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeControlTest {

    /** A new label in the main screen's viewer, once the app has started. */
    private static LabelControl newLabel() {
        // The activity is fully set up so its label viewer exists, and newFile(null) gives it an
        // empty label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelView view = main.findViewById(R.id.main_label_viewer);
        view.newFile(null);
        return view.getLabelControl();
    }

    /**
     * Creates the control through the label, adds it as a child and returns it as the requested
     * type.
     */
    private static <T extends BaseControl> T add(LabelControl label, Class<T> cls) {
        T control = label.createControl(cls);
        label.addChild(control);
        return control;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * A pixel is ink when its low (blue) byte is below 128 and its alpha is above 128, so
     * transparent pixels never count. The >>> shift keeps alpha within 0 to 255, where >> would
     * make opaque pixels negative.
     */
    private static boolean hasInk(int[] pixels) {
        for (int p : pixels) if ((p & 0xFF) < 128 && (p >>> 24) > 128) return true;
        return false;
    }

    @Test
    public void eachBarcodeTypeDrawsItsContent() {
        LabelControl label = newLabel();
        BarcodeControl barcode = add(label, BarcodeControl.class);
        for (BarcodeControl.BarcodeType type : BarcodeControl.BarcodeType.values()) {
            barcode.setBarcodeType(type);
            barcode.setContent("0123456");
            // Only the content changes between the two renders, so a difference shows that the
            // code follows its content.
            int[] first = pixels(label.getBitmap(true));
            barcode.setContent("7654321");
            int[] second = pixels(label.getBitmap(true));
            assertTrue(type.toString(), hasInk(first));
            assertFalse(type.toString(), java.util.Arrays.equals(first, second));
        }
    }

    /** A serial number steps on each printed page; a content without digits prints the same on every page. */
    @Test
    public void serialNumberStepsOnEachPage() {
        // Built here rather than by newLabel, because the page index is passed to the LabelView,
        // not to the LabelControl.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelView view = main.findViewById(R.id.main_label_viewer);
        view.newFile(null);
        BarcodeControl barcode = add(view.getLabelControl(), BarcodeControl.class);
        barcode.setContent("SN0041");
        barcode.setContentType(ContentControl.ContentType.Degree);
        assertFalse(java.util.Arrays.equals(pixels(view.getBitmap(true, 0)), pixels(view.getBitmap(true, 1))));
        barcode.setContent("SN");
        assertTrue(java.util.Arrays.equals(pixels(view.getBitmap(true, 0)), pixels(view.getBitmap(true, 1))));
    }

    /** CODABAR's readable text holds the start and stop characters the code adds, when shown. */
    @Test
    public void codabarTextShowsStartStopWhenAsked() {
        LabelControl label = newLabel();
        BarcodeControl barcode = add(label, BarcodeControl.class);
        barcode.setBarcodeType(BarcodeControl.BarcodeType.CODABAR);
        barcode.setContent("40156-2$");
        label.getBitmap(true);
        assertEquals("A40156-2$A", barcode.getReadableText());
        barcode.setShowStartStop(false);
        assertEquals("40156-2$", barcode.getReadableText());
    }

    @Test
    public void eachQRCodeLevelDrawsAReadableCode() throws Exception {
        LabelControl label = newLabel();
        QRCodeControl qrcode = add(label, QRCodeControl.class);
        qrcode.setContent("Weida 标签 2026");
        // Every level is tried on the same content. The decode has no PURE_BARCODE hint because
        // the code sits inside the whole label bitmap.
        for (QRCodeControl.EccLevel level : QRCodeControl.EccLevel.values()) {
            qrcode.setEccLevel(level);
            Bitmap bitmap = label.getBitmap(true);
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels(bitmap));
            assertEquals(level.toString(), "Weida 标签 2026",
                    new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        }
    }
}

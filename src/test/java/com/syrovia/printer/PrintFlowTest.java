/*
 * Runs a full print from the main screen against StandInPrinter. It starts from a print tap with
 * no printer, connects, prints a data-driven label as two pages and two copies, then checks a
 * no-paper failure and a cancelled print. Each printed page is compared with the label's own
 * bitmap, in the dot-row form the printer receives, and decoded with zxing's multi-barcode reader.
 * Helpers walk the view tree to find views, read dialog messages through Robolectric's shadows,
 * and turn bitmaps into dot rows.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.syrovia.android.weida.R;
import com.syrovia.common.DzBitmap;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.stub.printer.StandInPrinter;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.weida_label.main.EditorActivityTest;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.manager.LabelsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFlowTest {

    /**
     * One session from the app's start, since the printer manager keeps its printer for the
     * process: printing with no printer opens the printer list with the app's message, which stays
     * up past its first second; the list finds the stand-in and tapping it connects it (its name
     * and the connected frame on the main screen); a label whose text takes column 1 of a two-row
     * .xlsx, printed as two pages by two copies, reaches the stand-in as four pages, each the
     * label's own bitmap of its data page, whose CODE-128, CODABAR and QR code read as their
     * contents; a printer answering "no paper" brings the app's failure message; a print cancelled
     * while the printer is being checked prints nothing.
     */
    @Test
    public void printsFromTheMainScreenThroughTheStandInPrinter() throws Exception {
        // Installed before the main screen is built, so it is in place from the app's first start.
        StandInPrinter printer = StandInPrinter.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The data file and label are written after start-up and then opened through
        // LabelsManager. The 100 ms idle lets the open run on the main looper.
        EditorActivityTest.writeXlsx(FilePathManager.sDataPath + "Fruits.xlsx", "Name", "Apple", "Cherry");
        // The label's text takes column 1 of the data file, so each data page draws a different
        // name while the three codes stay fixed.
        write(FilePathManager.sLocalPath + "Fruits.wdfx", "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
                + "<LPAPI version=\"1.2\"><labelName>Fruits</labelName><labelWidth>40</labelWidth><labelHeight>60</labelHeight>"
                + "<dataFile>Fruits.xlsx</dataFile><Page><Text><x>2</x><y>2</y><width>36</width><height>12</height>"
                + "<contentType>Excel</contentType><dataColumn>1</dataColumn><fontHeight>8</fontHeight></Text>"
                + "<Barcode><x>2</x><y>16</y><width>36</width><height>10</height><content>TEA0042</content></Barcode>"
                + "<Barcode><x>2</x><y>30</y><width>36</width><height>10</height><barcodeType>26</barcodeType><content>40156-2$</content></Barcode>"
                + "<Qrcode><x>15</x><y>44</y><width>10</width><height>10</height><eccLevel>1</eccLevel><content>Weida 2026</content></Qrcode>"
                + "</Page></LPAPI>");
        LabelsManager.onLabelOpened("Fruits.wdfx");
        StandInPrinter.idleMainLooper(100);

        main.findViewById(R.id.main_func_print).performClick();
        // With no printer connected, print shows this message and starts the printer list that
        // connect picks up.
        assertEquals(main.getString(R.string.msg_connect_printer_first), ShadowToast.getTextOfLatestToast());
        StandInPrinter.idleMainLooper(1500);
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        connect(printer, main);
        assertEquals(StandInPrinter.NAME, ((TextView) main.findViewById(R.id.tv_printer_name)).getText().toString());
        AnimationDrawable state = (AnimationDrawable) ((ImageView) main.findViewById(R.id.iv_printer_state)).getDrawable();
        // Frame 2 of the state animation is the connected frame the main screen settles on.
        assertSame(state.getFrame(2), state.getCurrent());

        LabelView labelView = (LabelView) main.findViewById(R.id.main_label_viewer);
        // Reference pages are drawn before printing, one per data page, in the same row form the
        // printer receives.
        boolean[][] first = rows(labelView.getBitmap(true, 0));
        boolean[][] second = rows(labelView.getBitmap(true, 1));
        main.findViewById(R.id.main_func_print).performClick();
        StandInPrinter.idleMainLooper(100);
        List<IOSStepperView> steppers = new java.util.ArrayList<>();
        collect(main.getWindow().getDecorView(), IOSStepperView.class, steppers);
        List<TextView> texts = new java.util.ArrayList<>();
        collect(main.getWindow().getDecorView(), TextView.class, texts);
        int printerNames = 0;
        for (TextView text : texts) {
            printerNames += StandInPrinter.NAME.equals(text.getText().toString()) ? 1 : 0;
        }
        assertEquals(2, printerNames);  // the main screen's and the popup's current printer
        // Clicking child 1 of each stepper sets pages and copies to 2, as the four-page count
        // below requires.
        steppers.get(steppers.size() - 2).getChildAt(1).performClick();  // pages 2
        steppers.get(steppers.size() - 1).getChildAt(1).performClick();  // copies 2
        // toolbar_func2 starts the print. The test waits up to 10 s for four pages, then idles so
        // the success dialog can appear.
        main.findViewById(R.id.toolbar_func2).performClick();
        List<boolean[][]> pages = printer.waitForPages(4, 10000);
        StandInPrinter.idleMainLooper(500);
        assertEquals(4, pages.size());
        // The two data pages differ, so the order checks below can tell them apart.
        assertFalse(java.util.Arrays.deepEquals(first, second));
        // Pages arrive 1, 2, 1, 2: each copy repeats the whole page set rather than repeating each
        // page in turn.
        assertArrayEquals(first, pages.get(0));
        assertArrayEquals(second, pages.get(1));
        assertArrayEquals(first, pages.get(2));
        assertArrayEquals(second, pages.get(3));
        for (boolean[][] page : pages) {
            // The text control is not a barcode, so each page decodes to exactly the three code
            // contents.
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("TEA0042", "40156-2$", "Weida 2026")), decode(page));
        }
        // The success message carries the printed page count, 4.
        assertTrue(shownMessages().contains(main.getString(R.string.message_print_success, 4)));

        // The next print is answered with no paper. Back closes the popup before print is tapped
        // again, and the 2 s idle gives the failure time to reach a dialog.
        printer.failNextPrint(StandInPrinter.STATUS_NO_PAPER);
        main.onBackPressed();
        main.findViewById(R.id.main_func_print).performClick();
        StandInPrinter.idleMainLooper(100);
        main.findViewById(R.id.toolbar_func2).performClick();
        StandInPrinter.idleMainLooper(2000);
        assertTrue(shownMessages().contains(main.getString(R.string.message_print_failed_no_paper)));

        int printed = printer.getPages().size();
        main.onBackPressed();
        main.findViewById(R.id.main_func_print).performClick();
        StandInPrinter.idleMainLooper(100);
        main.findViewById(R.id.toolbar_func2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Asking for one page more than before times out after 5 s with the count unchanged, so
        // nothing was sent.
        assertEquals(printed, printer.waitForPages(printed + 1, 5000).size());
    }

    /**
     * Taps the stand-in in the printer list the main screen opened, after its scan, and waits
     * until the main screen shows it connected.
     */
    static void connect(StandInPrinter printer, MainActivity main) {
        // The earlier print tap started the list activity, so its intent is taken here and the
        // list is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<DzListViewActivity> list = Robolectric.buildActivity(DzListViewActivity.class, intent).setup();
        StandInPrinter.idleMainLooper(200);
        // Discovery is sent only after the list has run for 200 ms, so the list is already running
        // when the printer answers.
        printer.sendDiscovery();
        ListView listView = list.get().getListView();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is built through the adapter and searched for the printer's name, and the
            // matching row is clicked with its position as its id.
            View row = listView.getAdapter().getView(i, null, listView);
            List<TextView> texts = new java.util.ArrayList<>();
            collect(row, TextView.class, texts);
            for (TextView text : texts) {
                if (StandInPrinter.NAME.equals(text.getText().toString())) {
                    listView.performItemClick(row, i, i);
                }
            }
        }
        StandInPrinter.idleMainLooper(100);
        list.pause().stop().destroy();
        AnimationDrawable state = (AnimationDrawable) ((ImageView) main.findViewById(R.id.iv_printer_state)).getDrawable();
        // Polls in 50 ms steps, for up to 5 s, until the state animation has stopped on the
        // connected frame.
        for (int waited = 0; waited < 5000 && (state.isRunning() || state.getCurrent() != state.getFrame(2)); waited += 50) {
            StandInPrinter.idleMainLooper(50);
        }
    }

    /**
     * The messages of the dialogs shown so far (the update check may show one of its own).
     */
    static List<String> shownMessages() {
        List<String> messages = new java.util.ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only AlertDialogs are read and other dialogs are skipped; a null message becomes the
            // string "null".
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    /**
     * The bitmap's rows as BitmapPackage sends them: a dot where the gray is at most 192.
     */
    static boolean[][] rows(Bitmap bitmap) {
        // Each row is padded to a whole number of bytes, and the padding stays false. For example,
        // a width of 317 becomes (317 + 7) / 8 * 8 = 320.
        boolean[][] rows = new boolean[bitmap.getHeight()][(bitmap.getWidth() + 7) / 8 * 8];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                rows[y][x] = DzBitmap.toGray(bitmap.getPixel(x, y)) <= 192;
            }
        }
        return rows;
    }

    /** The texts zxing's readers find on a printed page. */
    static Set<String> decode(boolean[][] page) throws Exception {
        // The width includes the byte padding, whose false cells turn white.
        int width = page[0].length;
        int[] pixels = new int[page.length * width];
        for (int i = 0; i < pixels.length; i++) {
            // i / width gives the row and i % width the column. Dots become opaque black and all
            // other cells opaque white.
            pixels[i] = page[i / width][i % width] ? 0xFF000000 : 0xFFFFFFFF;
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, page.length, pixels)));
        Set<String> texts = new java.util.HashSet<>();
        // The multiple reader finds every code on the page, and a content read twice counts once
        // in the set.
        for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap)) {
            texts.add(result.getText());
        }
        return texts;
    }

    /**
     * Walks depth first, each view before its children, so matches come in tree order.
     */
    static <T> void collect(View view, Class<T> cls, List<T> found) {
        if (cls.isInstance(view)) {
            found.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, found);
            }
        }
    }

    static void write(String file, String text) throws Exception {
        // Writes UTF-8 bytes, and try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}

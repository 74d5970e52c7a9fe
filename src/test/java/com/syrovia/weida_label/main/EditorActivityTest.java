/*
 * Drives the label app end to end under Robolectric, starting each test at MainActivity. Labels
 * are made in EditorActivity through its toolbar, its property rows, and the list screens and
 * value dialogs those rows open; then they are saved and checked on the main screen's preview.
 * Helpers turn a control's bounds into touch coordinates on a LabelView, build the intent a screen
 * just started into an activity, find a property row by class, answer lists and value dialogs, and
 * write a one-column .xlsx. Nearly every step idles the main looper, so posted work settles before
 * the next step reads the views.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzBitmap;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.DateControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.PropertyItem;
import com.syrovia.editor.label.prop.barcode.PBarcodeType;
import com.syrovia.editor.label.prop.base.PX;
import com.syrovia.editor.label.prop.content.PContent;
import com.syrovia.editor.label.prop.content.PContentType;
import com.syrovia.editor.label.prop.content.PDataColumn;
import com.syrovia.editor.label.prop.font.PFontHeight;
import com.syrovia.editor.label.prop.label.PDataFileValue;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemSegmentValue;
import com.syrovia.weida_label.manager.LabelsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Rebuilt before every test; it is the starting screen and the place where saved labels show.
     */
    MainActivity mMain;

    @Before
    public void startApp() {
        // Granted on the application before MainActivity exists, so the app starts already holding
        // storage write permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void newLabelIsEditedSavedAndShown() {
        EditorActivity editor = newLabel();
        editor.findViewById(R.id.tool_action_text).performClick();
        // Read before the font height is changed, so the saved value can be compared against it.
        float fontHeight = ((TextControl) editor.mLabelView.getLabelControl().getChildren().get(0)).getFontHeight();
        click(editor, PFontHeight.class);
        // The test expects row 3 of the font height list to differ from the starting height.
        pick(editor, 3);
        editor.findViewById(R.id.tool_action_barcode).performClick();
        click(editor, PBarcodeType.class);
        // Both pickers go through pick, which follows the list screen the property row opened.
        pick(editor, 5);
        editor.findViewById(R.id.tool_action_qrcode).performClick();
        click(editor, PX.class);
        // Typed into the value dialog the X row opens; after saving it reads back as 7.
        input("7");
        // save returns the main screen's label, so the checks below are on what the main screen
        // holds after saving.
        LabelControl saved = save(editor);

        // Children keep the order in which the tools added them: text, barcode, QR code.
        TextControl text = (TextControl) saved.getChildren().get(0);
        assertNotEquals(fontHeight, text.getFontHeight(), 0.01);
        // Only that the picked type is not CODE128 is checked, not which type row 5 is.
        assertNotEquals(BarcodeControl.BarcodeType.CODE128, ((BarcodeControl) saved.getChildren().get(1)).getBarcodeType());
        assertEquals(7, ((QRCodeControl) saved.getChildren().get(2)).getX(), 0.01);
        assertEquals(saved.getLabelName(), ((TextView) mMain.findViewById(R.id.tv_printlabel_name)).getText().toString());
    }

    @Test
    public void shownLabelReopensAtTheTappedControl() {
        EditorActivity editor = newLabel();
        editor.findViewById(R.id.tool_action_text).performClick();
        save(editor);

        // Tapping the main preview on a control reopens the editor.
        tap(mainLabel().getChildren().get(0));
        editor = follow(mMain, EditorActivity.class);
        // The property list is the tapped text's; an empty content is kept and drawn as the hint.
        click(editor, PContent.class);
        input("");
        editor.findViewById(R.id.tool_action_barcode).performClick();
        LabelControl saved = save(editor);

        TextControl text = (TextControl) saved.getChildren().get(0);
        assertEquals("", text.getContent());
        assertEquals(text.getEmptyContent(), text.getShownContent());
        // Two children: the text, plus the barcode added after the reopen.
        assertEquals(2, saved.getChildren().size());
    }

    @Test
    public void dataFileRowFollowsThePageBar() throws Exception {
        // One column with a first cell and two data rows, written to the folder where the app
        // keeps data files.
        writeXlsx(FilePathManager.sDataPath + "items.xlsx", "Name", "Apple", "Pear");
        EditorActivity editor = newLabel();
        editor.findViewById(R.id.tool_action_text).performClick();
        // Excel content asks for the data file first, then the column.
        editor.findViewById(R.id.pager_radio_content).performClick();
        idle();
        PContentType contentType = (PContentType) row(editor, PContentType.class);
        ((ItemSegmentValue) contentType.getItemBase()).getSegmentView().getChildAt(2).performClick();
        idle();
        // Row 1 of the data file list; the same pick then takes row 1 of the column list.
        pick(editor, 1);
        click(editor, PDataColumn.class);
        pick(editor, 1);
        save(editor);

        // Moves the main screen on by one page, which then shows the second data row.
        mMain.onEditorRightClick(null);
        idle();
        assertEquals("Pear", ((ContentControl) mainLabel().getChildren().get(0)).getShownContent());
        // The page number asks for a page in the data's range.
        mMain.findViewById(R.id.tv_pageinfo).performClick();
        input("3");
        // Page 3 lies past the two data rows, so Pear stays shown; page 1 goes back to Apple.
        assertEquals("Pear", ((ContentControl) mainLabel().getChildren().get(0)).getShownContent());
        input("1");
        assertEquals("Apple", ((ContentControl) mainLabel().getChildren().get(0)).getShownContent());
    }

    @Test
    public void labelToolsCopyLockSelectAndSaveAs() {
        // Taken before anything is saved, so the count check at the end is relative.
        int labels = LabelsManager.sLocalLabels.getLabels().size();
        EditorActivity editor = newLabel();
        editor.findViewById(R.id.tool_action_text).performClick();
        editor.findViewById(R.id.tool_action_qrcode).performClick();
        LabelView view = editor.mLabelView;
        // The QR code is then moved to x = 30. Its copy made below keeps that x, which is why the
        // locked drag expects 30.
        LabelControl label = view.getLabelControl();
        ((BaseControl) label.getChildren().get(1)).setX(30);
        // In Multiple mode two taps select two controls; Copy adds a copy of each.
        editor.findViewById(R.id.tool_action_multiple).performClick();
        tap(view, label.getChildren().get(0));
        tap(view, label.getChildren().get(1));
        editor.findViewById(R.id.tool_action_copy).performClick();
        // Two originals plus a copy of each.
        assertEquals(4, label.getChildren().size());
        assertEquals(2, view.getSelectionManager().getSelectedCount());
        // A locked control stays put on a drag; unlocked, it moves again.
        editor.findViewById(R.id.tool_action_multiple).performClick();
        // The QR code's copy, added first (the QR code was tapped last), lies on top of it.
        BaseControl qr = (BaseControl) label.getChildren().get(2);
        tap(view, qr);
        editor.findViewById(R.id.tool_action_lock).performClick();
        // Locking turns the lock tool's caption into the unlock text.
        assertEquals(editor.getString(R.string.tool_action_unlock), ((TextView) editor.findViewById(R.id.tool_action_text_lock)).getText().toString());
        // drag pushes the control 100 px to the right; a locked control reports the same x
        // afterwards.
        assertEquals(30, drag(view, qr), 0.01);
        editor.findViewById(R.id.tool_action_lock).performClick();
        assertNotEquals(30, drag(view, qr), 0.01);
        // A tap on an empty spot shows the label's rows.
        tap(view, null);
        // PDataFileValue is one of the label's own rows, so finding it shows the tap selected the
        // label itself.
        assertNotNull(row(editor, PDataFileValue.class));
        String first = save(editor).getLabelName();

        // Save as refuses a name in use, then keeps the label under the new one beside the first.
        tap(mainLabel().getChildren().get(0));
        editor = follow(mMain, EditorActivity.class);
        editor.findViewById(R.id.tool_action_saveas).performClick();
        // The name in use is refused, and the next input still finds a value dialog showing for
        // the new name.
        input(first);
        input(first + " 2");
        assertEquals(first + " 2", mainLabel().getLabelName());
        // One more label for the first save and one for the save as.
        assertEquals(labels + 2, LabelsManager.sLocalLabels.getLabels().size());
    }

    @Test
    public void newAndOpenBringTheEditorALabel() {
        EditorActivity editor = newLabel();
        editor.findViewById(R.id.tool_action_text).performClick();
        // The saved file name, used to tell that label apart after New.
        String saved = save(editor).getFileName();

        editor = newLabel();
        editor.findViewById(R.id.tool_action_open).performClick();
        TemplateListActivity list = follow(editor, TemplateListActivity.class);
        ListView listView = list.findViewById(R.id.temp_panel_local);
        // Picks the local template row whose name matches the label on the main screen, which is
        // the one just saved.
        TemplateListLocalTest.clickRow(listView, TemplateListLocalTest.position(listView, mainLabel().getLabelName()), 0);
        assertEquals(saved, editor.mLabelView.getFileName());
        editor.findViewById(R.id.tool_action_new).performClick();
        idle();
        // The same confirm button newLabel presses, looked up through the window's decor view.
        editor.getWindow().getDecorView().findViewById(R.id.toolbar_func2).performClick();
        idle();
        assertNotEquals(saved, editor.mLabelView.getFileName());
        // A new label has no controls.
        assertEquals(0, editor.mLabelView.getLabelControl().getChildren().size());
    }

    /** A picture of one's own and a bundled logo, each picked in the editor, load on the saved label. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureAndLogoShowOnTheSavedLabel() throws Exception {
        // A real 40 × 40 PNG on disk; native graphics mode lets Bitmap compress, and later decode,
        // actual pixels.
        File png = new File(FilePathManager.sDataPath, "dot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorActivity editor = newLabel();
        editor.findViewById(R.id.tool_action_image).performClick();
        click(editor, com.syrovia.editor.label.prop.image.PContent.class);
        // Answers the picker the image row started, as if it had returned the PNG's file URI.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        editor.findViewById(R.id.tool_action_logo).performClick();
        click(editor, com.syrovia.editor.label.prop.logo.PContent.class);
        ListView logos = follow(editor, LogoListActivity.class).findViewById(R.id.lv_logo_list);
        int logo = 0;
        // Skips list rows whose data is not a logo image, so the first actual logo is the one
        // picked.
        while (!(ItemBase.getData(logos.getAdapter().getView(logo, null, logos)) instanceof LogoListActivity.ItemLogoImage))
            logo++;
        logos.performItemClick(logos.getAdapter().getView(logo, null, logos), logo, logo);
        idle();
        LabelControl saved = save(editor);

        assertEquals(2, saved.getChildren().size());
        // Each child is cast to ImageControl; a null bitmap would mean its picture did not load.
        for (Object image : saved.getChildren())
            assertNotNull(((ImageControl) image).getContent().mBitmap);
    }

    /** A point on a control inside a turned table maps back into the table's content, either way it is turned. */
    @Test
    public void pointOnAControlMapsIntoItsTurnedTable() {
        LabelView view = mMain.findViewById(R.id.main_label_viewer);
        // A blank file on the main screen's viewer, with no editor involved.
        view.newFile(null);
        TableControl table = view.getLabelControl().createControl(TableControl.class);
        view.getLabelControl().addChild(table);
        // Sizes and positions are in the units getBoundRoot and getBoundParent report.
        table.setWidth(30f);
        table.setHeight(20f);
        TextControl text = view.getLabelControl().createControl(TextControl.class);
        table.addChild(text);
        text.setX(2f);
        text.setY(5f);
        for (DzBitmap.Direction turn : new DzBitmap.Direction[]{DzBitmap.Direction.Right90, DzBitmap.Direction.Left90}) {
            table.setOrientation(turn);
            RectF root = text.getBoundRoot();
            // The text's centre in root coordinates, mapped back through the turned table, must
            // equal its centre relative to the table.
            PointF inTable = table.toChildrenCoordinate(new PointF(root.centerX(), root.centerY()));
            // turn.toString() names the direction in any failure message.
            assertEquals(turn.toString(), text.getBoundParent().centerX(), inTable.x, 0.01f);
            assertEquals(turn.toString(), text.getBoundParent().centerY(), inTable.y, 0.01f);
        }
    }

    /** A date on the shown label follows the clock, and stops once the view leaves its screen. */
    @Test
    public void dateTicksOnlyWhileShown() throws Exception {
        LabelView view = mMain.findViewById(R.id.main_label_viewer);
        view.newFile(null);
        DateControl date = view.getLabelControl().createControl(DateControl.class);
        view.getLabelControl().addChild(date);
        // Seconds in the format make the text change on every tick.
        date.setTimeFormat("HH:mm:ss");
        assertNotEquals("-", afterASecond(date));
        ((ViewGroup) view.getParent()).removeView(view);
        assertEquals("-", afterASecond(date));
    }

    /** Clears the date's text, and gives it once the clock has moved on by a second. */
    static String afterASecond(DateControl date) throws Exception {
        // Runs pending work first, so a tick already due cannot overwrite the marker.
        idle();
        // "-" is a marker that no HH:mm:ss time can produce.
        date.setContent("-");
        // A real-time sleep, so the wall clock passes at least one second boundary; idleFor then
        // advances the looper's clock so timers posted on it run.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return date.getContent();
    }

    LabelControl mainLabel() {
        return ((LabelView) mMain.findViewById(R.id.main_label_viewer)).getLabelControl();
    }

    /** Taps the main screen's preview on the control. */
    void tap(Object control) {
        tap((LabelView) mMain.findViewById(R.id.main_label_viewer), control);
    }

    /** Taps the view on the control, or on its corner for none; the label is fitted and centred in it. */
    static void tap(LabelView view, Object control) {
        // DOWN and UP at the same point, 50 ms apart, make a tap rather than a move.
        PointF at = at(view, control);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    /** Drags the control 100 px to the right, and gives its x afterwards. */
    static float drag(LabelView view, BaseControl control) {
        PointF at = at(view, control);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // Five moves of 20 px each, 20 ms apart, before UP at +100 px.
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, at.x + i * 20, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, at.x + 100, at.y, 0));
        idle();
        // Reported in label units, not pixels.
        return control.getX();
    }

    static PointF at(LabelView view, Object control) {
        // The view's top-left corner, used as the empty spot.
        if (control == null)
            return new PointF(1, 1);
        EnvironmentManager em = view.getEnvironmentManager();
        RectF bound = ((BaseControl) control).getBoundRoot();
        // The label is centred, so its left edge sits half the spare width in. For example, a 400
        // px view showing a 200 px label (printer width × zoom rate) starts the label at 100, and
        // a control centre at 40 display px lands at 140. The same holds for y with heights.
        return new PointF((view.getWidth() - view.getLabelControl().getWidthPrinter() * em.getZoomRate()) / 2 + em.MM2Display(bound.centerX()),
                (view.getHeight() - view.getLabelControl().getHeightPrinter() * em.getZoomRate()) / 2 + em.MM2Display(bound.centerY()));
    }

    EditorActivity newLabel() {
        // New label opens a choice; toolbar_func2, found through the window's decor view, confirms
        // it and starts the editor.
        mMain.findViewById(R.id.main_func_newlabel).performClick();
        idle();
        mMain.getWindow().getDecorView().findViewById(R.id.toolbar_func2).performClick();
        idle();
        return follow(mMain, EditorActivity.class);
    }

    LabelControl save(EditorActivity editor) {
        editor.findViewById(R.id.tool_action_save).performClick();
        idle();
        // After saving, the main screen holds the saved label.
        return mainLabel();
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The started intent is reused, so its extras reach the new activity, including the
        // listener key DzActivity.show adds when given a listener.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static PropertyItem row(EditorActivity editor, Class<? extends PropertyItem> cls) {
        idle();
        // Returns the first matching row across all groups in order, or null when the current
        // selection shows none.
        for (PropertyGroup group : editor.mPropGroupList.mGroups)
            for (PropertyItem item : group.mAllItems)
                if (cls.isInstance(item))
                    return item;
        return null;
    }

    static void click(EditorActivity editor, Class<? extends PropertyItem> cls) {
        // The property zone view is passed as the clicked view.
        row(editor, cls).getItemBase().onClick(editor.findViewById(R.id.tool_zone_property));
        idle();
    }

    /** Taps the given row of the list screen the editor opened. */
    static void pick(EditorActivity editor, int position) {
        // Built as DzListViewActivity from whichever intent the editor started last.
        Activity screen = follow(editor, DzListViewActivity.class);
        ListView list = findList(screen.getWindow().getDecorView());
        // A fresh row view from the adapter, not one attached to the list.
        View row = list.getAdapter().getView(position, null, list);
        // Rows with their own click handler take the tap; the others are picked by the list.
        if (!row.performClick())
            list.performItemClick(row, position, list.getItemIdAtPosition(position));

        idle();
    }

    static ListView findList(View view) {
        // Searches depth-first; the first ListView in child order wins, and null means none was
        // found.
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    /** A one-sheet .xlsx in the form DzXLSX reads: column A holds the texts, one row each. */
    public static void writeXlsx(String fileName, String... column) throws Exception {
        // There is no styles part, so cells carry no s attribute; column[i] goes to cell A(i + 1).
        String rows = "";
        for (int i = 0; i < column.length; i++)
            rows += "<row><c r=\"A" + (i + 1) + "\"><v>" + column[i] + "</v></c></row>";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fileName))) {
            put(zip, "xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/></Relationships>");
            put(zip, "xl/workbook.xml", "<workbook><sheets><sheet name=\"Sheet1\" sheetId=\"1\" id=\"rId1\"/></sheets></workbook>");
            put(zip, "xl/worksheets/sheet1.xml", "<worksheet><sheetData>" + rows + "</sheetData></worksheet>");
        }
    }

    /**
     * Writes one UTF-8 entry per call, the same as DzXLSXTest's put.
     */
    static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
    }

    static void input(String text) {
        // The main screen's update check may show its own dialog meanwhile.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every showing dialog that has the value box gets the text and a press of its
            // positive button; all other dialogs are left alone.
            EditText editor = dialog.findViewById(R.id.iv_value_edit);
            if (editor != null && dialog.isShowing()) {
                editor.setText(text);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms and runs everything due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

/*
 * Tests the template list's local page and holds the helpers the cloud tests reuse: save writes a
 * label file into the local folder and reports it to LabelsManager, openList starts the list from
 * the main screen's intent, clickRow lays a list out and clicks a row or one of its buttons, and
 * waitFor polls a condition while running the main looper.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.weida_label.data.ItemLabelValue;
import com.syrovia.weida_label.manager.LabelsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The local page of the template list: saved labels are listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListLocalTest {

    /** Saves the sample label under another name into the local folder, told to the store as a save does. */
    static void save(String name) throws Exception {
        File target = new File(FilePathManager.sLocalPath, name + ".wdfx");
        // Every "Shipping" in the sample's text becomes the new name, e.g. save("Pears") writes
        // Pears.wdfx whose label reads Pears.
        String sample = new String(Files.readAllBytes(new File("stubs/server/data/factories/F001/templates/Shipping.wdfx").toPath()), "UTF-8");
        Files.write(target.toPath(), sample.replace("Shipping", name).getBytes("UTF-8"));
        LabelsManager.sLocalLabels.onLabelChanged(target.getPath());
    }

    /** Opens the template list from the main screen's label button. */
    static TemplateListActivity openList(MainActivity main) {
        main.findViewById(R.id.main_func_labels).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
        // Half a second of looper time runs what the list posts while starting, before the caller
        // looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list;
    }

    /** Clicks a row's view (the row itself or one of its buttons) the way the list forwards it. */
    static void clickRow(ListView listView, int position, int viewID) {
        // The raw ints carry no MeasureSpec mode bits, so they measure as UNSPECIFIED; the 1000 by
        // 4000 layout then gives the visible rows child views.
        listView.measure(1000, 4000);
        listView.layout(0, 0, 1000, 4000);
        // Children are numbered from the first visible row, e.g. position 5 with row 2 first
        // visible is child 3.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // viewID 0 clicks the row the way a tap does, through the item click listener, with the
        // position also passed as the id.
        if (viewID == 0) listView.performItemClick(row, position, position);
        else row.findViewById(viewID).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the first row with that label name, or -1 if no row has it.
     */
    static int position(ListView listView, String labelName) {
        for (int i = 0; i < listView.getCount(); i++)
            if (labelName.equals(((ItemLabelValue) listView.getItemAtPosition(i)).getLabelInfo().labelName)) return i;
        return -1;
    }

    /** Idles the main looper until the condition holds (at most 15 s), as the app's replies arrive there. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round and once more at the end, where a timeout
        // fails the assert. The 15 s bound is looper time; the real sleeps total only 1.5 s,
        // giving other threads time to post their results.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void listsOpensAndDeletesSavedLabels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        save("Apples");
        save("Pears");
        // Another label whose name begins the same way, and a file of Pears' own.
        save("Pears-Green");
        Files.write(new File(FilePathManager.sLocalPath, "Pears.1.png").toPath(), new byte[1]);
        TemplateListActivity list = openList(main);
        assertEquals(list.getString(R.string.main_func_labels), ((TextView) list.findViewById(R.id.title_mainname)).getText().toString());
        ListView listView = list.findViewById(R.id.temp_panel_local);
        // Labels left by other tests of this run may be listed too.
        int count = listView.getCount();
        assertTrue(((TextView) list.findViewById(R.id.pager_radio_local)).getText().toString().endsWith("(" + count + ")"));

        // The delete button asks first; the dialog's positive button confirms.
        clickRow(listView, position(listView, "Pears"), R.id.item_label_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The delete must take Pears' own .1.png but leave Pears-Green, whose name only begins the
        // same, and exactly one row leaves the list.
        assertFalse(new File(FilePathManager.sLocalPath, "Pears.wdfx").exists());
        assertFalse(new File(FilePathManager.sLocalPath, "Pears.1.png").exists());
        assertTrue(new File(FilePathManager.sLocalPath, "Pears-Green.wdfx").exists());
        assertEquals(count - 1, listView.getCount());
        assertEquals(-1, position(listView, "Pears"));

        clickRow(listView, position(listView, "Apples"), 0);
        assertTrue(list.isFinishing());
        assertEquals("Apples", ((TextView) main.findViewById(R.id.tv_printlabel_name)).getText().toString());
    }
}

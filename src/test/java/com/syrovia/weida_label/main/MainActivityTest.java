/*
 * Checks MainActivity's state at start and how it handles popups, under Robolectric. At start,
 * with no label open, the alert panel is visible, the label viewer is hidden, and the title bar
 * shows the no-label and no-printer texts. The popup test opens the new-label popup, backs out of
 * it, and checks that the activity is not finishing. runAnimations moves the clock on and draws
 * frames so that popups which are animated in and out are really added and removed before the
 * checks.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import android.widget.TextView;

import com.syrovia.android.weida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheNoLabelAlertWithTitleAndPrinter() {
        // No storage permission is granted here, unlike the popup test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_container_main_alert).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_container_label_viewer).getVisibility());
        assertEquals(activity.getString(R.string.label_not_opened), text(activity, R.id.tv_printlabel_name));
        assertEquals(activity.getString(R.string.printer_not_connected), text(activity, R.id.tv_printer_name));
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.title_mainname));
    }

    @Test
    public void backClosesTheTopPopupBeforeTheScreen() {
        // The new-label popup is opened in this test, so storage write is granted before the
        // activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_func_newlabel).performClick();
        // The popup's view is looked up only after its opening animation has run.
        runAnimations(activity);
        assertTrue(activity.findViewById(R.id.new_label_viewer) != null);

        // Back removes the open popup first; the screen is not finished while a popup is open.
        activity.onBackPressed();
        runAnimations(activity);
        assertTrue(activity.findViewById(R.id.new_label_viewer) == null);
        assertFalse(activity.isFinishing());

        // With no popup open, closing all popups still runs what follows.
        final boolean[] ran = {false};
        // The Runnable is expected to run even when there is no popup to close.
        activity.popAllViews(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        assertTrue(ran[0]);
    }

    /** Draws frames while the clock moves on, so the popups' view animations run to their end. */
    static void runAnimations(android.app.Activity activity) {
        // The small canvas is only a draw target, because view animations advance when the view is
        // drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        // Twenty 100 ms steps move the clock on by 2 s, with a frame drawn after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(canvas);
        }
        // Runs whatever the final frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the TextView with the given id.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

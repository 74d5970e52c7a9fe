/*
 * Runs the app under Robolectric against a local CloudServer started on a copy of
 * stubs/server/data. The tests drive Settings and what it opens (font manager, logo list, language
 * choice, tutorial link and update check), plus an NFC tag handed to NFCManagerActivity. Screens
 * are reached by clicking rows found through their shown text and building each started intent
 * into an activity. Waits poll the main looper, with or without advancing its clock, while server
 * replies arrive in real time. The language test also blocks System.exit, so the app's restart
 * ends in an exception rather than in the end of the test process.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.editor.label.manager.GlobalManager.OnSelectionListener;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.nfcmanager.NFCManagerActivity;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.cloud.CloudServer;
import com.syrovia.stub.printer.StandInPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weida_label.manager.GlobalManager;
import com.syrovia.weida_label.manager.LogoManager;
import com.syrovia.weida_label.model.Logo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Settings and what it reaches (fonts, logos, language, update check), and NFC tags, each from
 * the app's start against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Each test gets its own copy of the server data, so rewriting a file there changes nothing
     * outside this test.
     */
    private File data;
    private MainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        data = temp.newFolder("data");
        // Started before MainActivity, so the app finds the server from its start onward.
        CloudServer.startOnCopy(new File("stubs/server/data"), data, CloudServer.DefaultPort);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Stopped after each test, so the next test can start its own server on the same port.
        CloudServer.stop();
    }

    @Test
    public void settingsShowsItsRows() throws Exception {
        Activity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        for (int id : new int[]{R.string.item_font_manager, R.string.item_logo_list, R.string.item_multi_language,
                R.string.item_use_tutorial, R.string.item_current_version, R.string.item_check_newversion}) {
            // The row text doubles as the failure message, naming any row that is missing.
            assertNotNull(settings.getString(id), row(root, settings.getString(id)));
        }
        // The version name must appear somewhere on the screen as plain text.
        assertNotNull(text(root, DzApplication.getPackageInfo().versionName));

        row(root, settings.getString(R.string.item_use_tutorial)).performClick();
        Intent tutorial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        // The tutorial row opens a view intent whose data is DzString.simpleHash of the
        // tutorial_url string.
        assertEquals(DzString.simpleHash(settings.getString(R.string.tutorial_url)), tutorial.getDataString());
        row(root, settings.getString(R.string.item_logo_list)).performClick();
        assertEquals(LogoListActivity.class, follow(settings).getClass());
    }

    /** Settings, the update check: the stand-in offers version 2 (newer), then version 1 (the same). */
    @Test
    public void checkNewVersionSaysWhetherTheServerHasANewerOne() throws Exception {
        Activity settings = openSettings();
        row(settings.getWindow().getDecorView(), settings.getString(R.string.item_check_newversion)).performClick();
        // The expected message, formatted with 1.1 as the version name the server's data offers
        // first.
        final String newer = settings.getString(R.string.dzview_msg_update_info, "1.1");
        // false only runs due tasks and sleeps between polls, because the check waits on the
        // server's reply in real time.
        assertTrue(waitFor(() -> dialogSays(newer), false));

        // Overwrites the update file in the copied data with version code 1, after which the same
        // check must report no update.
        Files.write(new File(data, "update/weida_V.html").toPath(), "{\"versionCode\": 1, \"versionName\": \"1.0\"}".getBytes());
        row(settings.getWindow().getDecorView(), settings.getString(R.string.item_check_newversion)).performClick();
        final String none = settings.getString(R.string.dzview_msg_no_update);
        assertTrue(waitFor(() -> dialogSays(none), false));
    }

    /**
     * Settings, language: the chosen language is stored, the app's locale and resources follow and
     * the restarted main screen reads it; Simplified, then Traditional Chinese.
     */
    @Test
    public void languageChosenInSettingsIsStoredAndApplied() throws Exception {
        chooseLanguage("简体中文");
        // The language is read back four ways: the stored choice, the resources' locale, a string
        // resolved from the new resources, and getActualLanguage.
        assertEquals(DzApplication.Language.SIMPLIFIED_CHINESE, DzApplication.getLanguage());
        assertEquals(Locale.SIMPLIFIED_CHINESE, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertEquals("SIMPLIFIED_CHINESE", RuntimeEnvironment.getApplication().getString(R.string.DzCommon_actual_language));
        assertEquals(DzApplication.Language.SIMPLIFIED_CHINESE, DzApplication.getActualLanguage());
        // Read from the rebuilt main screen, whose captions follow the new language.
        assertEquals("标签", ((TextView) main.findViewById(R.id.main_func_labels)).getText().toString());

        chooseLanguage("繁體中文");
        assertEquals(DzApplication.Language.TRADITIONAL_CHINESE, DzApplication.getActualLanguage());
        assertEquals("標籤", ((TextView) main.findViewById(R.id.main_func_labels)).getText().toString());
    }

    /** Chooses the language in Settings; the app restarts to its main screen. */
    private void chooseLanguage(String language) {
        Activity settings = openSettings();
        row(settings.getWindow().getDecorView(), settings.getString(R.string.item_multi_language)).performClick();
        Activity select = follow(settings);
        ListView list = select.findViewById(R.id.lv_listview);
        // row climbs from the language's text to its list item.
        View chinese = row(list, language);
        list.performItemClick(chinese, list.getPositionForView(chinese), 0);
        SecurityManager saved = System.getSecurityManager();
        // The app restarts itself to apply the language (DzApplication.restartApplication ends the process).
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Exit throws, so the restart ends in an exception during the click instead of
                // ending the JVM. checkPermission above allows everything else, including putting
                // the saved manager back.
                throw new SecurityException("process end");
            }
        });
        try {
            // The title option text confirms the choice.
            select.findViewById(R.id.title_opttext).performClick();
        } finally {
            // Restored in finally, even when the click throws.
            System.setSecurityManager(saved);
        }
        // Rebuilt the way a restarted app would start.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The first sync keeps the bundled fonts (a new text draws in the default one); a cloud font
     * is listed, downloaded in Settings' font manager, then picked for the editor's font property
     * from a font list turned while open.
     */
    @Test
    public void cloudFontIsDownloadedAndPicked() throws Exception {
        // true advances the looper's clock, so delayed posts fire while the sync runs.
        assertTrue(waitFor(() -> ShadowToast.showedToast(main.getString(R.string.font_refresh_over)), true));
        // The bundled font files must be on disk after the first sync.
        for (String font : new String[]{"Arial", "黑体", "条形码"}) assertTrue(font, new File(FilePathManager.sFontPath, font + ".ttf").isFile());
        assertNotNull(GlobalManager.sGlobalManager.getFontTypeface(null, FontControl.sDefaultFontName));
        Activity settings = openSettings();
        row(settings.getWindow().getDecorView(), settings.getString(R.string.item_font_manager)).performClick();
        Activity fonts = follow(settings);
        View root = fonts.getWindow().getDecorView();
        final String name = "DejaVu Sans Mono Oblique";
        // The cloud font's row appears once the list has loaded.
        assertTrue(waitFor(() -> row(root, name) != null, true));
        row(root, name).findViewById(R.id.listitem_download).performClick();
        // After the download the row shows its value and hides its download button.
        assertTrue(waitFor(() -> row(root, name).findViewById(R.id.listitem_value).getVisibility() == View.VISIBLE, true));
        assertEquals(View.GONE, row(root, name).findViewById(R.id.listitem_download).getVisibility());
        assertTrue(new File(FilePathManager.sFontPath, name + ".ttf").isFile());

        // A one-element array, so the anonymous listener can write the result where the test reads
        // it.
        final String[] picked = new String[1];
        GlobalManager.sGlobalManager.selectFont(null, "Arial", new OnSelectionListener() {
            @Override
            public void onOk(Object activity, Object result) {
                picked[0] = (String) result;
            }

            @Override
            public void onCancel(Object activity) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() rebuilds the list screen as after a configuration change, so the pick must
        // reach the listener through the rebuilt instance.
        Activity pick = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        ListView list = pick.findViewById(R.id.lv_listview);
        assertTrue(waitFor(() -> row(list, name) != null, true));
        View fontRow = row(list, name);
        list.performItemClick(fontRow, list.getPositionForView(fontRow), 0);
        // The listener received the font's name.
        assertEquals(name, picked[0]);
    }

    /** The first sync keeps the bundled logos; a cloud logo is listed and downloaded, and the logo list in pick mode returns it. */
    @Test
    public void cloudLogoIsListedAndPicked() throws Exception {
        // The same array pattern, for the logo the list hands back.
        final Logo.LogoInfo[] picked = new Logo.LogoInfo[1];
        LogoListActivity.show(main, new DzActivity.OnProgressListener() {
            @Override
            public void onOk(Activity activity, Object result) {
                picked[0] = (Logo.LogoInfo) result;
            }
        });
        Activity logos = follow(main);
        View root = logos.getWindow().getDecorView();
        ListView list = logos.findViewById(R.id.lv_logo_list);
        // Both the refresh toast and the bundled group's row must be present.
        assertTrue(waitFor(() -> ShadowToast.showedToast(main.getString(R.string.logo_refresh_over)) && row(root, "Shapes") != null, true));
        assertTrue(new File(FilePathManager.sLogoPath, "logo_Bundled_Shapes_square.png").isFile());
        // The bundled group opens first; the cloud's own group is opened and its leaf chosen.
        row(root, "Shapes").performClick();
        assertTrue(waitFor(() -> row(root, "Basic (1)") != null, true));
        row(root, "Basic (1)").performClick();
        // A short idle, so the leaf's rows are laid out before the loop reads the list's children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View logoRow = null;
        // Keeps the last visible child whose data is a logo image.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ItemBase.getData(list.getChildAt(i)) instanceof LogoListActivity.ItemLogoImage) logoRow = list.getChildAt(i);
        }
        list.performItemClick(logoRow, list.getPositionForView(logoRow), 0);
        // The picked logo carries its path on the server.
        assertEquals("logo/Shapes/Basic/diamond.png", picked[0].downloadURL);
        assertNotNull(LogoManager.getLogoImage(picked[0]));
    }

    /** An NFC tag naming the printer reaches the printer code, which connects to that printer. */
    @Test
    public void nfcTagReachesThePrinter() throws Exception {
        StandInPrinter.install();
        final Object[] found = new Object[1];
        // A handler on the main looper, so waitFor's idling delivers the discovery message to it.
        DzPrinterManager.piOnDiscovery.registerReceiver(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DzPrinterManager.WhatNfcPrinterDiscovery) found[0] = msg.obj;
            }
        });
        // 49 bytes, all zero except fixed bytes at offsets 0, 1 and 48, the six address bytes at 2
        // to 7, the value 1 at 10, and the printer name from offset 24.
        byte[] payload = new byte[49];
        payload[0] = (byte) 0xAA;
        payload[1] = 46;
        // AA:BB:CC:DD:EE:01, low byte first; device type 1
        System.arraycopy(new byte[]{0x01, (byte) 0xEE, (byte) 0xDD, (byte) 0xCC, (byte) 0xBB, (byte) 0xAA}, 0, payload, 2, 6);
        payload[10] = 1;
        byte[] name = StandInPrinter.NAME.getBytes();
        // The name must fit in offsets 24 to 47; a name longer than 24 bytes makes arraycopy
        // throw.
        System.arraycopy(name, 0, payload, 24, name.length);
        payload[48] = (byte) 0xBB;
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // One MIME record of type application/octet-stream holding the payload, placed in the
        // extra that an NDEF-discovered intent carries.
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createMime("application/octet-stream", payload))});
        // Setting up the activity with this intent is what delivers the tag.
        Robolectric.buildActivity(NFCManagerActivity.class, tag).setup();
        assertTrue(waitFor(() -> found[0] != null, true));
        // The discovered printer's address matches StandInPrinter.ADDRESS.
        assertEquals(StandInPrinter.ADDRESS, ((IDzPrinter.PrinterInfo) found[0]).deviceAddress);
    }

    private Activity openSettings() {
        // The main screen's title option icon opens Settings.
        main.findViewById(R.id.title_opticon).performClick();
        return follow(main);
    }

    private static Activity follow(Activity from) {
        // Runs the click's posted work first, so the activity start has already happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component name, so this works for any screen; a
            // class that cannot be found fails the test.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper (advancing its clock when asked) until the condition holds, for up to 20 s. */
    private static boolean waitFor(Callable<Boolean> condition, boolean advanceClock) throws Exception {
        // 400 tries with a 50 ms sleep each: about 20 s of real time at most, plus the idling.
        for (int i = 0; i < 400; i++) {
            if (advanceClock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            else shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            // A real sleep, so the server and background threads make progress between polls.
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean dialogSays(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // startsWith allows more text after the expected message.
        return view != null && dialog.isShowing() && view.getText().toString().startsWith(message);
    }

    private static TextView text(View view, String text) {
        // Matches the whole text exactly, searching depth-first. Only views that exist are found;
        // a ListView builds rows only for positions on screen, and the tall screen set in @Config
        // keeps more rows built.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (the view an item is bound to) that shows the text. */
    private static View row(View root, String name) {
        View view = text(root, name);
        // Climbs to the nearest ancestor holding ItemBase data; the result is null if there is
        // none.
        while (view != null && ItemBase.getData(view) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}

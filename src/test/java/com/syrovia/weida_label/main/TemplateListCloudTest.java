/*
 * Drives the template list's Cloud page under Robolectric against the cloud server, which runs on
 * a fresh temporary copy of stubs/server/data for each test and is stopped after it. login fills
 * and submits the login panel, cloudList waits for the page that a login adds to the pager, and
 * clickLoginInfo opens the login info screen from the title option and clicks a row by its text.
 * Replies arrive later on the main looper, so every check after a login goes through waitFor,
 * which, like openList and clickRow, comes from TemplateListLocalTest.
 */
package com.syrovia.weida_label.main;

import static com.syrovia.weida_label.main.TemplateListLocalTest.clickRow;
import static com.syrovia.weida_label.main.TemplateListLocalTest.openList;
import static com.syrovia.weida_label.main.TemplateListLocalTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.stub.cloud.CloudServer;
import com.syrovia.weida_label.data.CloudPLabelValue;
import com.syrovia.weida_label.data.ItemLabelValue;
import com.syrovia.weida_label.manager.LoginManager;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Cloud page of the template list: login, users, cloud templates, opening one. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListCloudTest {

    /**
     * A new folder per test holds the server's data, so a template the second test copies in on
     * the server side is gone before the next test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Starts the cloud server stand-in on a copy of its sample data. */
    @Before
    public void startServer() throws Exception {
        CloudServer.startOnCopy(new File("stubs/server/data"), temp.getRoot(), CloudServer.DefaultPort);
    }

    @After
    public void stopServer() {
        // LoginManager's state is static, so without this logout the next test would start logged
        // in.
        LoginManager.logout();
        // Saves the logout now, as the next test's start reads the login state from its file.
        LoginManager.fini();
        CloudServer.stop();
    }

    /**
     * Selects the Cloud page before filling the fields; the click only starts the login, whose
     * result arrives later, so callers follow it with waitFor or cloudList.
     */
    static void login(TemplateListActivity list, String name, String password) {
        list.findViewById(R.id.pager_radio_cloud).performClick();
        ((EditText) list.findViewById(R.id.login_name)).setText(name);
        ((EditText) list.findViewById(R.id.login_password)).setText(password);
        list.findViewById(R.id.login_login).performClick();
    }

    static String labelName(ListView listView, int position) {
        return ((ItemLabelValue) listView.getItemAtPosition(position)).getLabelInfo().labelName;
    }

    @Test
    public void logsInListsUsersAndOpensCloudTemplates() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TemplateListActivity list = openList(main);
        login(list, "Syrovia Demo", "wrong");
        waitFor(() -> ShadowToast.showedToast(DzResource.getString(R.string.api_error_wrong_password)));
        assertFalse(LoginManager.isLoginCloud());

        login(list, "Syrovia Demo", "factory123");
        final ListView cloud = cloudList(list);
        final ListView users = list.findViewById(R.id.temp_list_user);
        // Waiting on the row count as well keeps the checks below from reading the list before the
        // template has been downloaded.
        waitFor(() -> LoginManager.isLoginCloud() && cloud.getCount() == 1);
        assertEquals("Shipping", labelName(cloud, 0));
        // Downloaded into the Remote folder.
        String cloudFile = ((ItemLabelValue) cloud.getItemAtPosition(0)).getLabelFile();
        assertTrue(cloudFile.startsWith(FilePathManager.sRemotePath) && new File(cloudFile).exists());
        // The factory row, then every user of the factory; picking alice logs her in with the
        // factory password and lists her templates.
        List<String> names = new ArrayList<>();
        // Counted among all rows, not only user rows, so the index also picks the matching child
        // view below; a missing user fails the list assert before -1 could reach getChildAt.
        int alice = -1;
        for (int i = 0; i < users.getCount(); i++)
            if (users.getItemAtPosition(i) instanceof TemplateListActivity.ItemUserInfo) {
                names.add(((TemplateListActivity.ItemUserInfo) users.getItemAtPosition(i)).getShownName().toString());
                if (names.get(names.size() - 1).equals("alice")) alice = i;
            }
        assertEquals(Arrays.asList("Syrovia Demo", "alice", "bob"), names);
        // As in clickRow, the tall layout gives every row a child view, and with the first visible
        // row at 0 the child index equals the row index.
        users.measure(1000, 4000);
        users.layout(0, 0, 1000, 4000);
        users.getChildAt(alice).performClick();
        // The three checks together keep a stale state from passing: the factory's list also has
        // one row, so only the user name and the new label name show that the switch is done.
        waitFor(() -> "alice".equals(LoginManager.getLoginResult().username) && cloud.getCount() == 1 && "Price tag".equals(labelName(cloud, 0)));

        // viewID 0 clicks the row itself; the asserts then check that opening a cloud template
        // closes the list, leaves PriceTag.wdfx in the local folder and shows its name on the main
        // screen.
        clickRow(cloud, 0, 0);
        assertTrue(list.isFinishing());
        assertTrue(new File(FilePathManager.sLocalPath, "PriceTag.wdfx").exists());
        assertEquals("Price tag", ((TextView) main.findViewById(R.id.tv_printlabel_name)).getText().toString());

        // Opened again while logged in, the list shows the part rows beside the user list; a
        // refresh with nothing new says so.
        TemplateListActivity again = openList(main);
        assertTrue(((ListView) again.findViewById(R.id.temp_list_cloud)).getItemAtPosition(0) instanceof CloudPLabelValue);
        clickLoginInfo(again, DzResource.getString(R.string.linfo_refresh_template_list));
        waitFor(() -> ShadowToast.showedToast(DzResource.getString(R.string.msg_label_refresh_none)));
    }

    /** Waits for the login to put the cloud page in the pager and returns its template list. */
    static ListView cloudList(TemplateListActivity list) throws Exception {
        waitFor(() -> list.findViewById(R.id.temp_list_cloud) != null);
        return list.findViewById(R.id.temp_list_cloud);
    }

    /** Opens LoginInfoActivity from the template list's title option and clicks its row showing text. */
    static void clickLoginInfo(TemplateListActivity list, String text) {
        list.findViewById(R.id.title_opttext).performClick();
        // The click only records the intent; taking it with getNextStartedActivity and setting up
        // an activity from it plays the part of the system start.
        DzListViewActivity info = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView listView = info.getListView();
        listView.measure(1000, 4000);
        listView.layout(0, 0, 1000, 4000);
        // Every row whose text matches is clicked; with no match nothing is clicked and the
        // isFinishing assert fails.
        for (int i = 0; i < listView.getChildCount(); i++)
            if (hasText(listView.getChildAt(i), text)) listView.getChildAt(i).performClick();
        assertTrue(info.isFinishing());
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; a TextView that merely
     * contains it does not count.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void loginInfoSwitchesUserRefreshesAndLogsOut() throws Exception {
        TemplateListActivity list = openList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // An empty password visits the factory publicly; its user list offers the public users.
        login(list, "Syrovia Demo", "");
        final ListView cloud = cloudList(list);
        waitFor(() -> LoginManager.getLoginType() == 5);
        clickLoginInfo(list, "alice");
        waitFor(() -> LoginManager.getLoginType() == 6 && cloud.getCount() == 1);

        // A template added on the server shows after the refresh.
        File priceTag = new File(temp.getRoot(), "factories/F001/users/U001/templates/PriceTag.wdfx");
        // Copying the user's one template under a new file name adds a second template on the
        // server, so the refresh must grow the list from 1 to 2 rows.
        Files.copy(priceTag.toPath(), new File(priceTag.getParentFile(), "Copy.wdfx").toPath());
        clickLoginInfo(list, DzResource.getString(R.string.linfo_refresh_template_list));
        waitFor(() -> cloud.getCount() == 2);

        clickLoginInfo(list, DzResource.getString(R.string.linfo_logout));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginManager.isLoginCloud());
        // After the logout the login panel is back in the pager, the cloud adapter is empty and
        // the Cloud radio shows only the folder name.
        assertEquals(list.findViewById(R.id.temp_pager), list.findViewById(R.id.temp_panel_login).getParent());
        assertEquals(0, cloud.getAdapter().getCount());
        assertEquals(DzResource.getString(R.string.label_cloud_folder), ((TextView) list.findViewById(R.id.pager_radio_cloud)).getText().toString());
    }
}

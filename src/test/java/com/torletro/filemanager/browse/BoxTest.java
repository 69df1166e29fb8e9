/*
 * Drives the main screen through Box sign-in, listing, sorting, search, logout and failure
 * recovery, against a folder tree that each test writes under a temporary directory and publishes
 * through the box.root system property. serve must run before file, loggedIn or AppDriver.start,
 * because file writes under root and loggedIn saves the root's name as the account. Tests either
 * go through the full login hand-off or seed the prefs file with loggedIn. In the hand-off,
 * MainActivity starts BoxActivity for request 3, BoxActivity starts BoxAuthentication, and each
 * result is fed back by hand. What the screen shows is read back through the Ui helpers wrapped by
 * grid, path and listNames.
 */
package com.torletro.filemanager.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.box.androidlib.activities.BoxAuthentication;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.BoxActivity;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.Ui;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Box device from the main screen, with the Box stand-in serving a folder the test fills (the
 * system property box.root): login, Box app launch, browse, search, logout and the error paths.
 * The test plays Android's part in the login: it builds the started screens and hands their
 * results back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BoxTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Assigned by each test from AppDriver.start or loggedIn; every private helper reads it, so
     * they only work after that assignment.
     */
    private MainActivity activity;
    /**
     * The folder currently served; serve sets it and file writes relative to it. In the
     * missing-folder tests it names a directory that does not exist yet.
     */
    private File root;

    @After
    public void clearBoxRoot() {
        // System properties are JVM-wide, so clearing this keeps a later test from seeing a folder
        // that the TemporaryFolder rule has already deleted.
        System.clearProperty("box.root");
    }

    @Test
    public void loginFromTheBoxScreenSavesTheTokenAndListsTheRoot() throws IOException {
        serve(temp.getRoot());
        file("a.txt", 1);
        new File(root, "Folder").mkdirs();
        activity = AppDriver.start().get();
        selectBox();

        // With no token saved, choosing Box makes MainActivity start the Box screen for a result,
        // under request code 3.
        ShadowActivity.IntentForResult boxScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, boxScreen.requestCode);
        // Android would create BoxActivity from that intent; the test does it itself, and setup()
        // runs create, start and resume so the login button exists.
        BoxActivity box = Robolectric.buildActivity(BoxActivity.class, boxScreen.intent).setup().get();
        box.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(BoxAuthentication.class.getName(), login.intent.getComponent().getClassName());
        Activity auth = Robolectric.buildActivity(BoxAuthentication.class, login.intent).setup().get();
        // Results travel back in the order Android would deliver them: first the authentication
        // screen's code and data to BoxActivity, then BoxActivity's own result to MainActivity.
        // Reversing them would hand MainActivity a result that BoxActivity has not set yet.
        shadowOf(box).receiveResult(login.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        shadowOf(activity).receiveResult(boxScreen.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());

        // The listing is asynchronous, so the test waits for both entries before checking them;
        // the folder sorts ahead of a.txt.
        AppDriver.waitUntil(() -> grid().size() == 2);
        assertEquals(Arrays.asList("Folder", "a.txt"), grid());
        SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);
        // The saved account equals the served folder's name, the same value loggedIn writes.
        assertEquals(root.getName(), prefs.getString("BoxAccount", null));
        // The stored token is exactly the AUTH_TOKEN extra from the authentication screen's
        // result.
        assertEquals(shadowOf(auth).getResultIntent().getStringExtra("AUTH_TOKEN"), prefs.getString("AUTH_TOKEN", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void launchOpensTheBoxAppOnlyWhenInstalledAndBackCancels() throws IOException {
        serve(temp.getRoot());
        activity = AppDriver.start().get();
        selectBox();
        ShadowActivity.IntentForResult boxScreen = shadowOf(activity).getNextStartedActivityForResult();
        BoxActivity box = Robolectric.buildActivity(BoxActivity.class, boxScreen.intent).setup().get();
        // Drops anything started during setup, so the assertNull below sees only what the first
        // click starts.
        shadowOf(box).clearNextStartedActivities();

        box.findViewById(R.id.btn_box_app).performClick();
        // No launcher activity is registered yet, so the click starts nothing.
        assertNull(shadowOf(box).getNextStartedActivity());

        ComponentName boxApp = new ComponentName("com.box.android", "com.box.android.Main");
        ShadowPackageManager pm = shadowOf(box.getPackageManager());
        // Registering an activity with a MAIN/LAUNCHER filter in the shadow package manager is
        // what makes the Box app count as installed for the second click.
        pm.addActivityIfNotPresent(boxApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(boxApp, filter);
        box.findViewById(R.id.btn_box_app).performClick();
        assertEquals(boxApp, shadowOf(box).getNextStartedActivity().getComponent());

        box.findViewById(R.id.btn_back).performClick();
        // Back finishes BoxActivity with RESULT_CANCELED; once that result is fed to MainActivity,
        // AUTH_TOKEN must still be unset.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(box).getResultCode());
        shadowOf(activity).receiveResult(boxScreen.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        assertNull(activity.getSharedPreferences("prefs", 0).getString("AUTH_TOKEN", null));
    }

    @Test
    public void foldersListSortedAsChosenWithTheBreadcrumbAndBackGoesUp() throws IOException {
        serve(temp.getRoot());
        file("a/big.txt", 30);
        file("a/small.txt", 10);
        file("a/b/inner.txt", 1);
        new File(root, "a/c").mkdirs();
        file("top.txt", 1);
        // loggedIn skips the login hand-off, so choosing Box lists the root directly.
        activity = loggedIn();
        selectBox();
        AppDriver.waitUntil(() -> grid().equals(Arrays.asList("a", "top.txt")));
        assertEquals("Box", path());

        Ui.open(activity, "a");
        // The breadcrumb joins the root label and each opened folder with " | ".
        assertEquals("Box | a", path());
        assertEquals(Arrays.asList("b", "c", "big.txt", "small.txt"), grid());
        // The first size press sorts ascending within each group: folders first, c (empty) before
        // b (one byte inside), then small.txt (10) before big.txt (30).
        Ui.sortBy(activity, R.id.btn_sort_size);
        assertEquals(Arrays.asList("c", "b", "small.txt", "big.txt"), grid());
        // The second press gives the exact reverse of the previous list, so the files now lead:
        // big.txt (30), small.txt (10), b, c.
        Ui.sortBy(activity, R.id.btn_sort_size);
        assertEquals(Arrays.asList("big.txt", "small.txt", "b", "c"), grid());

        Ui.open(activity, "b");
        assertEquals("Box | a | b", path());
        assertEquals(Arrays.asList("inner.txt"), grid());
        // Back leaves b and reloads a. The wait covers the asynchronous reload, and the assertion
        // shows that the chosen size order survives it.
        activity.onBackPressed();
        AppDriver.waitUntil(() -> grid().size() == 4);
        assertEquals("Box | a", path());
        assertEquals(Arrays.asList("big.txt", "small.txt", "b", "c"), grid());
        activity.onBackPressed();
        AppDriver.waitUntil(() -> grid().size() == 2);
        assertEquals("Box", path());

        // The user grants access again (the system's result for request 2): the folder is listed anew, once.
        file("new.txt", 1);
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
        // Waiting for the loading view to be gone, and not only for new.txt, makes sure the
        // refresh has finished before the list is compared.
        AppDriver.waitUntil(() -> grid().contains("new.txt") && activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("a", "new.txt", "top.txt"), grid());
    }

    @Test
    public void searchBelowAFolderFindsNamesInSubfolders() throws IOException {
        serve(temp.getRoot());
        file("Docs/Report.txt", 1);
        file("Docs/Old/report-2019.txt", 1);
        file("Docs/Old/Reports/x.txt", 1);
        file("report-top.txt", 1);
        activity = loggedIn();
        selectBox();
        AppDriver.waitUntil(() -> grid().size() == 2);
        // The search starts from the opened folder, so report-top.txt at the root lies outside its
        // scope.
        Ui.open(activity, "Docs");

        activity.findViewById(R.id.btn_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_input)).setText("REPORT");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upper-case query still finds Report.txt, the folder Reports and report-2019.txt in
        // subfolders, while x.txt matches nothing.
        AppDriver.waitUntil(() -> listNames().size() == 3);
        assertEquals(Arrays.asList("Report.txt", "Reports", "report-2019.txt"), listNames());
    }

    @Test
    public void logoutEndsTheTokenClearsTheAccountAndHidesTheButton() throws IOException {
        serve(temp.getRoot());
        file("a.txt", 1);
        activity = loggedIn();
        // Kept so the old token can be offered to the server after logout has removed it from
        // prefs.
        String token = activity.getSharedPreferences("prefs", 0).getString("AUTH_TOKEN", null);
        selectBox();
        AppDriver.waitUntil(() -> grid().size() == 1);
        View logout = activity.findViewById(R.id.btn_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // idle lets the logout work finish before visibility and prefs are checked.
        AppDriver.idle();
        assertEquals(View.GONE, logout.getVisibility());
        SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);
        assertNull(prefs.getString("BoxAccount", null));
        assertNull(prefs.getString("AUTH_TOKEN", null));
        // The Box server no longer takes the old token, and the Box screen asks for a new login.
        try {
            // The call must throw IllegalArgumentException for the old token; if it returns
            // normally, fail() ends the test.
            com.box.androidlib.k.a("").a(token, 0, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(BoxActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aMissingBoxFolderShowsRetryAndOkAndRetryLoadsAgain() throws IOException {
        // Serves a subfolder that has not been created, so the first listing fails.
        serve(new File(temp.getRoot(), "later"));
        activity = loggedIn();
        selectBox();
        String error = activity.getString(R.string.An_error_occurs_Please_try_again_later);
        AppDriver.waitUntil(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.An_error_occurs_Please_try_again_later), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.Retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.OK), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Nothing is listed while the error is showing.
        assertEquals(0, grid().size());

        // Writing a.txt under the served folder before pressing Retry is what lets the second
        // attempt succeed.
        file("a.txt", 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> grid().equals(Arrays.asList("a.txt")));
        // Retry both closes the dialog and lists again.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRefusedTokenLogsOutAndOpensTheBoxScreen() throws IOException {
        serve(temp.getRoot());
        activity = loggedIn();
        // The server ends the session before the device is chosen.
        com.box.androidlib.a_2.a("").a(activity.getSharedPreferences("prefs", 0).getString("AUTH_TOKEN", null),
                new com.box.androidlib.c.d() {
                    // Both callbacks are empty: the test checks only what the app does afterwards,
                    // not what this call reports.
                    public void a(IOException e) {
                    }

                    public void a(String status) {
                    }
                });
        selectBox();
        // The token vanishing from prefs marks the app's reaction; idle then lets the rest of it
        // run, which hides the button and starts the Box screen.
        AppDriver.waitUntil(() -> activity.getSharedPreferences("prefs", 0).getString("AUTH_TOKEN", null) == null);
        AppDriver.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(BoxActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Only records and publishes the folder and creates nothing, which the missing-folder test
     * relies on.
     */
    private void serve(File folder) {
        root = folder;
        System.setProperty("box.root", root.getPath());
    }

    /** The app as a previous session left it: signed in to Box with a token that the server takes. */
    private MainActivity loggedIn() {
        // commit writes synchronously, so the values are in place before AppDriver.start creates
        // MainActivity; the nanoTime suffix makes the token differ from call to call.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putString("BoxAccount", root.getName()).putString("AUTH_TOKEN", "token-" + System.nanoTime()).commit();
        return AppDriver.start().get();
    }

    private File file(String name, int size) throws IOException {
        return Ui.file(root, name, size);
    }

    private void selectBox() {
        Ui.selectDevice(activity, "Box");
    }

    private String path() {
        return Ui.path(activity);
    }

    private List<String> grid() {
        return Ui.names(activity);
    }

    private List<String> listNames() {
        return Ui.listNames(activity);
    }
}

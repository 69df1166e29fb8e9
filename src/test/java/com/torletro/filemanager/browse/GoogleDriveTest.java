/*
 * Exercises the Google Drive entry of the main screen against a DriveServer started on a temporary
 * folder, whose root URL is published as drive.root.url. serve must run before startWith, and
 * stopServer stops the server and clears the property after each test. startWith always puts
 * ACCOUNT on the device and saves a given account (or none) under KEY. A test can so begin with a
 * first visit, a valid saved account, or one the device no longer has. The system's account
 * chooser is answered by hand with a result for request code 1.
 */
package com.torletro.filemanager.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torletro.android.widget.AdapterViewBase;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.Ui;
import com.torletro.filemanager.stubs.DriveServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Google Drive device from the main screen, with the Drive stand-in serving a folder the test
 * fills (drive.root.url): account choice, browse, search, logout and the error paths. The test
 * plays the system's account chooser and the device's accounts (AccountManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GoogleDriveTest {
    /**
     * The only account present on the device in every test.
     */
    private static final String ACCOUNT = "someone@example.com";
    /** The key the app keeps the chosen account under, in MainActivity's preferences. */
    private static final String KEY = "GoolgeAccount";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Null until serve runs, which stopServer checks for.
     */
    private DriveServer server;
    private MainActivity activity;
    private File root;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("drive.root.url");
    }

    @Test
    public void choosingAnAccountSavesItAndListsTheRootInPages() throws IOException {
        serve(temp.getRoot());
        // f10 to f29 give 20 two-digit names, so name order matches number order. With Folder the
        // root holds 21 entries, and waiting for 21 means every page has arrived.
        for (int i = 10; i < 30; i++) file("f" + i + ".txt", 1);
        new File(root, "Folder").mkdirs();
        activity = startWith(null);
        Ui.selectDevice(activity, "Google Drive");

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // With nothing saved, the app asks for an account with request code 1.
        assertEquals(1, chooser.requestCode);
        // The chooser's answer carries the name in the authAccount extra, which the app saves
        // under KEY.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", ACCOUNT));
        AppDriver.waitUntil(() -> names().size() == 21);
        // The folder leads, ahead of all twenty files.
        assertEquals("Folder", names().get(0));
        assertEquals(ACCOUNT, saved());
    }

    @Test
    public void foldersListSubfoldersThenFilesWithServerSizesAndDatesAndBackGoesUp() throws IOException {
        serve(temp.getRoot());
        File report = file("a/report.txt", 30);
        // The modified time set on disk must come back unchanged from getModified.
        report.setLastModified(1500000000123L);
        new File(root, "a/b").mkdirs();
        file("top.txt", 1);
        file("Zeta.txt", 1);
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped and restored in finally so no other test runs under it;
        // getModified is compared in raw milliseconds either way.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            activity = startWith(ACCOUNT);
            Ui.selectDevice(activity, "Google Drive");
            // top.txt sorts before Zeta.txt, so names compare without regard to case.
            AppDriver.waitUntil(() -> names().equals(Arrays.asList("a", "top.txt", "Zeta.txt")));
            Ui.tap(activity, "a");
            AppDriver.waitUntil(() -> names().equals(Arrays.asList("b", "report.txt")));
            assertEquals("Root | a", path());
            // Position 1 is report.txt, after folder b; its size is the 30 bytes written by file.
            FileItem item = (FileItem) ((AdapterViewBase<?>) activity.findViewById(R.id.grid_view)).getItemAtPosition(1);
            assertEquals(30, item.getSize());
            assertEquals(1500000000123L, item.getModified());
            activity.onBackPressed();
            AppDriver.waitUntil(() -> names().equals(Arrays.asList("a", "top.txt", "Zeta.txt")));
            assertEquals("Root", path());

            // The user grants access again (the system's result for request 2): the folder is listed anew, once.
            file("new.txt", 1);
            shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
            AppDriver.waitUntil(() -> names().contains("new.txt") && activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
            // new.txt falls between a and top.txt in the same case-blind name order.
            assertEquals(Arrays.asList("a", "new.txt", "top.txt", "Zeta.txt"), names());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void searchFindsNamesInTheFolderAndItsSubfolders() throws IOException {
        serve(temp.getRoot());
        file("Docs/Report.txt", 1);
        file("Docs/Old/report-2019.txt", 1);
        file("Docs/Old/Reports/x.txt", 1);
        file("report-top.txt", 1);
        activity = startWith(ACCOUNT);
        Ui.selectDevice(activity, "Google Drive");
        AppDriver.waitUntil(() -> names().size() == 2);
        Ui.tap(activity, "Docs");
        // Docs holds Report.txt and the folder Old.
        AppDriver.waitUntil(() -> names().size() == 2);

        activity.findViewById(R.id.btn_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_input)).setText("Report");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search runs through every subfolder; the loading view goes when it has ended.
        AppDriver.waitUntil(() -> listNames().size() == 3 && activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Report.txt", "Reports", "report-2019.txt"), listNames());
    }

    @Test
    public void logoutClearsTheAccountAndTheNextVisitShowsTheChooser() throws IOException {
        serve(temp.getRoot());
        file("a.txt", 1);
        activity = startWith(ACCOUNT);
        Ui.selectDevice(activity, "Google Drive");
        AppDriver.waitUntil(() -> names().size() == 1);
        // Clears the chooser request made on the first visit, so the final check reads the one
        // started after logout.
        shadowOf(activity).clearNextStartedActivities();
        View logout = activity.findViewById(R.id.btn_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        AppDriver.idle();
        assertNull(saved());
        // Leaving for My Storage and choosing Google Drive again makes a fresh visit, which with
        // nothing saved starts the chooser.
        Ui.selectDevice(activity, "My Storage");
        Ui.selectDevice(activity, "Google Drive");
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aServerErrorShowsRetryAndOkAndRetryListsAgain() throws IOException {
        // The served folder does not exist yet, so the first listing fails.
        serve(new File(temp.getRoot(), "later"));
        activity = startWith(ACCOUNT);
        Ui.selectDevice(activity, "Google Drive");
        String error = activity.getString(R.string.An_error_occurs_Please_try_again_later);
        // The null check is needed because no dialog may exist yet when polling starts.
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.OK), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        file("a.txt", 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> names().equals(Arrays.asList("a.txt")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anAccountMissingFromTheDeviceClearsItAndShowsTheChooser() throws IOException {
        serve(temp.getRoot());
        // The saved account is not on the device, where only ACCOUNT is, so the app clears it and
        // asks again.
        activity = startWith("gone@example.com");
        Ui.selectDevice(activity, "Google Drive");
        AppDriver.waitUntil(() -> saved() == null);
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    private void serve(File folder) throws IOException {
        root = folder;
        server = DriveServer.start(folder);
        System.setProperty("drive.root.url", server.rootUrl());
    }

    /** Starts the app with ACCOUNT on the device and the given account (or none) saved for Drive. */
    private MainActivity startWith(String account) {
        // Runs on every start, so ACCOUNT is on the device whatever account is saved.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        // commit finishes before AppDriver.start creates MainActivity; a null account removes KEY,
        // as putString with null does.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putString(KEY, account).commit();
        return AppDriver.start().get();
    }

    private String saved() {
        // Read through the activity's own preferences, the same call the app can use to read KEY
        // back.
        return activity.getPreferences(Context.MODE_PRIVATE).getString(KEY, null);
    }

    private File file(String name, int size) throws IOException {
        return Ui.file(root, name, size);
    }

    private String path() {
        return Ui.path(activity);
    }

    private List<String> names() {
        return Ui.names(activity);
    }

    private List<String> listNames() {
        return Ui.listNames(activity);
    }
}

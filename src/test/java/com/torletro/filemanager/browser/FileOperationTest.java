/*
 * Drives file operations from the select-mode bottom bar against real files in the storage folder
 * given by FileOpsDriver. Each test writes its files and starts MainActivity. It presses btn_tools
 * to enter select mode, taps items to select them, and answers the dialogs that follow, found by
 * title. A failure shows an Error dialog whose positive button reopens the first dialog. Success
 * leaves select mode, checked by the bottom bar no longer showing. Work off the main thread is
 * awaited with waitFor and waitForWorker before the disk or the list is checked.
 */
package com.torletro.filemanager.browser;

import static com.torletro.filemanager.browser.FileOpsDriver.answer;
import static com.torletro.filemanager.browser.FileOpsDriver.enter;
import static com.torletro.filemanager.browser.FileOpsDriver.message;
import static com.torletro.filemanager.browser.FileOpsDriver.names;
import static com.torletro.filemanager.browser.FileOpsDriver.press;
import static com.torletro.filemanager.browser.FileOpsDriver.shown;
import static com.torletro.filemanager.browser.FileOpsDriver.storage;
import static com.torletro.filemanager.browser.FileOpsDriver.tap;
import static com.torletro.filemanager.browser.FileOpsDriver.waitFor;
import static com.torletro.filemanager.browser.FileOpsDriver.waitForDialog;
import static com.torletro.filemanager.browser.FileOpsDriver.waitForWorker;
import static com.torletro.filemanager.browser.FileOpsDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rename, delete, new folder and info from the select-mode bottom bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FileOperationTest {
    /**
     * Reads the current text of the dialog's input field, used to check what a reopened dialog is
     * prefilled with.
     */
    private static String input(AlertDialog dialog) {
        return ((EditText) dialog.findViewById(R.id.edit_input)).getText().toString();
    }

    @Test
    public void renameRetriesAfterAnEmptyName() throws Exception {
        write(new File(storage(), "a.txt"), "a");
        MainActivity activity = FileOpsDriver.start();
        press(activity, R.id.btn_tools);
        tap(activity, "a.txt");

        press(activity, R.id.btn_rename);
        AlertDialog rename = waitForDialog("Rename");
        assertEquals("a.txt", input(rename));
        // An empty name fails: the message ends in "to ." because nothing sits between the words,
        // and a.txt stays on disk.
        enter(rename, "");
        AlertDialog error = waitForDialog("Error");
        assertTrue(message(error).endsWith("cannot rename a.txt to ."));
        assertTrue(new File(storage(), "a.txt").exists());

        answer(error, AlertDialog.BUTTON_POSITIVE);
        rename = waitForDialog("Rename");
        // The retry shows the current name, not the rejected empty one.
        assertEquals("a.txt", input(rename));
        enter(rename, "b.txt");
        waitFor(() -> names(activity).equals(Arrays.asList("b.txt")));
        assertFalse(new File(storage(), "a.txt").exists());
        // A successful rename also leaves select mode.
        assertFalse(shown(activity, R.id.view_bottombar));
    }

    @Test
    public void deleteAsksWithTheNamesThenDeletes() throws Exception {
        write(new File(storage(), "Docs/inner/x.txt"), "x");
        write(new File(storage(), "a.txt"), "a");
        write(new File(storage(), "b.txt"), "b");
        MainActivity activity = FileOpsDriver.start();
        press(activity, R.id.btn_tools);
        tap(activity, "Docs");
        tap(activity, "a.txt");

        press(activity, R.id.btn_delete);
        AlertDialog confirm = waitForDialog("Confirm delete");
        assertEquals("Are you sure you want to delete these items?",
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        ListView list = (ListView) confirm.findViewById(R.id.listview);
        // The confirm list names both selections, Docs then a.txt.
        assertEquals(2, list.getCount());
        assertEquals("Docs", list.getItemAtPosition(0));
        assertEquals("a.txt", list.getItemAtPosition(1));
        // Nothing is deleted before the answer.
        assertTrue(new File(storage(), "a.txt").exists());

        answer(confirm, AlertDialog.BUTTON_POSITIVE);
        // Deletion runs on the worker, so the disk is checked after it ends; Docs goes together
        // with its nested inner/x.txt.
        waitForWorker(activity);
        assertFalse(new File(storage(), "Docs").exists());
        assertFalse(new File(storage(), "a.txt").exists());
        waitFor(() -> names(activity).equals(Arrays.asList("b.txt")));
    }

    @Test
    public void newFolderRetriesAfterAFailure() throws Exception {
        new File(storage(), "Docs").mkdirs();
        MainActivity activity = FileOpsDriver.start();
        press(activity, R.id.btn_tools);
        press(activity, R.id.btn_more);

        press(activity, R.id.btn_addfolder);
        // The name is taken, so mkdir fails.
        enter(waitForDialog("Create new folder"), "Docs");
        AlertDialog error = waitForDialog("Error");
        assertTrue(message(error).endsWith("cannot create the folder Docs."));

        answer(error, AlertDialog.BUTTON_POSITIVE);
        AlertDialog create = waitForDialog("Create new folder");
        // The retry dialog keeps the rejected name Docs.
        assertEquals("Docs", input(create));
        enter(create, "Music");
        // The folder exists on disk once enter returns; the list refresh is awaited separately.
        assertTrue(new File(storage(), "Music").isDirectory());
        waitFor(() -> names(activity).equals(Arrays.asList("Docs", "Music")));
        assertFalse(shown(activity, R.id.view_bottombar));
    }

    @Test
    public void infoShowsThePathOrCountAndTheSizeFromTheWorker() throws Exception {
        write(new File(storage(), "Docs/one.txt"), "12345");
        write(new File(storage(), "Docs/Deep/two.txt"), "123");
        write(new File(storage(), "a.txt"), "ab");
        MainActivity activity = FileOpsDriver.start();
        press(activity, R.id.btn_tools);
        tap(activity, "Docs");
        press(activity, R.id.btn_more);

        press(activity, R.id.btn_info);
        AlertDialog info = waitForDialog("Info");
        String path = new File(storage(), "Docs").getPath();
        // The folder size sums nested files: one.txt's 5 bytes plus Deep/two.txt's 3 bytes give 8.
        waitFor(() -> message(info).equals("Current path: " + path + "\nFolder size: 8 bytes"));
        // The worker is awaited before closing, so no size computation is still running when the
        // dialog goes.
        waitForWorker(activity);
        answer(info, AlertDialog.BUTTON_POSITIVE);
        assertFalse(info.isShowing());

        // A second selection switches the text from the path to a count.
        tap(activity, "a.txt");
        press(activity, R.id.btn_info);
        AlertDialog both = waitForDialog("Info");
        // Size totals the selection: Docs' 8 bytes plus a.txt's 2 give 10.
        waitFor(() -> message(both).equals("2 items selected\nSize: 10 bytes"));
    }
}

/*
 * Checks each paste against the files on disk afterwards. The worker asks its questions as dialogs
 * on the main looper. The test answers each one with positive (replace or merge), neutral (skip)
 * or negative (cancel), then waits for the worker to end. Several tests also pin down the task's
 * order: checked items are handled from the last one back, so the first question is about the last
 * name checked. A shadow scanner reports at once, so no paste waits on a real media scan.
 */
package com.torletro.filemanager.browser;

import static com.torletro.filemanager.browser.FileOpsDriver.answer;
import static com.torletro.filemanager.browser.FileOpsDriver.dialog;
import static com.torletro.filemanager.browser.FileOpsDriver.message;
import static com.torletro.filemanager.browser.FileOpsDriver.names;
import static com.torletro.filemanager.browser.FileOpsDriver.open;
import static com.torletro.filemanager.browser.FileOpsDriver.press;
import static com.torletro.filemanager.browser.FileOpsDriver.read;
import static com.torletro.filemanager.browser.FileOpsDriver.shown;
import static com.torletro.filemanager.browser.FileOpsDriver.storage;
import static com.torletro.filemanager.browser.FileOpsDriver.tap;
import static com.torletro.filemanager.browser.FileOpsDriver.title;
import static com.torletro.filemanager.browser.FileOpsDriver.waitFor;
import static com.torletro.filemanager.browser.FileOpsDriver.waitForDialog;
import static com.torletro.filemanager.browser.FileOpsDriver.waitForWorker;
import static com.torletro.filemanager.browser.FileOpsDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Copy or cut on the main screen, then paste in another folder: the operation runs on
 * FileOperationTask's worker, asks about existing names and reports failures through its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = PasteTest.Scanner.class)
public class PasteTest {
    /** The system's media scanner: a folder is no media file, so it reports the folder with no URI, at once. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, OnScanCompletedListener callback) {
            // Reports only the first path, on the caller's thread, before scanFile returns.
            callback.onScanCompleted(paths[0], null);
        }
    }

    private final File src = new File(storage(), "Src");
    private final File dst = new File(storage(), "Dst");

    /** Checks the names in Src, copies or cuts them, and opens Dst. */
    private MainActivity pick(int copyOrCut, String... names) {
        MainActivity activity = FileOpsDriver.start();
        // Waits until the first name is listed in Src before any tap.
        open(activity, "Src", names[0]);
        press(activity, R.id.btn_tools);
        for (String name : names) {
            tap(activity, name);
        }
        press(activity, copyOrCut);
        // Back goes up from Src to storage, where Dst is listed; the copied or cut items stay
        // pending across the move.
        press(activity, R.id.btn_back);
        // Every test that picks must write Dst/keep, since opening Dst waits for that name and an
        // empty folder would time out.
        open(activity, "Dst", "keep");
        return activity;
    }

    private MainActivity paste(int copyOrCut, String... names) {
        MainActivity activity = pick(copyOrCut, names);
        // Returns without waiting, so the test can answer the worker's dialogs as they come.
        press(activity, R.id.btn_paste);
        return activity;
    }

    @Test
    public void copyPastesFolderAndFileIntoAnotherFolderWithProgress() throws Exception {
        write(new File(src, "Sub/inner.txt"), "inner");
        write(new File(src, "note.txt"), "note");
        write(new File(dst, "keep"), "");
        MainActivity activity = pick(R.id.btn_copy, "Sub", "note.txt");
        // Copying shows the paste bar with the count of pending items, here two.
        assertTrue(shown(activity, R.id.view_bottombar_paste));
        assertEquals("2 items to copy", ((TextView) activity.findViewById(R.id.text_copping_items)).getText().toString());

        press(activity, R.id.btn_paste);
        assertFalse(shown(activity, R.id.view_bottombar_paste));
        // The paste bar goes as soon as paste is pressed, before the worker has done anything.
        waitForWorker(activity);

        AlertDialog progress = dialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals("Copy files", title(progress));
        // The progress dialog is still the latest one, but it is closed once the worker has ended.
        assertFalse(progress.isShowing());
        assertEquals("inner", read(new File(dst, "Sub/inner.txt")));
        assertEquals("note", read(new File(dst, "note.txt")));
        // A copy leaves the source in place.
        assertTrue(new File(src, "note.txt").exists());
        // Dst reloads to list the pasted items next to keep, in this order.
        waitFor(() -> names(activity).equals(Arrays.asList("Sub", "keep", "note.txt")));
    }

    @Test
    public void cutPasteMovesTheItems() throws Exception {
        write(new File(src, "Sub/inner.txt"), "inner");
        write(new File(src, "note.txt"), "note");
        write(new File(dst, "keep"), "");

        MainActivity activity = paste(R.id.btn_cut, "Sub", "note.txt");
        waitForWorker(activity);

        assertEquals("Move files", title(dialog()));
        assertEquals("inner", read(new File(dst, "Sub/inner.txt")));
        assertEquals("note", read(new File(dst, "note.txt")));
        // A move leaves Src empty: both the folder with its content and the file are gone.
        assertEquals(0, src.list().length);
    }

    @Test
    public void aFolderPastedIntoItsOwnSubfolderIsRefusedAndSkipGoesOn() throws Exception {
        write(new File(src, "Sub/keep"), "");
        // Src and a.txt sit side by side in storage, so both can be checked from there.
        write(new File(storage(), "a.txt"), "a");
        MainActivity activity = FileOpsDriver.start();
        press(activity, R.id.btn_tools);
        tap(activity, "Src");
        tap(activity, "a.txt");
        press(activity, R.id.btn_copy);
        // Pasting into Src/Sub means copying Src into its own subfolder.
        open(activity, "Src", "Sub");
        open(activity, "Sub", "keep");
        press(activity, R.id.btn_paste);

        AlertDialog error = waitForDialog("Error");
        // The message ends with the path the task would have created inside the copied folder
        // itself.
        assertTrue(message(error).endsWith("cannot create the folder " + src + "/Sub/Src.\nDo you want to skip this?"));
        // Neutral skips the folder. The worker still copies a.txt, and no Src folder appears
        // inside Sub.
        answer(error, AlertDialog.BUTTON_NEUTRAL);
        waitForWorker(activity);
        assertEquals("a", read(new File(src, "Sub/a.txt")));
        assertEquals(Arrays.asList("a.txt", "keep"), Arrays.asList(new File(src, "Sub").list()));
    }

    @Test
    public void cancelDropsThePendingPaste() throws Exception {
        write(new File(storage(), "a.txt"), "a");
        MainActivity activity = FileOpsDriver.start();
        press(activity, R.id.btn_tools);
        tap(activity, "a.txt");
        press(activity, R.id.btn_cut);
        assertTrue(shown(activity, R.id.view_bottombar_paste));

        // Cancel drops the cut: the bar goes, and since a cut moves nothing before paste, a.txt
        // stays where it was.
        press(activity, R.id.btn_cancel);
        assertFalse(shown(activity, R.id.view_bottombar_paste));
        // With no paste pending, the tools button enters select mode again.
        press(activity, R.id.btn_tools);
        assertTrue(shown(activity, R.id.view_bottombar));
        assertTrue(new File(storage(), "a.txt").exists());
    }

    @Test
    public void yesReplacesAFileAndMergesAFolder() throws Exception {
        write(new File(src, "Sub/new.txt"), "new");
        write(new File(src, "same.txt"), "new");
        write(new File(dst, "Sub/old.txt"), "old");
        write(new File(dst, "same.txt"), "old");
        write(new File(dst, "keep"), "");

        MainActivity activity = paste(R.id.btn_copy, "Sub", "same.txt");
        AlertDialog ask = waitForDialog("Confirm replace");
        // Sub was checked before same.txt, so the file, checked last, is asked about first.
        assertEquals("This destination already contains a file named same.txt.\nDo you still want to replace the file?", message(ask));
        // Positive on a file replaces it.
        answer(ask, AlertDialog.BUTTON_POSITIVE);
        ask = waitForDialog("Confirm replace");
        assertEquals("This destination already contains a folder named Sub.\nDo you still want to merge the folder?", message(ask));
        // Positive on a folder merges it: new.txt is added and old.txt is kept.
        answer(ask, AlertDialog.BUTTON_POSITIVE);
        waitForWorker(activity);

        assertEquals("new", read(new File(dst, "same.txt")));
        assertEquals("new", read(new File(dst, "Sub/new.txt")));
        assertEquals("old", read(new File(dst, "Sub/old.txt")));
    }

    @Test
    public void skipLeavesTheTargetAndCancelStopsTheRest() throws Exception {
        write(new File(src, "a.txt"), "new");
        write(new File(src, "b.txt"), "new");
        write(new File(src, "c.txt"), "new");
        write(new File(dst, "b.txt"), "older");
        write(new File(dst, "c.txt"), "older");
        write(new File(dst, "keep"), "");

        // The task takes the checked items from the last one.
        MainActivity activity = paste(R.id.btn_copy, "a.txt", "b.txt", "c.txt");
        AlertDialog ask = waitForDialog("Confirm replace");
        assertTrue(message(ask).contains("c.txt"));
        // Neutral skips c.txt, which keeps its older content.
        answer(ask, AlertDialog.BUTTON_NEUTRAL);
        ask = waitForDialog("Confirm replace");
        assertTrue(message(ask).contains("b.txt"));
        // Negative on b.txt cancels the rest of the paste. b.txt is left alone, and a.txt, next in
        // line and with no clash, is never copied.
        answer(ask, AlertDialog.BUTTON_NEGATIVE);
        waitForWorker(activity);

        assertEquals("older", read(new File(dst, "c.txt")));
        assertEquals("older", read(new File(dst, "b.txt")));
        assertFalse(new File(dst, "a.txt").exists());
    }

    @Test
    public void noFreeSpaceAndCannotSaveShowErrorsWhoseSkipGoesOn() throws Exception {
        // 8192 NUL chars encode as 8192 bytes in UTF-8, two blocks, more than Dst's one free
        // 4096-byte block.
        write(new File(src, "big.bin"), new String(new char[8192]));
        write(new File(src, "clash.txt"), "new");
        write(new File(src, "ok.txt"), "ok");
        // clash.txt is a folder in Dst, so the file of that name clashes with it.
        new File(dst, "clash.txt").mkdirs();
        write(new File(dst, "keep"), "");
        // Dst's volume has one 4096-byte block free.
        ShadowStatFs.registerStats(dst, 262144, 1, 1);

        // From the last checked item: ok.txt copies with no question, then come clash.txt, then
        // big.bin.
        MainActivity activity = paste(R.id.btn_copy, "big.bin", "clash.txt", "ok.txt");
        // A folder stands where clash.txt would go: replacing it can't save the file.
        answer(waitForDialog("Confirm replace"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog error = waitForDialog("Error");
        assertTrue(message(error).endsWith("cannot save " + dst + "/clash.txt.\nDo you want to skip this?"));
        // Skip leaves the folder as it was and goes on to big.bin.
        answer(error, AlertDialog.BUTTON_NEUTRAL);
        error = waitForDialog("Error");
        assertTrue(message(error).endsWith("cannot save " + dst + "/big.bin. Not enough free space.\nDo you want to skip this?"));
        // Skipping big.bin leaves no partial file of it in Dst.
        answer(error, AlertDialog.BUTTON_NEUTRAL);
        waitForWorker(activity);

        assertEquals("ok", read(new File(dst, "ok.txt")));
        assertTrue(new File(dst, "clash.txt").isDirectory());
        assertFalse(new File(dst, "big.bin").exists());
    }

    @Test
    public void cannotDeleteAMovedFolderShowsAnErrorWhoseSkipGoesOn() throws Exception {
        write(new File(src, "First/one.txt"), "one");
        write(new File(src, "Second/two.txt"), "new");
        write(new File(dst, "Second/two.txt"), "old");
        write(new File(dst, "keep"), "");

        // Second, checked last, comes first. The folder already exists in Dst, so the first
        // question is whether to merge it.
        MainActivity activity = paste(R.id.btn_cut, "First", "Second");
        // Positive merges Second; the next question is about Dst/Second/two.txt.
        answer(waitForDialog("Confirm replace"), AlertDialog.BUTTON_POSITIVE);
        // Skipping two.txt leaves it in Src/Second, so that folder can't be deleted.
        answer(waitForDialog("Confirm replace"), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog error = waitForDialog("Error");
        // After moving what it could, the task deletes Src/Second, which fails while two.txt is
        // still in it.
        assertTrue(message(error).endsWith("cannot delete " + src + "/Second.\nDo you want to skip this?"));
        // Skipping leaves Src/Second with two.txt in it. The move goes on to First, which ends up
        // wholly in Dst.
        answer(error, AlertDialog.BUTTON_NEUTRAL);
        waitForWorker(activity);

        assertEquals("old", read(new File(dst, "Second/two.txt")));
        assertEquals("new", read(new File(src, "Second/two.txt")));
        assertEquals("one", read(new File(dst, "First/one.txt")));
        assertFalse(new File(src, "First").exists());
    }
}

/*
 * Gives the file-operation tests one set of steps for the app and the device. It writes and reads
 * files under external storage, starts MainActivity with stubbed free space and media store, finds
 * grid items by name, and drives taps, long presses, buttons and dialog answers. Nearly every step
 * ends in waitFor, which runs the main looper and polls until a condition holds, because folder
 * loads and FileOperationTask's worker thread report back through posted messages. Tests call
 * start first, then act and wait. waitForWorker reads the task's private worker thread by
 * reflection to know when a paste has ended.
 */
package com.torletro.filemanager.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.torletro.android.widget.HorizontalGridView;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.Ui;
import com.torletro.filemanager.browse.FileOperationTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The user's side of the file-operation tests: taps on the main screen's grid and buttons, the
 * dialogs' buttons, and waits for the background work (the operation's worker thread and the
 * folder reloads) while the main looper runs. The system's side: free space and the media store.
 */
final class FileOpsDriver {
    private FileOpsDriver() {
    }

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8 and truncates an existing
     * file. It returns the same File so a test can keep it.
     */
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Starts the app on My Storage; the device reports 1 GB free (4096-byte blocks). */
    static MainActivity start() {
        // The stats are registered for the storage root, so a StatFs there sees 262144 free
        // blocks, that is 262144 × 4096 = 1,073,741,824 bytes. A test can register smaller stats
        // for a subfolder afterwards.
        ShadowStatFs.registerStats(storage(), 262144, 262144, 262144);
        // Serves MediaStore's authority from an empty provider, so any media query the app makes
        // finds nothing.
        Robolectric.setupContentProvider(AppDriver.EmptyMediaStore.class, MediaStore.AUTHORITY);
        MainActivity activity = AppDriver.start().get();
        // Returns only after the first folder load has filled the grid. Storage must therefore
        // hold at least one item, or this times out after 10 s.
        waitFor(() -> grid(activity).getCount() > 0);
        return activity;
    }

    static HorizontalGridView grid(MainActivity activity) {
        return (HorizontalGridView) activity.findViewById(R.id.grid_view);
    }

    static List<String> names(MainActivity activity) {
        return Ui.names(activity);
    }

    /** The item's position, once a folder load has listed it. */
    static int position(MainActivity activity, String name) {
        // Waiting first lets a test name an item that a reload has not listed yet; without it
        // indexOf would give -1.
        waitFor(() -> names(activity).contains(name));
        return names(activity).indexOf(name);
    }

    static boolean checked(MainActivity activity, String name) {
        return grid(activity).isItemChecked(position(activity, name));
    }

    static void tap(MainActivity activity, String name) {
        // Called only for its wait, so the tap never lands before the item is listed.
        position(activity, name);
        Ui.tap(activity, name);
    }

    /** Opens a folder of the current grid and waits for its listing. */
    static void open(MainActivity activity, String folder, String firstName) {
        tap(activity, folder);
        waitFor(() -> names(activity).contains(firstName));
    }

    static void longPress(MainActivity activity, String name) {
        HorizontalGridView grid = grid(activity);
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible one. An item scrolled out of view gives null here.
        View child = grid.getChildAt(position(activity, name) - grid.getFirstVisiblePosition());
        // Touches the middle of the item's view, in the grid's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the pointer down while the looper runs 100 ms past the system's long-press
        // timeout lets the grid's pending long-press callback fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    static void press(MainActivity activity, int id) {
        Ui.click(activity, id);
    }

    static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static AlertDialog dialog() {
        // The last alert dialog shown, which may already be dismissed; null before any has been
        // shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Waits for a showing dialog with this title (the worker asks through the main looper). */
    static AlertDialog waitForDialog(String title) {
        // Checking isShowing as well as the title skips a dialog that was just answered and
        // dismissed. This is how two questions in a row with the same title are told apart.
        waitFor(() -> dialog() != null && dialog().isShowing() && title.equals(title(dialog())));
        return dialog();
    }

    static void answer(AlertDialog dialog, int button) {
        // The idle after the click lets whatever the button posts run before the test goes on.
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    /** Types into the dialog's input field and presses its OK button. */
    static void enter(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit_input)).setText(text);
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Waits until the file operation's worker thread has ended and its messages have been handled. */
    static void waitForWorker(MainActivity activity) {
        // A null worker field is taken as the thread having ended. The idle after it handles the
        // messages the worker posted before it ended.
        waitFor(() -> worker(activity) == null);
        AppDriver.idle();
    }

    static Thread worker(MainActivity activity) {
        try {
            // Follows MainActivity.browser, a FileBrowser, to its fileOperator, whose
            // FileOperationTask.worker field holds the thread. The two private fields are read by
            // reflection; fileOperator is read directly from this package.
            Field browser = MainActivity.class.getDeclaredField("browser");
            browser.setAccessible(true);
            Field worker = FileOperationTask.class.getDeclaredField("worker");
            worker.setAccessible(true);
            return (Thread) worker.get(((FileBrowser) browser.get(activity)).fileOperator);
        } catch (ReflectiveOperationException e) {
            // A renamed field becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Polls the condition for up to 10 s, running the main looper in between. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10000 ms ahead, not the looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first handles messages posted by background threads, so each check sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only after a check made past the deadline has still come out false.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // A short sleep gives the worker thread time to run between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Tests the download path end to end. start() writes three files into a temporary folder and
 * serves it over DriveServer for Drive and through the box.root property for Box. It also fakes
 * mounted storage, free space and a Google account, then starts the main activity. download()
 * checks items in select mode and presses the download button, and the service's worker threads
 * fetch the files and report back through the main looper's queue. title(), state() and row() read
 * the notification, the main screen's icon and the download list, while watch() and waiting() step
 * or inspect that queue so the tests can see intermediate states or hold reports back.
 */
package com.torletro.filemanager.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.box.androidlib.activities.BoxAuthentication;
import com.torletro.android.widget.AdapterViewBase;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.BoxActivity;
import com.torletro.filemanager.app.DownloadActivity;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.Ui;
import com.torletro.filemanager.stubs.DriveServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Downloads from the Drive and Box devices of the main screen, the notification, the main screen's
 * download button and the download list. One folder of this machine is served as both accounts (the
 * Drive and Box stand-ins); the test plays the system: mounted storage, its free space, the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DownloadTest {
    /**
     * Labels of the two devices as the device list shows them, passed to Ui.selectDevice.
     */
    private static final String DRIVE = "Google Drive", BOX = "Box";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Started in start() and stopped unconditionally in stop(), so every test has to call start().
     */
    private DriveServer server;
    private File root;
    private MainActivity activity;

    /**
     * Clears the two properties start() set, so the next test's start() sets them afresh.
     */
    @After
    public void stop() {
        server.stop();
        System.clearProperty("drive.root.url");
        System.clearProperty("box.root");
    }

    @Test
    public void foldersAndFilesFromDriveThenBoxLandWithTheirBytesUnderUniqueNames() throws Exception {
        start();
        Ui.selectDevice(activity, DRIVE);
        download("Dir", "a.txt");
        // What state() reads once the run has finished: the title, no percentage because the
        // notification then has no progress maximum, and the resource id of the download button's
        // icon.
        String done = "2 files downloaded successfully " + R.drawable.state_common_icon_downloaded;
        List<String> seen = watch(() -> state().equals(done), this::state);
        // Somewhere along the way the notification showed the first of the two downloads at 100%
        // with the downloading icon.
        assertTrue(seen.toString(), seen.contains("Downloading files (1/2) 100% " + R.drawable.state_common_icon_downloading));
        // The scanner was asked to index the download directory.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(FileUtils.getDownloadDirectory()));

        // The screen turns: the layout is inflated anew, and the download button on it shows what follows.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        // Copying the current configuration keeps everything else equal, so only the orientation
        // changes.
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(turned);

        // Box, signed in now: the service started before the login.
        Ui.selectDevice(activity, BOX);
        // With no Box account stored, selecting Box starts BoxActivity for a result instead of
        // listing.
        ShadowActivity.IntentForResult boxScreen = shadowOf(activity).getNextStartedActivityForResult();
        BoxActivity box = Robolectric.buildActivity(BoxActivity.class, boxScreen.intent).setup().get();
        box.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(box).getNextStartedActivityForResult();
        Activity auth = Robolectric.buildActivity(BoxAuthentication.class, login.intent).setup().get();
        // The login's result goes to the Box screen first; only then does the Box screen have a
        // result of its own to pass on to the main screen.
        shadowOf(box).receiveResult(login.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        shadowOf(activity).receiveResult(boxScreen.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        download("Dir", "a.txt");
        // The count carries on across devices: two from Drive plus Dir and a.txt from Box make 4.
        AppDriver.waitUntil(() -> title().equals("4 files downloaded successfully"));
        assertEquals(R.drawable.state_common_icon_downloaded, icon());

        File downloads = new File(FileUtils.getDownloadDirectory());
        // Each pair is the served path and the path it landed at. A second copy of a name gets "
        // (1)" before the extension, a folder gets it after its name, and pair[1] doubles as the
        // failure message.
        for (String[] pair : new String[][] {{"a.txt", "a.txt"}, {"a.txt", "a (1).txt"}, {"Dir/b.bin", "Dir/b.bin"},
                {"Dir/Sub/c.txt", "Dir/Sub/c.txt"}, {"Dir/b.bin", "Dir (1)/b.bin"}, {"Dir/Sub/c.txt", "Dir (1)/Sub/c.txt"}})
            assertArrayEquals(pair[1], Files.readAllBytes(new File(root, pair[0]).toPath()),
                    Files.readAllBytes(new File(downloads, pair[1]).toPath()));
        String[] names = downloads.list();
        Arrays.sort(names);
        // Sorting goes by char code: 'D' comes before 'a', and in "a (1).txt" the space (32) comes
        // before the dot (46) of "a.txt".
        assertArrayEquals(new String[] {"Dir", "Dir (1)", "a (1).txt", "a.txt"}, names);

        // The system destroys the service: both managers' executors stop, and their threads with them.
        DownloadService service = ReflectionHelpers.getField(activity, "downloadService");
        service.onDestroy();
        Object driveManager = ReflectionHelpers.getField(service, "driveManager"), boxManager = ReflectionHelpers.getField(service, "boxManager");
        List<ExecutorService> pools = Arrays.asList(ReflectionHelpers.getField(driveManager, "downloadExecutor"),
                ReflectionHelpers.getField(driveManager, "folderExecutor"), ReflectionHelpers.getField(boxManager, "browseExecutor"),
                ReflectionHelpers.getField(boxManager, "downloadExecutor"));
        // The pools terminate on their own threads, so the test polls instead of asserting at
        // once.
        AppDriver.waitUntil(() -> pools.stream().allMatch(ExecutorService::isTerminated));
    }

    @Test
    public void theListShowsEachTaskWithItsProgressAndItsButtonCancelsItUntilItEnds() throws Exception {
        // A stored Box sign-in lets Box list straight away, with no login screen.
        signInToBox();
        start();
        Ui.selectDevice(activity, BOX);
        // Waiting here, before the queue is held, lets the listing's own results come through.
        AppDriver.waitUntil(() -> names().size() == 2);
        DownloadActivity list;
        // The download threads report through the main thread's queue: while the test holds it,
        // no report arrives, and both tasks wait.
        synchronized (Looper.getMainLooper().getQueue()) {
            download("Dir", "a.txt");
            activity.findViewById(R.id.btn_download_task).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
            list = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
            assertEquals("Dir|Waiting to download|-", row(list, 0));
            assertEquals("a.txt|Waiting to download|-", row(list, 1));
            ((ListView) list.findViewById(R.id.download_list_view)).getChildAt(0).findViewById(R.id.download_btn).performClick();
            // idle() runs the work set off by pressing the first row's button; a task still
            // waiting is canceled without having started.
            AppDriver.idle();
            assertEquals("Dir|Canceled|-", row(list, 0));
            // a.txt is running: the notification counts it.
            assertEquals("Downloading files (2/2)", title());
        }
        // Once the lock is released, the held reports arrive; watch() runs them one at a time and
        // records each new look of a.txt's row.
        List<String> seen = watch(() -> row(list, 1).contains("Completed"), () -> row(list, 1));
        // The row goes from waiting, to running with an empty status and the bar hidden, to the
        // bar at 100, and finally to Completed with the bar gone.
        assertEquals(Arrays.asList("a.txt|Waiting to download|-", "a.txt||-", "a.txt||100", "a.txt|Completed|-"), seen);
        AppDriver.idle();
        assertEquals("Dir|Canceled|-", row(list, 0));
        // The canceled folder left none of its files.
        assertFalse(new File(FileUtils.getDownloadDirectory(), "Dir/b.bin").exists());
        // Only the completed task counts toward the success figure.
        assertEquals("1 files downloaded successfully", title());
        // A finished row's button does nothing.
        ((ListView) list.findViewById(R.id.download_list_view)).getChildAt(1).findViewById(R.id.download_btn).performClick();
        AppDriver.idle();
        assertEquals("a.txt|Completed|-", row(list, 1));
        assertEquals("1 files downloaded successfully", title());
    }

    @Test
    public void aBoxFolderCountsAsOneDownloadWhileItsFilesRun() throws Exception {
        signInToBox();
        start();
        Ui.selectDevice(activity, BOX);
        download("Dir");
        // Dir's listing is done and its result sits in the queue, not yet run.
        awaitWalkResult();
        // While the test holds the main queue no download reports, so Dir's first file stops at its
        // first report and the second waits: a.txt registers while both are Dir's.
        synchronized (Looper.getMainLooper().getQueue()) {
            AppDriver.idle();
            download("a.txt");
            // Dir counts as one download however many files it holds, so a.txt makes the second.
            assertEquals("Downloading files (2/2)", title());
        }
        // Releasing the queue lets both finish, and the folder still counts as one.
        AppDriver.waitUntil(() -> title().equals("2 files downloaded successfully"));
    }

    @Test
    public void aBoxFolderWhoseFileFailsLeavesTheNextDownloadItsOwnProgress() throws Exception {
        signInToBox();
        start();
        Ui.selectDevice(activity, BOX);
        download("Dir");
        // The walk has listed Dir's files when its result waits for the main thread: Sub/c.txt goes
        // then, after Dir/b.bin has come.
        awaitWalkResult();
        // The walk has already listed Sub/c.txt, so removing it now makes that file's fetch fail
        // rather than leave it out of the listing.
        assertTrue(new File(root, "Dir/Sub/c.txt").delete());
        // Dir is one download, so its single failure reads "1 of 1".
        AppDriver.waitUntil(() -> title().equals("1 of 1 files failed to download"));

        download("a.txt");
        File done = new File(FileUtils.getDownloadDirectory(), "a.txt");
        // Waits for the file on disk and the updated count together.
        List<String> seen = watch(() -> done.exists() && title().equals("1 of 2 files failed to download"), this::state);
        // a.txt's one report counts its own 100 bytes only.
        assertTrue(seen.toString(), seen.stream().anyMatch(state -> state.contains(" 100% ")));
    }

    @Test
    public void failedDownloadsShowInTheNotificationAndOneLargerThanTheFreeSpaceShowsTheDialog() throws Exception {
        signInToBox();
        start();
        Ui.selectDevice(activity, DRIVE);
        AppDriver.waitUntil(() -> names().size() == 2);
        // Removed from the served folder after it was listed, so fetching it fails.
        new File(root, "a.txt").delete();
        download("a.txt");
        AppDriver.waitUntil(() -> title().equals("1 of 1 files failed to download"));
        // Put back with the same bytes, since write() derives them from the name and size alone.
        write("a.txt", 100);

        // A Box folder that can't be listed fails, and so does a Box file that can't be moved into
        // the download folder: the user removes the folder while the file comes.
        Ui.selectDevice(activity, BOX);
        AppDriver.waitUntil(() -> names().size() == 2);
        // Points Box at a folder that doesn't exist, so listing Dir fails.
        System.setProperty("box.root", new File(root, "gone").getPath());
        download("Dir");
        // The failure count carries on from the Drive failure, making 2 of 2.
        AppDriver.waitUntil(() -> title().equals("2 of 2 files failed to download"));
        // Restored so the next Box file can be fetched.
        System.setProperty("box.root", root.getPath());
        File downloads = new File(FileUtils.getDownloadDirectory());
        synchronized (Looper.getMainLooper().getQueue()) {
            // While the queue is held, the a.txt download is set off but can't report, and
            // meanwhile the download folder is deleted. Dir has to go first, because File.delete
            // won't remove a folder with anything in it.
            download("a.txt");
            // The failed walk left the empty folder it had made.
            assertTrue(new File(downloads, "Dir").delete() && downloads.delete());
        }
        AppDriver.waitUntil(() -> title().equals("3 of 3 files failed to download"));
        // The download folder comes back for the remaining checks.
        assertTrue(downloads.mkdir());

        // An item with nothing to download (a link to nowhere, which Drive lists with no download
        // link) fails its folder's download, and the folder's other files still come.
        Files.createSymbolicLink(new File(root, "Dir/a-gone.bin").toPath(), new File(root, "gone").toPath());
        Ui.selectDevice(activity, DRIVE);
        download("Dir");
        // Dir's other files don't save it: the folder counts as failed, making 4 of 4.
        AppDriver.waitUntil(() -> title().equals("4 of 4 files failed to download"));
        assertArrayEquals(Files.readAllBytes(new File(root, "Dir/Sub/c.txt").toPath()), Files.readAllBytes(new File(downloads, "Dir/Sub/c.txt").toPath()));

        // One free block of 4096 bytes is less than b.bin's 300000 bytes alone.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        download("Dir");
        String noSpace = activity.getString(R.string.Insufficient_storage_space_Please_delete_some_files_to_make_space_and_then_try_again);
        AppDriver.waitUntil(() -> noSpace.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The refused download wrote nothing, not even the renamed folder's first file.
        assertFalse(new File(FileUtils.getDownloadDirectory(), "Dir (1)/b.bin").exists());
    }

    /** Serves a.txt, Dir/b.bin and Dir/Sub/c.txt as Drive and Box; signs in to Drive and starts the app. */
    private void start() throws IOException {
        // The temporary folder is both the served root and the source the tests compare downloads
        // against.
        root = temp.getRoot();
        write("a.txt", 100);
        write("Dir/b.bin", 300000);
        write("Dir/Sub/c.txt", 5);
        server = DriveServer.start(root);
        // Both properties point the app's Drive and Box at this test's data.
        System.setProperty("drive.root.url", server.rootUrl());
        System.setProperty("box.root", root.getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 free blocks of 4096 bytes make 4096000 bytes, enough for the 100 + 300000 + 5 =
        // 300105 bytes served, twice over.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The account exists in the account manager and is also stored, under the same name, in
        // the main activity's preferences, so Drive opens already signed in.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.com", "com.google"));
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putString("GoolgeAccount", "me@example.com").commit();
        activity = AppDriver.start().get();
    }

    /** The app as a previous session left it: signed in to Box with a token that the server takes. */
    private static void signInToBox() {
        // Stored in the "prefs" file; System.nanoTime() gives each call a different token from the
        // one before.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putString("BoxAccount", "me").putString("AUTH_TOKEN", "token-" + System.nanoTime()).commit();
    }

    /** Waits, without running the main thread, until a Box folder walk's result waits in its queue. */
    private static void awaitWalkResult() throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds and fails the test on timeout. The main thread is
        // never run here, so the result stays queued for the caller to release.
        long end = System.currentTimeMillis() + 10000;
        while (!waiting(BrowseResultRunnable.class)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private void write(String name, int size) throws IOException {
        File file = new File(root, name);
        // Creates parent folders for nested names such as Dir/Sub/c.txt.
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Each byte is i*31 plus the name's length, cut to 8 bits, so files differ by name: a.txt
        // starts 5, 36, 67, while Dir/b.bin starts 9, 40, 71.
        for (int i = 0; i < size; i++)
            bytes[i] = (byte) (i * 31 + name.length());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** On the device's root, once listed: select mode, the named items checked, then the download button. */
    private void download(String... checked) {
        // Both root items must be listed, since items are picked by their index in that list.
        AppDriver.waitUntil(() -> names().size() == 2);
        activity.findViewById(R.id.btn_tools).performClick();
        AppDriver.idle();
        AdapterViewBase<?> grid = (AdapterViewBase<?>) activity.findViewById(R.id.grid_view);
        for (String name : checked) {
            int i = names().indexOf(name);
            // The grid holds only visible children, so the first visible position is subtracted to
            // get the child index; each name must be on screen.
            grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
        }
        activity.findViewById(R.id.btn_download).performClick();
    }

    private List<String> names() {
        return Ui.names(activity);
    }

    private String title() {
        // Reads notification id 0; with none posted the title is "", so equality checks can run
        // before the first report.
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return n == null ? "" : String.valueOf(shadowOf(n).getContentTitle());
    }

    /** The notification's title, its progress if shown, and the main screen's download icon. */
    private String state() {
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The percentage appears only when the notification has a progress maximum, giving for
        // example "Downloading files (1/2) 100% " followed by the icon id.
        return title() + (n != null && shadowOf(n).getMax() > 0 ? " " + shadowOf(n).getProgress() + "%" : "") + " " + icon();
    }

    private int icon() {
        // The download button's left compound drawable, identified by the resource id it was made
        // from.
        return shadowOf(((TextView) activity.findViewById(R.id.btn_download_task)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** The row as the list binds it: name, status and the progress bar's value ("-" when hidden). */
    private static String row(DownloadActivity list, int i) {
        ListView view = (ListView) list.findViewById(R.id.download_list_view);
        // Asking the adapter for a new view, with none to reuse, binds the item's current state
        // rather than what a visible child last drew.
        View row = view.getAdapter().getView(i, null, view);
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.download_progress_bar);
        return ((TextView) row.findViewById(R.id.download_file_name)).getText() + "|"
                + ((TextView) row.findViewById(R.id.download_status)).getText() + "|"
                + (bar.getVisibility() == View.VISIBLE ? String.valueOf(bar.getProgress()) : "-");
    }

    /** Whether a job of this type waits in the main thread's queue. */
    private static boolean waiting(Class<?> job) {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Holding the queue's lock keeps posting threads from changing the message chain while it
        // is walked through its hidden mMessages and next fields.
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (job.isInstance(m.getCallback()))
                    return true;
        }
        return false;
    }

    /** Runs the main thread's messages one at a time until done, noting each new state on the way. */
    private static List<String> watch(BooleanSupplier done, Supplier<String> state) throws InterruptedException {
        List<String> seen = new ArrayList<String>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is 10 seconds, and the failure message lists every state seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            String now = state.get();
            // Only changes are recorded, so a state that lasts across many messages appears once.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now))
                seen.add(now);
            if (done.getAsBoolean())
                return seen;
            assertTrue("timed out: " + seen, System.currentTimeMillis() < end);
            // When nothing is queued, background threads get 5 ms to post; otherwise exactly one
            // message runs, so every intermediate state can be seen.
            if (looper.isIdle())
                Thread.sleep(5);
            else
                looper.runOneTask();
        }
    }
}

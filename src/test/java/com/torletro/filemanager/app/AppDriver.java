/*
 * start prepares the shared test state before each MainActivity launch. It clears the static popup
 * and registers a created DownloadService, so that bindService connects to it. It posts the sticky
 * connectivity broadcast, then builds the activity and runs the main looper. idle and waitUntil
 * let tests wait for queued main-thread work and for background work. EmptyMediaStore is a
 * provider that answers every query with no rows and changes nothing.
 */
package com.torletro.filemanager.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.downloader.DownloadService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would under Robolectric. It plays the system's parts: the download
 * service it binds, and the network state the app listens for.
 */
public final class AppDriver {
    private AppDriver() {
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        // A new process has no popup showing; the popup window is a static an earlier test may hold.
        FileUtils.dismissPopup();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, DownloadService.class);
        // The service is created before the activity, so the binder handed to Robolectric already
        // exists when the activity binds.
        DownloadService downloadService = Robolectric.buildService(DownloadService.class, service).create().get();
        // After this, Robolectric connects any bindService call for this component to that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                downloadService.onBind(service));
        // The broadcast is sticky, so a receiver registered later, during the activity's creation,
        // still receives it straight away.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // setup runs the launch lifecycle through resume. The idle that follows runs whatever
        // onCreate and onResume posted, so the returned activity has settled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    public static ActivityController<MainActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs what the main thread has queued, timers included. */
    public static void idle() {
        // idleFor advances the fake clock by a full second, so posts delayed by up to that long
        // also run, not only those that are due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main thread until the app's background work makes the condition true (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock because background threads run in real time, while the
        // looper's clock is fake.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            idle();
            try {
                // A short real sleep gives background threads time to post their results before
                // the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The system's media store, holding no entries: the test's files were never scanned. (Robolectric's
     * own fake throws SecurityException on a delete that matches nothing.)
     */
    public static class EmptyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns an empty cursor with the requested columns. With no projection it still gets
            // an _ID column, so it always has at least one column.
            return new MatrixCursor(projection == null ? new String[] {MediaStore.MediaColumns._ID} : projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Always reports zero rows deleted and never throws, whatever the selection.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

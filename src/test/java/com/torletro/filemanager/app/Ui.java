package com.torletro.filemanager.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.torletro.android.widget.AdapterViewBase;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.StorageLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: files on this machine's storage, taps on the app's real views, the mount table. */
public final class Ui {
    /** What the fake mount command (src/test/bin/mount) prints. */
    public static final File MOUNT_TABLE = new File("target/mount.txt");

    private Ui() {
    }

    /** Starts the app as a new process would: without a popup an earlier test left showing. */
    public static ActivityController<MainActivity> start(Intent intent) {
        FileUtils.dismissPopup();
        return AppDriver.start(intent);
    }

    public static ActivityController<MainActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static File file(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Taps the item of that name in a grid, as a finger would. */
    public static void tap(AdapterViewBase<?> grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((FileItem) grid.getItemAtPosition(i)).getName().equals(name)) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    public static void tap(Activity activity, String name) {
        tap((AdapterViewBase<?>) activity.findViewById(R.id.grid_view), name);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    /** Clicks an entry of the popup window on screen. */
    public static void clickInPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        AppDriver.idle();
    }

    public static void selectDevice(Activity activity, String name) {
        ListView devices = (ListView) activity.findViewById(R.id.listview_devicelist);
        for (int i = 0; i < devices.getCount(); i++) {
            if (((StorageLocation) devices.getItemAtPosition(i)).getName().equals(name)) {
                devices.performItemClick(devices.getChildAt(i - devices.getFirstVisiblePosition()), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no device " + name);
    }

    /** Lines the mount command prints until unmount(). */
    public static void mount(String lines) throws Exception {
        try (FileOutputStream out = new FileOutputStream(MOUNT_TABLE)) {
            out.write(lines.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void unmount() {
        MOUNT_TABLE.delete();
    }

    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}

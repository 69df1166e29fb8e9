/*
 * Shared by the app tests. The file methods write bytes under a folder, creating any missing
 * parent folders. The readers pull names from the breadcrumb, the grid's adapter or the pager's
 * last list page. The tap, click and select methods drive the real views and then run
 * AppDriver.idle, so each action's posted work is done before the caller asserts. mount writes
 * MOUNT_TABLE and unmount deletes it.
 */
package com.torletro.filemanager.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.android.widget.AdapterViewBase;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.StorageLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: files on this machine's storage, taps on the app's real views, the mount table. */
public final class Ui {
    /** What the fake mount command (src/test/bin/mount) prints. */
    public static final File MOUNT_TABLE = new File("target/mount.txt");

    private Ui() {
    }

    /**
     * The content is stored as UTF-8 bytes under the external storage root.
     */
    public static File file(String name, String content) throws IOException {
        return file(Environment.getExternalStorageDirectory(), name, content.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG picture of one colour on this machine's storage. */
    public static File image(String name, int color) throws IOException {
        // A 40x30 bitmap is filled with one colour and compressed to PNG in memory before it is
        // written.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return file(Environment.getExternalStorageDirectory(), name, png.toByteArray());
    }

    /** A file of that many bytes in a folder of this machine, e.g. one a stand-in serves. */
    public static File file(File folder, String name, int size) throws IOException {
        // Writes a zero-filled array of that length, so only the size matters to callers.
        return file(folder, name, new byte[size]);
    }

    private static File file(File folder, String name, byte[] data) throws IOException {
        File file = new File(folder, name);
        // Creates missing folders so that names such as A/B/inner.txt work. An existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The breadcrumb in the top bar. */
    public static String path(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textview_path)).getText().toString();
    }

    /** The names of the grid's items, in order. */
    public static List<String> names(Activity activity) {
        AdapterViewBase<?> grid = (AdapterViewBase<?>) activity.findViewById(R.id.grid_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++)
            names.add(((FileItem) grid.getItemAtPosition(i)).getName());
        return names;
    }

    /** The names in the list mode's newest page, where search results show. */
    public static List<String> listNames(Activity activity) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager_view);
        // The pager's last page is its newest one. With only one page, it is the current folder's
        // list.
        ListView list = (ListView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.list_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((FileItem) list.getItemAtPosition(i)).getName());
        return names;
    }

    /** Taps the item of that name in a grid, as a finger would. */
    public static void tap(AdapterViewBase<?> grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((FileItem) grid.getItemAtPosition(i)).getName().equals(name)) {
                // The child index is the position minus the first visible position. The position
                // is also passed as the id.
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

    /**
     * Taps a folder in the grid and waits until its listing shows: it lists in the background, and
     * the grid is empty until then.
     */
    public static void open(Activity activity, String name) {
        tap(activity, name);
        // This is done when the grid is non-empty and no longer lists the tapped name. An empty
        // folder never meets this condition, so tests tap empty folders instead of opening them.
        AppDriver.waitUntil(() -> !names(activity).isEmpty() && !names(activity).contains(name));
    }

    /** Picks a field in the sort popup. */
    public static void sortBy(Activity activity, int id) {
        click(activity, R.id.btn_sort);
        clickInPopup(id);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    /** Clicks an entry of the popup window on screen. */
    public static void clickInPopup(int id) {
        // Popups are not part of the activity's view tree. Robolectric keeps the latest popup
        // window shown, and its content view holds the entries.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        AppDriver.idle();
    }

    public static void selectDevice(Activity activity, String name) {
        ListView devices = (ListView) activity.findViewById(R.id.listview_devicelist);
        for (int i = 0; i < devices.getCount(); i++) {
            if (((StorageLocation) devices.getItemAtPosition(i)).getName().equals(name)) {
                // The child index is the position minus the first visible position, the same as in
                // tap.
                devices.performItemClick(devices.getChildAt(i - devices.getFirstVisiblePosition()), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no device " + name);
    }

    /** Lines the mount command prints until unmount(). */
    public static void mount(String lines) throws Exception {
        // Each call replaces the whole table. The lines stay until unmount deletes the file.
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

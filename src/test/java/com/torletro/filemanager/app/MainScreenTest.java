/*
 * Each test places files under the external storage directory and then starts the whole app
 * through AppDriver on a 1280x800 landscape screen. It drives the app through its real views using
 * the Ui helpers. Results are read back from the breadcrumb text, the grid's adapter items and the
 * list pager. Work that the app does in the background is waited for with AppDriver.waitUntil
 * rather than a single idle. The small helpers at the end bind Ui's calls to this test's activity
 * and storage.
 */
package com.torletro.filemanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.StorageLocation;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs: devices, folders and Back, grid or list, sort, search, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainScreenTest {
    /**
     * The root of My Storage as the app lists it; file() writes under it.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Each test sets this before the helpers below use it.
     */
    private MainActivity activity;

    @Test
    public void tapOnADeviceSwitchesToIt() {
        activity = AppDriver.start().get();
        ListView devices = (ListView) activity.findViewById(R.id.listview_devicelist);
        // Position 2 of the device list is Box. performItemClick calls the list's listener
        // directly, with no touch involved.
        devices.performItemClick(devices.getChildAt(2), 2, devices.getItemIdAtPosition(2));
        AppDriver.idle();

        assertEquals("Box", ((StorageLocation) devices.getItemAtPosition(devices.getCheckedItemPosition())).getName());
        assertEquals("Box", path());
        // Box without a saved token asks for the login screen.
        assertEquals(BoxActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void foldersOpenAndBackGoesUpThenExits() throws IOException {
        // Writes one byte in A/B, so A holds only B and B holds only inner.txt.
        file("A/B/inner.txt", 1);
        activity = AppDriver.start().get();

        Ui.open(activity, "A");
        assertEquals("My Storage | A", path());
        Ui.open(activity, "B");
        assertEquals("My Storage | A | B", path());
        assertEquals(Arrays.asList("inner.txt"), grid());

        // Both the on-screen back button and the system Back go up one folder. Each reloads the
        // parent in the background, which is why the waits follow.
        activity.findViewById(R.id.btn_back).performClick();
        AppDriver.waitUntil(() -> grid().equals(Arrays.asList("B")));
        assertEquals("My Storage | A", path());
        activity.onBackPressed();
        AppDriver.waitUntil(() -> grid().equals(Arrays.asList("A")));
        assertEquals("My Storage", path());

        // At the storage root the first Back only shows a toast and leaves the activity running; a
        // second Back finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.Press_Back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewsButtonSwitchesGridAndList() throws IOException {
        file("a.txt", 1);
        file("b.txt", 1);
        file("Sub/x.txt", 1);
        activity = AppDriver.start().get();

        // The views button opens a popup, and Ui.clickInPopup picks an entry from the latest popup
        // window.
        activity.findViewById(R.id.btn_views).performClick();
        Ui.clickInPopup(R.id.btn_browsertype_list);
        assertEquals(View.GONE, activity.findViewById(R.id.grid_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager_view_root).getVisibility());
        assertEquals("List view", ((TextView) activity.findViewById(R.id.textview_views)).getText().toString());
        // A subfolder with fewer items, opened and left in list mode
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager_view);
        // Child 0 of the pager is the list page for the root. Its row 0 is Sub, as the listing
        // that follows, x.txt, shows.
        ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.idle();
        AppDriver.waitUntil(() -> Ui.listNames(activity).equals(Arrays.asList("x.txt")));
        // The wait checks the breadcrumb because the list page changes when Back returns from the
        // subfolder.
        activity.onBackPressed();
        AppDriver.waitUntil(() -> path().equals("My Storage"));

        activity.findViewById(R.id.btn_views).performClick();
        Ui.clickInPopup(R.id.btn_browsertype_grid);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_view).getVisibility());
        assertEquals("Grid view", ((TextView) activity.findViewById(R.id.textview_views)).getText().toString());
        // Back in grid mode, the root's three items (a.txt, b.txt and Sub) are the grid's
        // children.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.grid_view)).getChildCount());
    }

    @Test
    public void sortByNameSizeOrDateTogglesAndIsKeptPerFolder() throws IOException {
        // Sizes run big > mid > small, while dates run big, small, mid from oldest to newest, so
        // each sort field gives a different order.
        file("big.txt", 30).setLastModified(1000000000000L);
        file("mid.txt", 20).setLastModified(1200000000000L);
        file("small.txt", 10).setLastModified(1100000000000L);
        file("Sub/x.txt", 1);
        activity = AppDriver.start().get();

        // The first pick of size sorts in increasing order, with Sub placed before the files.
        // Picking the same field again reverses the order, and Sub moves to the end.
        Ui.sortBy(activity, R.id.btn_sort_size);
        assertEquals(Arrays.asList("Sub", "small.txt", "mid.txt", "big.txt"), grid());
        assertEquals("Sort by size", ((TextView) activity.findViewById(R.id.textview_sort_option)).getText().toString());
        Ui.sortBy(activity, R.id.btn_sort_size);
        assertEquals(Arrays.asList("big.txt", "mid.txt", "small.txt", "Sub"), grid());
        // By date the files go oldest first: big, small, mid.
        Ui.sortBy(activity, R.id.btn_sort_last_modified_date);
        assertEquals(Arrays.asList("Sub", "big.txt", "small.txt", "mid.txt"), grid());
        Ui.sortBy(activity, R.id.btn_sort_name);
        assertEquals(Arrays.asList("Sub", "big.txt", "mid.txt", "small.txt"), grid());

        // The subfolder has its own choice; the first keeps name, and its field is the one in use
        // again, so size starts increasing there.
        Ui.open(activity, "Sub");
        assertEquals("Sort by name", ((TextView) activity.findViewById(R.id.textview_sort_option)).getText().toString());
        // The size choice made in Sub is kept for Sub only; the root still reads name when Back
        // returns to it.
        Ui.sortBy(activity, R.id.btn_sort_size);
        activity.onBackPressed();
        AppDriver.waitUntil(() -> grid().size() == 4);
        assertEquals(Arrays.asList("Sub", "big.txt", "mid.txt", "small.txt"), grid());
        assertEquals("Sort by name", ((TextView) activity.findViewById(R.id.textview_sort_option)).getText().toString());
        Ui.sortBy(activity, R.id.btn_sort_size);
        assertEquals(Arrays.asList("Sub", "small.txt", "mid.txt", "big.txt"), grid());

        // A folder gone from the storage since it was listed opens empty, and sorts as such.
        new File(Environment.getExternalStorageDirectory(), "Sub/x.txt").delete();
        new File(Environment.getExternalStorageDirectory(), "Sub").delete();
        // This uses tap, not open, because open waits for a non-empty listing that would never
        // come.
        Ui.tap(activity, "Sub");
        Ui.sortBy(activity, R.id.btn_sort_name);
        assertEquals(Arrays.asList(), grid());
        assertEquals("Sort by name", ((TextView) activity.findViewById(R.id.textview_sort_option)).getText().toString());
    }

    @Test
    public void searchFindsNamesBelowTheFolderAndShowsTheResultsNode() throws IOException {
        file("Docs/Report.txt", 1);
        file("Docs/Old/report-2019.txt", 1);
        file("Music/song.mp3", 1);
        activity = AppDriver.start().get();

        search("");
        // An empty text changes nothing.
        assertEquals("My Storage", path());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_view).getVisibility());

        // Upper-case text finds both report files, in Docs and in Docs/Old. The results show in
        // the list pager with the grid hidden, and the title shows the text in lower case.
        search("REPORT");
        assertEquals(View.GONE, activity.findViewById(R.id.grid_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_views).getVisibility());
        // The search runs in the background, so the test waits for both results.
        AppDriver.waitUntil(() -> Ui.listNames(activity).size() == 2);
        assertEquals(Arrays.asList("Report.txt", "report-2019.txt"), Ui.listNames(activity));
        assertEquals(activity.getString(R.string.Search_result, "report"),
                ((TextView) activity.findViewById(R.id.textview_search_result)).getText().toString());

        // Back leaves the results node.
        activity.onBackPressed();
        // Back returns to the root grid, which holds Docs and Music.
        AppDriver.waitUntil(() -> grid().size() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_views).getVisibility());
    }

    @Test
    public void refreshRebuildsTheDeviceList() {
        activity = AppDriver.start().get();
        ListView devices = (ListView) activity.findViewById(R.id.listview_devicelist);
        // Position 1 is Google Drive. After refresh the list again has three devices, and Google
        // Drive is still the checked one.
        devices.performItemClick(devices.getChildAt(1), 1, devices.getItemIdAtPosition(1));
        AppDriver.idle();

        activity.findViewById(R.id.btn_refresh).performClick();
        AppDriver.idle();
        assertEquals(3, devices.getCount());
        assertEquals("Google Drive", ((StorageLocation) devices.getItemAtPosition(devices.getCheckedItemPosition())).getName());
    }

    private File file(String name, int size) throws IOException {
        return Ui.file(storage, name, size);
    }

    private String path() {
        return Ui.path(activity);
    }

    private List<String> grid() {
        return Ui.names(activity);
    }

    /**
     * Opens the search dialog, types the text into its input and confirms. The idle lets the work
     * that the confirm posted run.
     */
    private void search(String text) {
        activity.findViewById(R.id.btn_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }
}

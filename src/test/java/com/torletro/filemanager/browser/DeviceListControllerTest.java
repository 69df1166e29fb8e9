/*
 * Checks the device row that DeviceListController fills on the main layout: its entries, a tap
 * that reports a device, and how a drag scrolls the HorizontalListView. row builds a bare
 * Activity, installs activity_main and the controller before the activity is started, then idles
 * the main looper so layout has run. Touches are built as MotionEvents and sent straight to the
 * row, and each reported device is appended to the list passed in.
 */
package com.torletro.filemanager.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.StorageLocation;
import com.torletro.filemanager.widget.HorizontalListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceListControllerTest {

    /** The row as MainActivity.onCreate builds it, on the main layout (portrait: the horizontal row). */
    private static HorizontalListView row(List<StorageLocation> selected) {
        // Only create runs here; layout and controller are attached before start and resume.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        activity.setContentView(R.layout.activity_main);
        DeviceListController deviceList = new DeviceListController(activity);
        deviceList.setDeviceSelectListener(device -> selected.add(device));
        controller.start().resume().visible();
        // Idling runs posted layout work, so the children have real positions.
        shadowOf(Looper.getMainLooper()).idle();
        return (HorizontalListView) activity.findViewById(R.id.horizontal_listview_devicelist);
    }

    @Test
    public void listsDevicesAndReportsTappedRow() {
        final List<StorageLocation> selected = new ArrayList<StorageLocation>();
        HorizontalListView row = row(selected);
        ListAdapter adapter = row.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((StorageLocation) adapter.getItem(i)).getName());
        }
        assertEquals(Arrays.asList("My Storage", "Google Drive", "Box"), names);

        // A tap on the Google Drive row.
        View drive = row.getViewAtPosition(1);
        // The tap lands at the centre of the second child, computed from its laid-out bounds.
        float x = drive.getLeft() + drive.getWidth() / 2f;
        float y = drive.getTop() + drive.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs all work queued for the next second, so a selection reported after a delay still
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The newest reported device must be Google Drive.
        assertEquals("Google Drive", selected.get(selected.size() - 1).getName());
    }

    @Test
    @Config(qualifiers = "w150dp-h400dp-port")
    public void aDragMovesTheRowByItsLengthWhenAnItemLeavesOnTheLeft() {
        HorizontalListView row = row(new ArrayList<StorageLocation>());
        int left = row.getViewAtPosition(1).getLeft();
        // On this 150dp portrait screen the first item ends left of x=120.
        assertTrue(row.getViewAtPosition(0).getRight() < 120);

        // A finger drags the row 120 pixels to the left: the first item leaves, the second follows the finger.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 140, 10, 0));
        // Moving from x 140 to 20 is a 120-pixel drag left, further than the first item's right
        // edge, so that item leaves the view.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 20, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling does not reorder the adapter: index 1 is still Google Drive.
        assertEquals("Google Drive", ((StorageLocation) row.getAdapter().getItem(1)).getName());
        // The second item moves by exactly the drag distance, so its left edge ends 120 pixels
        // lower than before.
        assertEquals(left - 120, row.getViewAtPosition(1).getLeft());
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 20, 10, 0));
    }
}

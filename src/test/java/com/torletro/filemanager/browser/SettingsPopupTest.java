/*
 * Drives the main screen's drive-info popup under Robolectric. Each test first plays the system's
 * part, either free-space figures or a mount-table line, then starts the main activity through
 * AppDriver. It then clicks through the popup and checks what the screen shows or which activity
 * it starts. The After step undoes any mount, so the next test starts with none.
 */
package com.torletro.filemanager.browser;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsPopupTest {
    @After
    public void unmount() {
        Ui.unmount();
    }

    /**
     * Reads the text of the TextView with this id; the id must name a TextView or the cast fails.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTotalAndAvailableSpaceUntilBack() {
        // The system's part: a 1 GB drive with 512 MB left, in blocks of 4096 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
        MainActivity activity = AppDriver.start().get();
        Ui.click(activity, R.id.btn_drive_info);
        Ui.clickInPopup(R.id.btn_about);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_drive_info_local).getVisibility());
        // 262144 blocks of 4096 bytes are 1073741824 bytes, shown as 1.00 GB, and 131072 available
        // blocks are half that, shown as 512.00 MB, so each unit step is a factor of 1024.
        assertEquals("Total space: 1.00 GB", text(activity, R.id.text_totalspace));
        assertEquals("Available: 512.00 MB", text(activity, R.id.text_availablespace));

        // Back closes the panel.
        activity.onBackPressed();
        // Runs the main thread's pending work, so whatever the back press posted has taken effect
        // before the visibility is read.
        AppDriver.idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_drive_info_local).getVisibility());
    }

    @Test
    public void unmountOpensMemoryCardSettingsForSdCard() throws Exception {
        // A single mount-table line for /storage/sdcard1 is what gives the device list an SD card
        // to select.
        Ui.mount("/dev/fuse /storage/sdcard1 fuse rw,nosuid 0 0\n");
        MainActivity activity = AppDriver.start().get();
        Ui.selectDevice(activity, "SD card");
        Ui.click(activity, R.id.btn_drive_info);
        Ui.clickInPopup(R.id.btn_unmount);

        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

/*
 * Checks the app's limits on removable storage. Each test writes a mount-table line through
 * Ui.mount, starts the main activity, picks the drive, acts on it and reads the alert dialog the
 * app shows. A USB drive refuses a new folder outright. Pasting onto the SD card instead offers to
 * move into the app's own directory there, whose path the SdCardAppDirs shadow supplies. The After
 * step removes the mount again.
 */
package com.torletro.filemanager.browser;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.Ui;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

/** KitKat's limits on USB drives and SD cards; the drives come from the mount table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = StorageRestrictionTest.SdCardAppDirs.class)
public class StorageRestrictionTest {
    /**
     * Shared by the mount line and the directory the shadow reports, so the two always agree.
     */
    static final String SD = "/storage/sdcard1";

    /** The system's part: the app-specific directory it keeps on the SD card. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class SdCardAppDirs extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The SD card's entry comes third, after the primary directory and an empty slot; its
            // path is what the breadcrumb shows once the paste offer is accepted.
            return new File[] {getExternalFilesDir(type), null, new File(SD + "/Android/data/app/files")};
        }
    }

    @After
    public void unmount() {
        Ui.unmount();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void usbDriveRefusesEdits() throws Exception {
        // A mount-table line for /storage/usbdisk1 is what makes the USB drive device appear.
        Ui.mount("/dev/fuse /storage/usbdisk1 fuse rw,nosuid 0 0\n");
        MainActivity activity = AppDriver.start().get();
        Ui.selectDevice(activity, "USB drive");
        Ui.click(activity, R.id.btn_tools);
        Ui.click(activity, R.id.btn_addfolder);

        // The refusal comes as a dialog as soon as add-folder is pressed, with the resource string
        // as its message.
        assertEquals(activity.getString(R.string.Due_to_changes_in_the_Android_OS_HP_File_Manager_can_no_longer_edit_your_data_on_the_USB_drive),
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void pasteOnSdCardOffersTheAppDirectory() throws Exception {
        Ui.file("notes.txt", "n");
        Ui.mount("/dev/fuse " + SD + " fuse rw,nosuid 0 0\n");
        MainActivity activity = AppDriver.start().get();
        Ui.click(activity, R.id.btn_tools);
        Ui.tap(activity, "notes.txt");
        Ui.click(activity, R.id.btn_copy);
        // The card is selected only after the copy, so it becomes the paste's target.
        Ui.selectDevice(activity, "SD card");
        Ui.click(activity, R.id.btn_paste);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Do_you_want_to_get_to_the_directory_and_proceed), message(offer));
        // Accepting the offer moves the browser; idle() then runs the work that move posted.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        // The breadcrumb joins Root and each part of SD + "/Android/data/app/files" with " | ", so
        // accepting led into exactly the directory the shadow reported.
        assertEquals("Root | storage | sdcard1 | Android | data | app | files",
                ((TextView) activity.findViewById(R.id.textview_path)).getText().toString());
    }
}

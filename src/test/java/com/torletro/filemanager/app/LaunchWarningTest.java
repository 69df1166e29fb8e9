/*
 * Checks the warning dialog that MainActivity shows on start. The first launch shows it with the
 * storage message. Ticking the don't-show box and pressing the positive button stores the string
 * true under dont_show_again in the prefs file. A second launch then shows no new dialog.
 */
package com.torletro.filemanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchWarningTest {
    @Test
    public void warnsOnStartUntilDontShowAgainIsTicked() {
        ActivityController<MainActivity> first = AppDriver.start();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.get().getString(R.string.Due_to_changes_in_the_Android_OS_HP_File_Manager_can_no_longer_write_to_external_storage_devices),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        ((CheckBox) warning.findViewById(R.id.checkBoxDontShow)).setChecked(true);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The value is saved as a string, not a boolean, and is read back from the file named
        // prefs opened in mode 0 (private).
        assertEquals("true", first.get().getSharedPreferences("prefs", 0).getString("dont_show_again", null));
        first.pause().stop().destroy();

        AppDriver.start();
        // Getting the same dialog object as before means the second start created no dialog.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Tests the share popup. shareCheckedFiles() checks files in select mode and opens the popup,
 * whose list names the apps able to take them. The first test registers one app that sends several
 * images at once, follows the tapped entry into the started intent, and sends that intent through
 * a Parcel as the system would. The second has no such app, so the list holds only "None", which
 * starts nothing and closes when the activity pauses.
 */
package com.torletro.filemanager.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcel;
import android.widget.ListView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.Ui;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SharePopupTest {
    /**
     * Enters select mode, taps each name to check it, presses share, and returns the popup's list
     * of targets.
     */
    static ListView shareCheckedFiles(MainActivity activity, String... names) {
        Ui.click(activity, R.id.btn_tools);
        for (String name : names) {
            Ui.tap(activity, name);
        }
        Ui.click(activity, R.id.btn_share);
        return (ListView) Ui.popup().findViewById(R.id.itemlist);
    }

    @Test
    public void listsTheAppsThatTakeTheFilesAndSendsThemToTheOneTapped() throws Exception {
        File a = Ui.file("a.png", "a");
        File b = Ui.file("b.png", "b");
        MainActivity activity = AppDriver.start().get();
        // Another app that takes several images at once.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Added as an activity with a plain label, so the list shows "Mail".
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail).nonLocalizedLabel = "Mail";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity answers implicit intents only through a filter with the default category.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);

        ListView targets = shareCheckedFiles(activity, "a.png", "b.png");
        assertEquals(1, targets.getCount());
        assertEquals("Mail", targets.getItemAtPosition(0));
        targets.performItemClick(targets.getChildAt(0), 0, 0);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("image/png", sent.getType());
        // The system hands the intent over in a parcel.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Reading the list back from an Intent rebuilt from the parcel shows the URIs were stored
        // as parcelables, in the order they were checked.
        assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), received.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void showsNoneWhenNoAppTakesTheFiles() throws Exception {
        Ui.file("a.png", "a");
        ActivityController<MainActivity> controller = AppDriver.start();

        ListView targets = shareCheckedFiles(controller.get(), "a.png");
        // With no app able to take the file, the list's only item is "None".
        assertEquals("None", targets.getItemAtPosition(0));
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        // Tapping it starts no activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Leaving the app closes the popup.
        controller.pause();
        assertFalse(Ui.popup().isShown());
    }
}

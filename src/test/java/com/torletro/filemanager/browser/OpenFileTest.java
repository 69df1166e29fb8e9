/*
 * Checks what a tap on a file does under each way MainActivity can be started. A plain start opens
 * the file through an ACTION_VIEW intent and records it. A missing handler shows an error dialog.
 * ACTION_GET_CONTENT returns the file as the activity's result, and ACTION_PICK with crop sends an
 * image through a crop activity first. Each test makes its file with Ui.file, starts the app with
 * AppDriver and reads back what Robolectric recorded on the activity's shadow.
 */
package com.torletro.filemanager.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.Ui;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tap on a local file: open it, or hand it back to the app that asked for one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OpenFileTest {
    @Test
    public void tapOpensTheFileByItsTypeAndRecordsIt() throws Exception {
        File pdf = Ui.file("report.pdf", "%PDF-1.4");
        MainActivity activity = AppDriver.start().get();
        Ui.tap(activity, "report.pdf");

        // The view intent carries the file: URI and a MIME type taken from the .pdf extension. The
        // file's path then appears as a key in the recently_opened_list preferences.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
        assertNotNull(activity.getSharedPreferences("recently_opened_list", 0).getString(pdf.getPath(), null));
    }

    @Test
    public void typeNoAppHandlesShowsTheError() throws Exception {
        Ui.file("notes.txt", "n");
        MainActivity activity = AppDriver.start().get();
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the tap takes the no-handler path.
        shadowOf(activity.getApplication()).checkActivities(true);
        Ui.tap(activity, "notes.txt");

        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("File Manager cannot find any application to open notes.txt.", message.getText().toString());
    }

    @Test
    public void getContentReturnsTheFileToTheCaller() throws Exception {
        File pdf = Ui.file("report.pdf", "%PDF-1.4");
        MainActivity activity = AppDriver.start(new Intent(Intent.ACTION_GET_CONTENT)).get();
        Ui.tap(activity, "report.pdf");

        ShadowActivity shadow = shadowOf(activity);
        // Answering GET_CONTENT finishes the activity at once, with the file: URI as the result
        // data.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("file://" + pdf.getPath(), shadow.getResultIntent().getDataString());
    }

    @Test
    public void pickWithCropSendsTheImageToCropFirst() throws Exception {
        File image = Ui.file("photo.jpg", "jpg");
        MainActivity activity = AppDriver.start(new Intent(Intent.ACTION_PICK).putExtra("crop", "true")).get();
        Ui.tap(activity, "photo.jpg");

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("file://" + image.getPath(), crop.intent.getDataString());
        assertEquals("true", crop.intent.getStringExtra("crop"));
        // The crop app answers; its result goes to the caller.
        Intent cropped = new Intent().setData(Uri.parse("content://crop/1"));
        // receiveResult delivers the crop's answer to the activity's onActivityResult for the
        // request made with this intent.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertTrue(activity.isFinishing());
        // Intent has no equals of its own, so this holds only when the very intent the crop
        // returned is set as the result.
        assertEquals(cropped, shadowOf(activity).getResultIntent());
    }
}

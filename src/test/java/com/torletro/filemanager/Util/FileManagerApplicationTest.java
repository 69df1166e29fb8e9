/*
 * Checks that FileManagerApplication.getMimeType maps a path's extension to a MIME type whatever
 * the case of the extension, and returns null for a name that has no extension.
 */
package com.torletro.filemanager.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerApplicationTest {

    @Test
    public void mimeTypeComesFromTheAssetByExtension() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FileManagerApplication app = (FileManagerApplication) activity.getApplication();

        assertEquals("application/pdf", app.getMimeType(activity, "/sdcard/Report.PDF"));
        assertEquals("image/jpeg", app.getMimeType(activity, "/sdcard/DCIM/photo.jpg"));
        // README has no dot, so there is no extension to look up.
        assertNull(app.getMimeType(activity, "/sdcard/README"));
    }
}

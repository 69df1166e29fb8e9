/*
 * Opens files one by one from the main screen, then opens RecentOpenActivity from the intent that
 * the views popup's recent entry starts. It checks the recent grid in three ways. The newest
 * opened file comes first. A tap launches ACTION_VIEW for the file. A file deleted since it was
 * opened is dropped after its not-found dialog, both from the grid and from the
 * recently_opened_list prefs file. names reads the display names out of any adapter whose items
 * are FileItems.
 */
package com.torletro.filemanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.android.widget.AdapterViewBase;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RecentOpenActivityTest {
    /** Opens the files one after another on the main screen, then the recent files screen from its views popup. */
    static RecentOpenActivity openOneByOne(String... names) throws Exception {
        MainActivity main = AppDriver.start().get();
        for (String name : names) {
            Ui.tap(main, name);
            // Keeps the opens a few milliseconds apart, so the newest-first order the tests check
            // does not depend on ties.
            Thread.sleep(5);
        }
        Ui.click(main, R.id.btn_views);
        Ui.clickInPopup(R.id.btn_sort_recent_open);
        // The main screen only starts the recent screen. Robolectric records the intent, and the
        // test builds the activity from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecentOpenActivity.class.getName(), intent.getComponent().getClassName());
        RecentOpenActivity recent = Robolectric.buildActivity(RecentOpenActivity.class, intent).setup().visible().get();
        AppDriver.idle();
        return recent;
    }

    static List<String> names(Adapter items) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(((FileItem) items.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void listsRecentlyOpenedFilesNewestFirstAndOpensThem() throws Exception {
        File b = Ui.file("b.pdf", "b");
        Ui.file("a.txt", "a");
        Ui.file("c.png", "c");
        RecentOpenActivity recent = openOneByOne("b.pdf", "a.txt", "c.png");

        AdapterViewBase<?> grid = (AdapterViewBase<?>) recent.findViewById(R.id.grid_view_recent_open);
        // The files were opened in the order b, a, c, so newest first is c, a, b.
        assertEquals(List.of("c.png", "a.txt", "b.pdf"), names(grid.getAdapter()));

        // Opening b.pdf again makes it the newest, so the list view later shows b, c, a.
        Ui.tap(grid, "b.pdf");
        Intent view = shadowOf(recent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(b), view.getData());

        // The list view shows the reloaded order: b.pdf is now the newest.
        Ui.click(recent, R.id.btn_views);
        Ui.clickInPopup(R.id.btn_browsertype_list);
        ListView list = (ListView) recent.findViewById(R.id.list_view);
        assertEquals(List.of("b.pdf", "c.png", "a.txt"), names(list.getAdapter()));
    }

    @Test
    public void missingFileIsRemovedAfterTheDialog() throws Exception {
        Ui.file("a.txt", "a");
        File gone = Ui.file("gone.txt", "g");
        RecentOpenActivity recent = openOneByOne("a.txt", "gone.txt");
        // The file is deleted after it was opened and listed, so the grid still shows it until it
        // is tapped.
        gone.delete();

        AdapterViewBase<?> grid = (AdapterViewBase<?>) recent.findViewById(R.id.grid_view_recent_open);
        Ui.tap(grid, "gone.txt");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File Manager cannot find the file gone.txt.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog drops the entry, and the idle runs the reload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        assertEquals(List.of("a.txt"), names(grid.getAdapter()));
        // The recent list is stored in the recently_opened_list prefs file, keyed by path; after
        // removal that key is gone.
        assertFalse(recent.getSharedPreferences("recently_opened_list", 0).contains(gone.getPath()));
    }
}

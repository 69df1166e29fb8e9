/*
 * Starts MainActivity over storage holding two folders and two empty files, then checks the first
 * screen. The breadcrumb reads My Storage. The grid is visible with four cells, each tall enough
 * for its laid-out text. The device list has three entries with My Storage checked. It then draws
 * the decor view into a bitmap and writes a PNG. Native graphics mode gives the drawing real
 * pixels. Finally the activity is taken through pause, stop and destroy.
 */
package com.torletro.filemanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.StorageLocation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: MainActivity through its lifecycle, with a screenshot of the main screen in
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartTest {
    @Test
    public void opensOnMyStorageInGridModeWithTheDeviceList() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Documents").mkdirs();
        new File(storage, "Pictures").mkdirs();
        new FileOutputStream(new File(storage, "notes.txt")).close();
        // The root holds four entries, two folders and two zero-byte files, so the grid has
        // exactly four cells.
        new FileOutputStream(new File(storage, "lagoon notes.txt")).close();

        ActivityController<MainActivity> controller = AppDriver.start();
        MainActivity activity = controller.get();

        assertEquals("My Storage", ((TextView) activity.findViewById(R.id.textview_path)).getText().toString());
        assertEquals("Grid view", ((TextView) activity.findViewById(R.id.textview_views)).getText().toString());
        View grid = activity.findViewById(R.id.grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(4, ((ViewGroup) grid).getChildCount());
        // Each cell has room for its name's lines; a longer name ends in the ellipsis.
        for (int i = 0; i < 4; i++) {
            TextView cell = (TextView) ((ViewGroup) grid).getChildAt(i);
            // getLayout is the text's laid-out lines after any ellipsis. Its height must fit
            // within the cell's height minus the compound padding, which includes the space of any
            // drawable placed above or below the text.
            assertTrue(cell.getText() + " cut off", cell.getLayout().getHeight()
                    <= cell.getHeight() - cell.getCompoundPaddingTop() - cell.getCompoundPaddingBottom());
        }
        ListView devices = (ListView) activity.findViewById(R.id.listview_devicelist);
        assertEquals(3, devices.getCount());
        assertEquals("My Storage", ((StorageLocation) devices.getItemAtPosition(devices.getCheckedItemPosition())).getName());

        View root = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha. PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // This is a relative path, so the file lands in target under the working directory the
        // tests run in, and that folder must exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
    }
}

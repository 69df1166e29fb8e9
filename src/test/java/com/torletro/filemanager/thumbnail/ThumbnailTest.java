/*
 * Checks the grid and list thumbnails of local files. Each test creates images and media files,
 * gives them fake thumbnails through the MediaStore provider, starts the main activity, and waits
 * until each cell's drawable turns from a three-state placeholder into a framed picture or an
 * icon. Colours are read from the shown bitmaps' pixels. Each test starts with a fresh loader
 * semaphore and provider, and the Scanner shadow stands in for the system's scans.
 */
package com.torletro.filemanager.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.android.widget.AdapterViewBase;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.Ui;
import com.torletro.filemanager.browse.FileItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Grid thumbnails of local files, with the media store and its scanner played by the test, under
 * native graphics as the start runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ThumbnailTest.Scanner.class)
public class ThumbnailTest {
    /** The system's media scanner: it indexes on its own thread, then calls back from there. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] types, final OnScanCompletedListener callback) {
            // Only the first path is reported, always with the same content URI, whatever was
            // asked.
            new Thread(() -> callback.onScanCompleted(paths[0], Uri.parse("content://media/external/file/1"))).start();
        }
    }

    /** The system's media store: cached thumbnails and album art by file; it refuses one file's thumbnail. */
    public static class MediaStore extends AppDriver.EmptyMediaStore {
        /**
         * Maps a file's path to the path of the image returned as its thumbnail or album art.
         */
        final Map<String, String> thumbnails = new HashMap<String, String>();
        /**
         * The one file path whose thumbnail query throws; when null, no query is refused.
         */
        String refused;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // Checked before the lookup, so a refused file fails even if it has a thumbnail entry.
            if (path.endsWith("/thumbnails") && args[0].equals(refused)) {
                throw new SecurityException("Permission denied: " + refused);
            }
            String thumbnail = thumbnails.get(args[0]);
            // Anything other than a known file on the thumbnails or albums path gets no cursor.
            if (thumbnail == null || !(path.endsWith("/thumbnails") || path.endsWith("/albums"))) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // The single row puts 1 and the image path in the first two of the requested columns.
            cursor.addRow(new Object[] {1, thumbnail});
            return cursor;
        }
    }

    MediaStore media;

    @Before
    public void freshProcess() {
        // A new app process: statics as at class loading, the media store in place.
        LocalThumbnailLoader.lock = new Semaphore(1);
        media = Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    /** The colour at (x, y), as fractions of its size, of the bitmap shown in that state. */
    static int pixel(Drawable thumbnail, int state, double x, double y) {
        Bitmap shown = ((BitmapDrawable) ((StateListDrawable) thumbnail).getStateDrawable(state)).getBitmap();
        // Fractions pick the spot whatever the bitmap's size: 0.02 lands on the frame's edge, and
        // 0.5 lands on the picture at its centre.
        return shown.getPixel((int) (x * shown.getWidth()), (int) (y * shown.getHeight()));
    }

    /** The colour of a solid placeholder drawable. */
    static int color(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // The centre pixel stands for the colour of a solid drawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static Drawable thumbnail(View cell) {
        // Grid cells are TextViews with the thumbnail as their top drawable (index 1), while list
        // rows hold it in an ImageView.
        return cell instanceof TextView ? ((TextView) cell).getCompoundDrawables()[1] : ((ImageView) cell.findViewById(R.id.file_thumbnail)).getDrawable();
    }

    /** Frames have a checked and a plain state; placeholders add a pressed one. */
    static boolean loaded(View cell) {
        Drawable drawable = thumbnail(cell);
        // A placeholder has three states, so fewer than three means a frame or an icon has
        // replaced it.
        return drawable instanceof StateListDrawable && ((StateListDrawable) drawable).getStateCount() < 3;
    }

    static View cell(AdapterViewBase<?> grid, String name) {
        // Only on-screen children are searched; a name that isn't shown fails with an
        // AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void imagesVideosMusicAndApksGetFramedThumbnails() throws Exception {
        // Loaded first: the media store refuses it, which leaves it its placeholder and the others loading.
        media.refused = Ui.image("0.png", Color.GREEN).getPath();
        Ui.image("a.png", Color.RED);
        File clip = Ui.file("b.mp4", "b");
        File song = Ui.file("c.mp3", "c");
        File app = Ui.file("d.apk", "d");
        // The video and the song get stored thumbnail images in their own colours, which the media
        // store returns for their paths.
        media.thumbnails.put(clip.getPath(), Ui.image(".thumbs/b.png", Color.YELLOW).getPath());
        media.thumbnails.put(song.getPath(), Ui.image(".thumbs/c.png", Color.MAGENTA).getPath());
        // The system reads the archive's manifest: its icon.
        PackageInfo archive = new PackageInfo();
        archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        archive.applicationInfo.icon = R.drawable.ic_launcher;
        // The package manager returns this info for d.apk's path, whose icon is the launcher icon.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(app.getPath(), archive);
        // An archive whose icon is no bitmap, as adaptive and vector icons are.
        File drawn = Ui.file("e.apk", "e");
        PackageInfo drawnArchive = new PackageInfo();
        drawnArchive.packageName = archive.packageName;
        drawnArchive.applicationInfo = new ApplicationInfo();
        drawnArchive.applicationInfo.packageName = archive.packageName;
        // A state list drawable as the icon, which has no single bitmap to frame.
        drawnArchive.applicationInfo.icon = R.drawable.state_browser_item_file_bg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(drawn.getPath(), drawnArchive);

        MainActivity activity = AppDriver.start().get();
        final AdapterViewBase<?> grid = (AdapterViewBase<?>) activity.findViewById(R.id.grid_view);
        AppDriver.waitUntil(() -> loaded(cell(grid, "a.png")) && loaded(cell(grid, "b.mp4")) && loaded(cell(grid, "c.mp3"))
                && loaded(cell(grid, "d.apk")) && loaded(cell(grid, "e.apk")));
        // The refused image keeps its placeholder even after all the others have loaded.
        assertFalse(loaded(cell(grid, "0.png")));

        // Checked state: the "_p" frame; plain: the "_n" frame; the picture inside both.
        Object[][] frames = {{"a.png", R.drawable.pic_thumb_p, R.drawable.pic_thumb_n, Color.RED},
                {"b.mp4", R.drawable.video_thumb_p, R.drawable.video_thumb_n, Color.YELLOW},
                {"c.mp3", R.drawable.music_p, R.drawable.music_n, Color.MAGENTA}};
        for (Object[] frame : frames) {
            Drawable thumbnail = thumbnail(cell(grid, (String) frame[0]));
            for (int state = 0; state < 2; state++) {
                // The pixel 2% in from the corner must match the frame drawable's own colour in
                // both states, and the centre must match the picture.
                assertEquals(color((Integer) frame[1 + state]), pixel(thumbnail, state, 0.02, 0.02));
                assertEquals(frame[3], pixel(thumbnail, state, 0.5, 0.5));
            }
        }
        Drawable icon = thumbnail(cell(grid, "d.apk"));
        // The APK's icon has a single state: it is shown unframed.
        assertEquals(1, ((StateListDrawable) icon).getStateCount());
        assertEquals(color(R.drawable.ic_launcher), pixel(icon, 0, 0.5, 0.5));
        // For the drawn icon, the thumbnail falls back to the colour of item_file_n.
        assertEquals(color(R.drawable.item_file_n), pixel(thumbnail(cell(grid, "e.apk")), 0, 0.5, 0.5));
    }

    static View row(View root, String name) {
        // Searches the view tree depth first for a ListView row whose FileItem has this name, and
        // returns null when no visible row does, so callers can poll.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Children start at the first visible position, so the adapter item is looked up
                // at that offset.
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                if (item != null && ((FileItem) item).getName().equals(name)) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = row(((ViewGroup) root).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void listPagesStillGetThumbnailsOnceTheScannerIsDone() throws Exception {
        Ui.image("a.png", Color.RED);
        Ui.image("Pictures/b.png", Color.RED);
        final MainActivity activity = AppDriver.start().get();
        final AdapterViewBase<?> grid = (AdapterViewBase<?>) activity.findViewById(R.id.grid_view);
        AppDriver.waitUntil(() -> loaded(cell(grid, "a.png")));

        Ui.click(activity, R.id.btn_views);
        Ui.clickInPopup(R.id.btn_browsertype_list);
        // The current page is whichever list shows Pictures; that row's parent is the list.
        ListView list = (ListView) row(activity.findViewById(R.id.pager_view), "Pictures").getParent();
        // By now the first page's scan has called back, so b.png's page loads after the scanner is
        // done.
        list.performItemClick(row(list, "Pictures"), 0, 0);
        AppDriver.idle();
        // row() returns null until the page lists b.png, so its presence is checked before
        // loaded() reads it.
        AppDriver.waitUntil(() -> row(activity.findViewById(R.id.pager_view), "b.png") != null
                && loaded(row(activity.findViewById(R.id.pager_view), "b.png")));
    }

    static void touch(View view, int action, long downTime, long time, float x) {
        // The event sits at half the view's height with no meta state, at the x given.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void loadingPausesWhileTheGridScrolls() throws Exception {
        // Thirty images named i10 to i39, two digits each, so name order matches number order.
        for (int i = 10; i < 40; i++) {
            Ui.image("i" + i + ".png", Color.RED);
        }
        MainActivity activity = AppDriver.start().get();
        final AdapterViewBase<?> grid = (AdapterViewBase<?>) activity.findViewById(R.id.grid_view);
        // The last cell on screen before any scroll.
        final int shown = grid.getLastVisiblePosition();
        AppDriver.waitUntil(() -> loaded(grid.getChildAt(shown - grid.getFirstVisiblePosition())));

        // A finger drags the grid and stays down: the cells it brings in keep their placeholders.
        long down = SystemClock.uptimeMillis();
        // The finger goes down 10 px from the right edge and is dragged to 10 px from the left
        // over one second, bringing in cells further along.
        touch(grid, MotionEvent.ACTION_DOWN, down, down, grid.getWidth() - 10);
        touch(grid, MotionEvent.ACTION_MOVE, down, down + 500, grid.getWidth() - 50);
        touch(grid, MotionEvent.ACTION_MOVE, down, down + 1000, 10);
        final View brought = grid.getChildAt(grid.getLastVisiblePosition() - grid.getFirstVisiblePosition());
        assertTrue(grid.getLastVisiblePosition() > shown);
        // The pause gives any loading half a second before the check.
        Thread.sleep(500);
        AppDriver.idle();
        assertTrue(!loaded(brought));

        // It lets go without a fling: loading goes on.
        touch(grid, MotionEvent.ACTION_UP, down, down + 3000, 10);
        AppDriver.waitUntil(() -> loaded(brought));
    }
}

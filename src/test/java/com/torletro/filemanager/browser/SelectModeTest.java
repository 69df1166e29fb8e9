/*
 * Drives select mode through FileOpsDriver and checks which bottom bar parts are visible and which
 * buttons are enabled after each step. The tools button, a long press and unchecking the last item
 * move the screen into or out of select mode. Checking one or two items, select all and deselect
 * all each change which buttons stay usable, and the more button swaps the bar's two halves. Both
 * tests start on storage with the same folder and two files.
 */
package com.torletro.filemanager.browser;

import static com.torletro.filemanager.browser.FileOpsDriver.checked;
import static com.torletro.filemanager.browser.FileOpsDriver.longPress;
import static com.torletro.filemanager.browser.FileOpsDriver.press;
import static com.torletro.filemanager.browser.FileOpsDriver.shown;
import static com.torletro.filemanager.browser.FileOpsDriver.storage;
import static com.torletro.filemanager.browser.FileOpsDriver.tap;
import static com.torletro.filemanager.browser.FileOpsDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Select mode on the main screen: entering it, checking items, select all, the two bar halves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SelectModeTest {
    /**
     * A folder and two files give select all three items to check and let rename be seen with one
     * and with two checked.
     */
    @Before
    public void files() throws Exception {
        new File(storage(), "Docs").mkdirs();
        write(new File(storage(), "a.txt"), "a");
        write(new File(storage(), "b.txt"), "b");
    }

    @Test
    public void toolsButtonChecksItemsSelectsAllAndSwitchesBarHalves() {
        MainActivity activity = FileOpsDriver.start();
        assertFalse(shown(activity, R.id.view_bottombar));

        press(activity, R.id.btn_tools);
        assertTrue(shown(activity, R.id.view_bottombar));
        assertTrue(shown(activity, R.id.bottombar_left));
        assertFalse(shown(activity, R.id.bottombar_right));

        tap(activity, "a.txt");
        assertTrue(checked(activity, "a.txt"));
        // With one item checked rename is enabled; with two it is not, while copy stays on.
        assertTrue(activity.findViewById(R.id.btn_rename).isEnabled());
        tap(activity, "b.txt");
        assertFalse(activity.findViewById(R.id.btn_rename).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_copy).isEnabled());

        press(activity, R.id.btn_more);
        assertFalse(shown(activity, R.id.bottombar_left));
        assertTrue(shown(activity, R.id.bottombar_right));

        press(activity, R.id.btn_select_all);
        // Select all checks the folder as well, then disables itself.
        assertTrue(checked(activity, "Docs") && checked(activity, "a.txt") && checked(activity, "b.txt"));
        assertFalse(activity.findViewById(R.id.btn_select_all).isEnabled());

        press(activity, R.id.btn_deselect_all);
        assertEquals(0, FileOpsDriver.grid(activity).getCheckedItemCount());
        assertFalse(activity.findViewById(R.id.btn_deselect_all).isEnabled());
        // With nothing checked, add folder is available.
        assertTrue(activity.findViewById(R.id.btn_addfolder).isEnabled());

        // A second press of tools leaves select mode.
        press(activity, R.id.btn_tools);
        assertFalse(shown(activity, R.id.view_bottombar));
    }

    @Test
    public void longPressEntersSelectModeAndUncheckingTheLastItemLeavesIt() {
        MainActivity activity = FileOpsDriver.start();

        // A long press both enters select mode and checks the pressed item.
        longPress(activity, "b.txt");
        assertTrue(shown(activity, R.id.view_bottombar));
        assertTrue(checked(activity, "b.txt"));

        // Unchecking the only checked item leaves select mode by itself.
        tap(activity, "b.txt");
        assertFalse(checked(activity, "b.txt"));
        assertFalse(shown(activity, R.id.view_bottombar));
    }
}

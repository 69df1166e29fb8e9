/*
 * Checks printing from select mode. Checked images go to the print system through PrintHelper, one
 * job per file. A checked PDF goes as a document whose adapter copies the file's bytes unchanged.
 * The PrintSystem shadow replaces PrintManager.print and keeps each job's name and adapter in
 * static lists, which printChecked clears before every print. The PDF test then drives the
 * adapter's layout and write callbacks by hand, as the print system would, including a write made
 * after the file has been deleted.
 */
package com.torletro.filemanager.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.app.AppDriver;
import com.torletro.filemanager.app.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = PrintTest.PrintSystem.class)
public class PrintTest {
    /** The print system's part: it takes the jobs. */
    @Implements(PrintManager.class)
    public static class PrintSystem {
        /**
         * Static, so the lists are shared across calls and tests; printChecked clears both.
         */
        static final List<String> names = new ArrayList<String>();
        static final List<PrintDocumentAdapter> adapters = new ArrayList<PrintDocumentAdapter>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            names.add(name);
            adapters.add(adapter);
            // No PrintJob is returned; the tests read only the recorded lists.
            return null;
        }
    }

    static void printChecked(MainActivity activity, String... names) {
        PrintSystem.names.clear();
        PrintSystem.adapters.clear();
        // Tools enters select mode, so the taps check items instead of opening them.
        Ui.click(activity, R.id.btn_tools);
        for (String name : names) {
            Ui.tap(activity, name);
        }
        Ui.click(activity, R.id.btn_print);
    }

    @Test
    public void printsCheckedImagesThroughPrintHelper() throws Exception {
        Ui.image("a.png", Color.RED);
        Ui.image("b.jpg", Color.BLUE);
        MainActivity activity = AppDriver.start().get();
        printChecked(activity, "a.png", "b.jpg");

        // There is one job per checked image, named after the file, in the order the images were
        // checked.
        assertEquals(List.of("File Manager Image: a.png", "File Manager Image: b.jpg"), PrintSystem.names);
        // The adapter's class is matched by name prefix, which also covers PrintHelper's inner
        // classes.
        assertTrue(PrintSystem.adapters.get(0).getClass().getName().startsWith("android.support.v4.print.PrintHelper"));
    }

    @Test
    public void printsCheckedPdfAsTheDocumentItIs() throws Exception {
        File pdf = Ui.file("report.pdf", "%PDF-1.4 report");
        MainActivity activity = AppDriver.start().get();
        printChecked(activity, "report.pdf");
        assertEquals(List.of("File Manager Document: report.pdf"), PrintSystem.names);

        PrintDocumentAdapter adapter = PrintSystem.adapters.get(0);
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // The callback must run before onLayout returns, since info[0] is read right after.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo result, boolean changed) {
                        info[0] = result;
                    }
                }, null);
        // The document info is named after the file.
        assertEquals("report.pdf", info[0].getName());
        File out = new File(activity.getCacheDir(), "job.pdf");
        final PageRange[][] written = new PageRange[1][];
        // The adapter closes the stream it writes, and with it the descriptor.
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        // The adapter reports the pages it wrote; a PDF is written whole.
        adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        assertArrayEquals(new PageRange[] {PageRange.ALL_PAGES}, written[0]);
        // The output matches the source byte for byte, so the PDF is passed through, not
        // re-rendered.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(out.toPath()));

        // The file is gone by the next write: the print system hears of the failure.
        pdf.delete();
        final String[] failed = new String[1];
        // The reopened descriptor has no MODE_CREATE; job.pdf already exists from the first write.
        adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = String.valueOf(error);
                    }
                });
        // String.valueOf turns a callback that never came into "null", so the assert fails instead
        // of throwing.
        assertTrue(String.valueOf(failed[0]).contains("report.pdf"));
    }
}

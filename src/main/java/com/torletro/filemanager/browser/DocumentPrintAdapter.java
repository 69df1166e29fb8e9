/*
 * Gives the Android print framework a single file as a one-page document. Layout reports fixed
 * metadata built from the name, and write copies the file's raw bytes into the descriptor the
 * framework supplies. The framework calls onLayout before onWrite, and the path and name are fixed
 * at construction.
 */
package com.torletro.filemanager.browser;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DocumentPrintAdapter extends PrintDocumentAdapter {

    DocumentPrintAdapter(FileBrowser parent, String documentName, String filePath) {
        owner = parent;
        this.documentName = documentName;
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // A cancelled layout must be reported through onLayoutCancelled instead of returning
        // document info.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(documentName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(1)
                    .build();
            // Passing true tells the framework the layout changed, so it goes on to request a
            // write.
            callback.onLayoutFinished(info, true);
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor outputHandle,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        InputStream input = null;
        OutputStream output = null;

        try {

            input = new FileInputStream(new File(filePath));
            output = new FileOutputStream(outputHandle.getFileDescriptor());

            // The file is copied in 1024-byte chunks, and the loop ends when read returns -1 at
            // end of file.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // ALL_PAGES is reported because the whole file was written, whatever ranges were
            // requested.
            callback.onWriteFinished(new PageRange[]{ PageRange.ALL_PAGES });
        } catch (FileNotFoundException ee){
            // Both a missing file and any other exception report the exception's message, which
            // may be null.
            callback.onWriteFailed(ee.getMessage());
        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Both streams close here on every path; onWriteFinished is reached only after a
            // complete copy, and onWriteFailed otherwise.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                // A failed close is only printed, because the callback has already been called by
                // this point.
                e.printStackTrace();
            }
        }
    }

    final FileBrowser owner;
    final String documentName;
    final String filePath;
}

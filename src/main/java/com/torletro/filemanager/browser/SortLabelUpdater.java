/*
 * Runs on the UI thread when SortPopupController posts it. It writes the label for the given sort
 * field into textview_sort_option at text size 12 in scaled pixels. A field with no label gets
 * empty text.
 */
package com.torletro.filemanager.browser;

import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.SortField;

class SortLabelUpdater implements Runnable {
    final SortPopupController controller;
    final SortField sortType;

    SortLabelUpdater(SortPopupController aController, SortField aSortType) {
        controller = aController;
        sortType = aSortType;
    }

    @Override
    public void run() {
        String sortLabel = controller.getSortLabel(sortType);
        ((TextView) controller.activity.findViewById(R.id.textview_sort_option)).
                setText(sortLabel);
        ((TextView) controller.activity.findViewById(R.id.textview_sort_option)).
                setTextSize(12);
    }
}

/*
 * Handles taps in the sort popup. Each of the three buttons maps to a SortField and calls the
 * controller's applySortType. After any tap, including one on another view, the controller's id
 * list is cleared and nulled and the popup is dismissed.
 */
package com.torletro.filemanager.browser;

import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.SortField;

class SortClickListener implements View.OnClickListener {

    final SortPopupController controller;

    SortClickListener(SortPopupController aController) {
        controller = aController;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sort_name: {
                controller.applySortType(SortField.NAME);
                break;
            }
            case R.id.btn_sort_size: {
                controller.applySortType(SortField.SIZE);
                break;
            }
            case R.id.btn_sort_last_modified_date: {
                controller.applySortType(SortField.LAST_MODIFIED_DATE);
                break;
            }
        }
        if (controller.sortViewIds != null) {
            controller.sortViewIds.clear();
            controller.sortViewIds = null;
        }
        FileUtils.dismissPopup();
    }
}

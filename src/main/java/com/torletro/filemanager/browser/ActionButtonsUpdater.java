/*
 * Enables or disables the owning browser's bottom-bar action buttons according to how many list
 * items are checked. It is a Runnable, so it can be queued to run later. On a local device it sets
 * the whole file-action set, while on any other device only the download button is toggled.
 */
package com.torletro.filemanager.browser;

import com.torletro.filemanager.HPF130219_01.R;

class ActionButtonsUpdater implements Runnable{
    ActionButtonsUpdater(FileBrowser parent){
        owner = parent;
    }

    public void run(){
        int checkedCount = owner.listController.getCheckedItemCount();

        boolean enablePrint = false;

        if (owner.isLocalDevice())
        {
            // Print needs a print manager and at least one checked item, and the checked count
            // must equal the size of the image list or of the PDF list from selectionHelper. For
            // example, 3 checked with 3 images and 0 PDFs enables it, while 2 images and 1 PDF
            // match neither size.
            enablePrint = (owner.printManager != null &&
                    (checkedCount == owner.selectionHelper.getImageFiles().size() || checkedCount == owner.selectionHelper.getPdfFiles().size()) &&
                    checkedCount > 0);

            owner.activeBottombar.findViewById(R.id.btn_print).setEnabled(enablePrint);

            owner.activeBottombar.findViewById(R.id.btn_rename).setEnabled(checkedCount == 1);
            owner.activeBottombar.findViewById(R.id.btn_copy).setEnabled(checkedCount > 0);
            owner.activeBottombar.findViewById(R.id.btn_cut).setEnabled(checkedCount > 0);
            owner.activeBottombar.findViewById(R.id.btn_info).setEnabled(checkedCount > 0);
            owner.activeBottombar.findViewById(R.id.btn_delete).setEnabled(checkedCount > 0);
            owner.activeBottombar.findViewById(R.id.btn_share).setEnabled(checkedCount > 0);
            owner.activeBottombar.findViewById(R.id.btn_addfolder).setEnabled(checkedCount == 0 && !owner.isSearchMode);
            // Select all stays on until the checked count reaches the browser's item count, so 4
            // of 5 checked leaves it enabled and 5 of 5 turns it off.
            owner.activeBottombar.findViewById(R.id.btn_select_all).setEnabled(checkedCount < owner.listController.getFileBrowser().getCount());
            owner.activeBottombar.findViewById(R.id.btn_deselect_all).setEnabled(checkedCount > 0);
        }
        else
        {
            owner.activeBottombar.findViewById(R.id.btn_download).setEnabled(checkedCount > 0);
        }
    }

    final FileBrowser owner;
}

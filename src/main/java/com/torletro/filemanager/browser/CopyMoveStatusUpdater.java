/*
 * Sets the status text from the pending-copy or pending-move flag and the number of selected
 * items. Copy wins when both flags are set, and with neither set the text is cleared to empty.
 */
package com.torletro.filemanager.browser;

import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;

class CopyMoveStatusUpdater implements Runnable{
    CopyMoveStatusUpdater(FileBrowser parent){
        owner = parent;
    }

    public void run() {
        String text = "";

        if (owner.hasPendingCopy)
            text = owner.activity.getResources().getString(R.string.Copping_items, owner.selectedItems.size());
        else if (owner.hasPendingMove)
            text = owner.activity.getResources().getString(R.string.Moving_items, owner.selectedItems.size());

        ((TextView) owner.activity.findViewById(R.id.text_copping_items)).setText(text);
    }

    final FileBrowser owner;
}

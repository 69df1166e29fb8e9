/*
 * Click handler for the settings popup items. About shows the drive panel, unmount opens the
 * system memory card settings, and every click then clears the popup ids and closes the popup.
 */
package com.torletro.filemanager.browser;

import android.content.Intent;
import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;

class SettingPopupClickListener implements View.OnClickListener{
    SettingPopupClickListener(FileBrowser parent){
        owner = parent;
    }

    public void onClick(View view){
        switch (view.getId()) {
            case R.id.btn_about:
                // Stores the About button id in disabledMenuId before showing the drive panel.
                owner.disabledMenuId = view.getId();

                // disabledMenuId is reset to -1 when DrivePanelVisibility later hides the panel
                // again.
                owner.setDrivePanelVisible(true);
                break;

            case R.id.btn_unmount:
                Intent intent = new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the settings screen from this task
                // when the task is reset.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                owner.activity.startActivity(intent);
                break;
        }

        // On every click, handled or not, the popup menu ids are cleared and the popup is
        // dismissed.
        if (owner.popupMenuIds != null) {
            owner.popupMenuIds.clear();
            owner.popupMenuIds = null;
        }

        FileUtils.dismissPopup();
    }
    final FileBrowser owner;
}

/*
 * Swaps the browser's main area between the file list and a drive info panel, and runs as a
 * Runnable so callers can post it. Showing first picks and fills a panel with local space figures
 * or the cloud account and stores it in the owner's driveInfoView. It then hides the list, the
 * active or paste bottom bar, refresh and the toolbar buttons. Hiding relies on that stored panel,
 * clears disabledMenuId and brings the same controls back, with search and views shown only when
 * their own state allows.
 */
package com.torletro.filemanager.browser;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.app.MainActivity;
import com.torletro.filemanager.browse.BoxBrowser;
import com.torletro.filemanager.browse.GoogleDriveBrowser;
import com.torletro.filemanager.browse.StorageType;

/**
 * With visible true, shows the drive info panel in place of the file list and hides the toolbar
 * buttons. With false, it reverses this.
 */
class DrivePanelVisibility implements Runnable {
   final FileBrowser owner;
   /**
    * Fixed per instance, so each direction is a separate object posted on its own.
    */
   final boolean visible;


   DrivePanelVisibility(FileBrowser owner, boolean visible) {
      this.owner = owner;
      this.visible = visible;
   }

   public void run() {
      if(this.visible) {
         // Read once per run and used for every label and unit string below.
         Resources resources = this.owner.activity.getResources();
         // Fetched for both panels. The local panel sets the download path text and then hides
         // that line.
         String downloadDir = FileUtils.getDownloadDirectory();
         if(this.owner.isLocalDevice()) {
            // Total size in GB for the current device's path; the progress bar below divides by
            // it.
            double totalGb = FileUtils.getTotalSpaceGb(this.owner.currentDevice.getPath());
            String totalText;
            // Below 1 GB the size is shown in MB: 0.5 GB gives "512.00". Otherwise GB is used: 1.5
            // GB gives "1.50".
            if(totalGb < 1.0D) {
               // The format groups thousands and keeps two decimals, so 1234.5 GB gives "1,234.50"
               // where the locale groups with commas.
               totalText = resources.getString(R.string.MB, new Object[]{String.format("%1$,.2f", new Object[]{Double.valueOf(1024.0D * totalGb)})});
            } else {
               totalText = resources.getString(R.string.GB, new Object[]{String.format("%1$,.2f", new Object[]{Double.valueOf(totalGb)})});
            }

            // Same unit rule as the total: 0.25 GB free gives "256.00" in the MB string.
            double availableGb = FileUtils.getAvailableStorageGb(this.owner.currentDevice.getPath());
            String availableText;
            if(availableGb < 1.0D) {
               availableText = resources.getString(R.string.MB, new Object[]{String.format("%1$,.2f", new Object[]{Double.valueOf(1024.0D * availableGb)})});
            } else {
               availableText = resources.getString(R.string.GB, new Object[]{String.format("%1$,.2f", new Object[]{Double.valueOf(availableGb)})});
            }

            // The local panel is stored in driveInfoView so the hide branch knows which panel to
            // hide.
            this.owner.driveInfoView = this.owner.localDriveInfo;
            ((TextView)this.owner.driveInfoView.findViewById(R.id.text_totalspace)).setText(resources.getString(R.string.Total_space_) + totalText);
            ((TextView)this.owner.driveInfoView.findViewById(R.id.text_availablespace)).setText(resources.getString(R.string.Available_) + availableText);
            ((TextView)this.owner.driveInfoView.findViewById(R.id.text_downloadpath)).setText(resources.getString(2131099699) + downloadDir);
            ((TextView)this.owner.driveInfoView.findViewById(R.id.text_filemanagerversionnum)).setText(FileUtils.getAppVersionName(this.owner.activity));
            ((TextView)this.owner.driveInfoView.findViewById(R.id.text_downloadpath)).setVisibility(View.GONE);
            // With 16 GB total, 4 GB available and a max of 100, progress is 75. A zero total with
            // zero available gives NaN, which casts to 0.
            ProgressBar progressBar = (ProgressBar)this.owner.driveInfoView.findViewById(R.id.availablespace_progress_bar);
            // Used share of the total space, scaled to the bar's maximum
            progressBar.setProgress((int)((totalGb - availableGb) / totalGb * progressBar.getMax()));
         } else if(this.owner.currentDevice.getType() == StorageType.GOOGLE || this.owner.currentDevice.getType() == StorageType.BOX) {
            // Google and Box both use the googleDriveInfo panel. A browser of neither class leaves
            // the account empty.
            String account = "";
            // The list controller's current browser decides where the account comes from, and each
            // class names its getter differently.
            if(this.owner.listController.getFileBrowser() instanceof GoogleDriveBrowser) {
               account = ((GoogleDriveBrowser)this.owner.listController.getFileBrowser()).getAccountName();
            } else if(this.owner.listController.getFileBrowser() instanceof BoxBrowser) {
               account = ((BoxBrowser)this.owner.listController.getFileBrowser()).getAccount();
            }

            // Stored in driveInfoView before its labels are filled, like the local panel.
            this.owner.driveInfoView = this.owner.googleDriveInfo;
            ((TextView)this.owner.driveInfoView.findViewById(R.id.text_account)).setText(resources.getString(2131099698) + account);
            ((TextView)this.owner.driveInfoView.findViewById(R.id.text_downloadpath)).setText(resources.getString(2131099699) + downloadDir);
         }

         // For device types outside both branches, driveInfoView keeps whichever panel it last
         // held.
         this.owner.driveInfoView.setVisibility(View.VISIBLE);
         // The list stays in the layout as INVISIBLE, keeping its size for when it is shown again.
         this.owner.listController.setVisibility(View.INVISIBLE);
         // In select mode only the active bottom bar is hidden. Otherwise the paste bar is hidden
         // only with a pending copy or move and a non-empty selection, and it is restored under
         // the same condition.
         if(this.owner.isSelectMode) {
            this.owner.setActiveBottombarVisible(false);
         } else if((this.owner.hasPendingCopy || this.owner.hasPendingMove) && this.owner.selectedItems != null && this.owner.selectedItems.size() > 0) {
            this.owner.setPasteBottombarVisible(false);
         }

         // Refresh is hidden along with the toolbar buttons, and the hide branch shows it again
         // unconditionally.
         this.owner.setRefreshVisible(false);
         // The hidden buttons are GONE, so they take no layout space.
         this.owner.activity.findViewById(R.id.btn_tools).setVisibility(View.GONE);
         ((LinearLayout)this.owner.activity.findViewById(R.id.btn_sort)).setVisibility(View.GONE);
         this.owner.activity.findViewById(R.id.btn_search).setVisibility(View.GONE);
         this.owner.activity.findViewById(R.id.btn_views).setVisibility(View.GONE);
      } else {
         // driveInfoView must already hold a panel from an earlier show.
         this.owner.disabledMenuId = -1;
         // The panel is INVISIBLE, so it keeps its layout space while the list is shown again.
         this.owner.driveInfoView.setVisibility(View.INVISIBLE);
         // Undoes the show branch in the same order: list, bottom bar, refresh, then the toolbar
         // buttons.
         this.owner.listController.setVisibility(View.VISIBLE);
         if(this.owner.isSelectMode) {
            this.owner.setActiveBottombarVisible(true);
         } else if((this.owner.hasPendingCopy || this.owner.hasPendingMove) && this.owner.selectedItems != null && this.owner.selectedItems.size() > 0) {
            this.owner.setPasteBottombarVisible(true);
         }

         this.owner.setRefreshVisible(true);
         // Tools and sort always come back; search and views depend on the state checked below.
         this.owner.activity.findViewById(R.id.btn_tools).setVisibility(View.VISIBLE);
         ((LinearLayout)this.owner.activity.findViewById(R.id.btn_sort)).setVisibility(View.VISIBLE);
         View searchButton = this.owner.activity.findViewById(R.id.btn_search);
         int searchVisibility;
         // Search reappears only when MainActivity.searchButtonEnabled is set. The views button
         // stays gone in search mode.
         if(MainActivity.searchButtonEnabled) {
            searchVisibility = View.VISIBLE;
         } else {
            searchVisibility = View.GONE;
         }

         searchButton.setVisibility(searchVisibility);
         View viewsButton = this.owner.activity.findViewById(R.id.btn_views);
         int viewsVisibility;
         if(this.owner.isSearchMode) {
            viewsVisibility = View.GONE;
         } else {
            viewsVisibility = View.VISIBLE;
         }

         viewsButton.setVisibility(viewsVisibility);
      }
   }
}

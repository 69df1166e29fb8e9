/*
 * Fills a list row with a file or folder name and an info line read from the file system: size or
 * entry count, last-modified date and permission flags. It then asks the list for the row's
 * thumbnail. Missing files and unlistable folders keep the defaults of no size text and a date of
 * time 0. A null item also keeps the "---" flags.
 */
package com.torletro.filemanager.browser;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;

import java.io.File;
import java.text.DateFormat;
import java.util.Locale;

class FileRowRenderer implements RowViewProvider {
   final BrowserView owner;

   FileRowRenderer(BrowserView owner) {
      this.owner = owner;
   }

   public View createRowView(int position, View convertView, ViewGroup parent, Object item, FileListView listView) {
      View rowView;
      if(convertView == null) {
         // Rows are inflated without a parent, and only when no recycled view is offered.
         rowView = this.owner.inflater.inflate(R.layout.view_list_row, (ViewGroup)null);
      } else {
         rowView = convertView;
      }

      String sizeText = "";
      String permissions = "---";
      String name = "";
      Long modified = Long.valueOf(0L);
      DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
      if(item != null) {
         FileItem fileItem = (FileItem)item;
         name = fileItem.getName();
         String path = fileItem.getPath();
         File file = new File(path);
         if(fileItem.getKind() == FileKind.File) {
            if(file.exists()) {
               // Bytes become megabytes with grouping separators and two decimals; for example,
               // 1,572,864 bytes gives "1.50" inside the MB string.
               Float sizeMb = Float.valueOf((float)file.length() / 1024.0F / 1024.0F);
               sizeText = this.owner.activity.getResources().getString(R.string.MB, new Object[]{String.format("%1$,.2f", sizeMb)});
               modified = Long.valueOf(file.lastModified());
            }
         } else if(fileItem.getKind() == FileKind.Folder && file.exists() && file.list() != null) {
            int fileCount = file.list().length;
            // Only counts above 1 use the plural string, so empty and single-entry folders both
            // use the singular one.
            if(fileCount > 1) {
               sizeText = this.owner.activity.getResources().getString(R.string.files, new Object[]{String.format("%d", new Object[]{Integer.valueOf(fileCount)})});
            } else {
               sizeText = this.owner.activity.getResources().getString(R.string.file, new Object[]{String.format("%d", new Object[]{Integer.valueOf(fileCount)})});
            }

            modified = Long.valueOf(file.lastModified());
         }

         // Computed for any non-null item, whether or not the path exists; a missing path reports
         // no permissions, which gives "---".
         permissions = this.permissionString(file);
      }

      TextView nameView = (TextView)rowView.findViewById(R.id.text_name);
      nameView.setText(name);
      if(sizeText.length() <= 0) {
         sizeText = "";
      }

      // Gives "size / date / flags" when size text exists and "date / flags" otherwise, so a
      // missing file still shows the date of time 0.
      if(sizeText.length() > 0) {
         sizeText = sizeText + " / " + dateFormat.format(modified) + " / " + permissions;
      } else {
         sizeText = dateFormat.format(modified) + " / " + permissions;
      }

      ((TextView)rowView.findViewById(R.id.text_info)).setText(sizeText);
      // Rows always request thumbnails in List mode, using the owner's placeholdersOnly flag.
      listView.loadThumbnail(position, (ImageView)rowView.findViewById(R.id.file_thumbnail), this.owner.placeholdersOnly, ViewMode.List);
      // The row layout must implement Checkable. When choiceMode is NONE, a recycled row can still
      // carry a check from its earlier use, so the check is cleared.
      if(this.owner.choiceMode == AbsListView.CHOICE_MODE_NONE && ((Checkable)rowView).isChecked()) {
         Log.w(BrowserView.TAG, "OnCLListViewListener wrong checked state at position: " + position);
         ((Checkable)rowView).setChecked(false);
      }

      return rowView;
   }

   // Builds an execute/read/write flag string such as "XRW" or "-R-".
   public String permissionString(File file) {
      // Each slot starts as '-' and is overwritten by its check, so a file that is readable and
      // writable but not executable gives "-RW".
      char[] flags = new char[]{'-', '-', '-'};
      if(file.canExecute()) {
         flags[0] = 'X';
      } else {
         flags[0] = '-';
      }

      if(file.canRead()) {
         flags[1] = 'R';
      } else {
         flags[1] = '-';
      }

      if(file.canWrite()) {
         flags[2] = 'W';
      } else {
         flags[2] = '-';
      }

      return new String(flags);
   }
}

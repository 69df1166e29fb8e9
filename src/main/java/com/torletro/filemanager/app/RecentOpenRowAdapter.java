/*
 * Builds each row of the recent-open list view from a FileItem, reading the file on disk to fill
 * in the name, an info line and a thumbnail. A file shows its size in megabytes and a folder shows
 * how many entries it holds. Both add a date and a three-letter permission string. A null item
 * gives an empty name and an info line of the time-0 date and "---".
 */
package com.torletro.filemanager.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;
import com.torletro.filemanager.browser.FileListView;
import com.torletro.filemanager.browser.RowViewProvider;
import com.torletro.filemanager.browser.ViewMode;

import java.io.File;
import java.text.DateFormat;
import java.util.Locale;

class RecentOpenRowAdapter implements RowViewProvider{
	final RecentOpenActivity activity;
	
	RecentOpenRowAdapter(RecentOpenActivity activity)
	{
		this.activity = activity;
	}
	
        @Override
        public View createRowView(int position, View convertView, ViewGroup parent, final Object itemObject, FileListView lister) {
        	// Rows are recycled: a view passed in is reused as it is, and every text below is set
        	// again so no earlier row's values remain.
        	if(convertView == null){
        		convertView = activity.inflater.inflate(R.layout.view_list_row, null);
        	}

             String info = "";
             String name = "";
             String infoSizeDate = "";
             String permissionInfo = "---";

             Long lastModified = 0l;
             Float size = 0f;

             DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
             FileItem item = null;

        	if(itemObject != null){
               item = (FileItem)itemObject;

                 name = item.getName();

                 String path = item.getPath();
                 File f = new File(path);

                 // A file that no longer exists leaves the size empty and lastModified at 0.
                 if(item.getKind() == FileKind.File){
                    if(f.exists())
                    {
                        // Bytes are converted to megabytes and shown with two decimals in the
                        // default locale. For example, 1,572,864 bytes gives 1.5, printed as "1.50
                        // MB".
                        size = ((float)f.length()) / 1024.0f / 1024.0f;
                        infoSizeDate = String.format(Locale.getDefault() ,"%.2f", size) + " MB";
                        lastModified = f.lastModified();
                    }
                 }else if(item.getKind() == FileKind.Folder &&  f.exists()){
                     // list() returns null when the folder cannot be read
                     String[] children = f.list();
                     int file_count = children != null ? children.length : 0;
                     String file_desc = "file";
                     // Only counts above one take the plural, so an empty folder shows "0 file".
                     if (file_count > 1)
                         file_desc += "s";
                     infoSizeDate = String.valueOf(file_count) + " " + file_desc;
                    lastModified = f.lastModified();
                 }

                 permissionInfo = describePermissions(f);
           }

       	TextView textname = (TextView) convertView.findViewById(R.id.text_name);
       	TextView textinfo = (TextView) convertView.findViewById(R.id.text_info);

       	textname.setText(name);    //  name of file displayed in the list

        // An empty size text comes from a missing file, a missing folder or an item of another
        // kind, and it skips the size part. In those cases lastModified stays 0, so the date shown
        // is the one for time 0.
        if (infoSizeDate.length() > 0)
        {
          infoSizeDate += " / ";
          infoSizeDate += dateFormat.format(lastModified);
          infoSizeDate += " / ";
          infoSizeDate += permissionInfo;
          info = infoSizeDate;
        } else
            info = dateFormat.format(lastModified) + " / " + permissionInfo;

       	textinfo.setText(info);

		ImageView thumbView = (ImageView)convertView.findViewById(R.id.file_thumbnail);
		// The thumbnail is loaded through the list view, which gets the row position, the
		// activity's placeholdersOnly flag and the list mode.
		lister.loadThumbnail(position, thumbView, activity.placeholdersOnly, ViewMode.List);

       	return convertView;
       }

    /**
     * Builds three characters in the fixed order execute, read, write, with "-" for each right
     * that is missing. For example, a readable, writable, non-executable file gives "-RW".
     */
    public String describePermissions(File f)
    {
        char p[] = {'-' ,'-' ,'-' };

        if(f.canExecute())
            p[0] = 'X';
        else
            p[0] = '-';

        if(f.canRead())
            p[1] = 'R';
        else
            p[1] = '-';

        if(f.canWrite())
            p[2] = 'W';
        else
            p[2] = '-';

        return new String(p);
    }
 }

/*
 * Updates the views button's icon and label to match the list controller's current view type. Grid
 * selects one icon and label pair, and every other type selects the list pair.
 */
package com.torletro.filemanager.browser;

import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;

class ViewModeButtonUpdater implements Runnable{
    ViewModeButtonUpdater(FileBrowser parent){
        owner = parent;
    }

    public void run(){
        ((ImageView)owner.activity.findViewById(R.id.imageview_views)).setImageResource(owner.listController.getViewType() == ViewMode.Grid ? R.drawable.common_icon_views : R.drawable.common_icon_views_list);
        ((TextView)owner.activity.findViewById(R.id.textview_views)).setText(owner.listController.getViewType() == ViewMode.Grid ? R.string.Grid_View : R.string.List_View);
    }

    final FileBrowser owner;
}

/*
 * Sets the view-mode icon and its label on the recent-open screen to match the activity's
 * browserType. Grid selects the grid icon and the Grid_View text; any other mode selects the list
 * icon and the List_View text. Both views are looked up again each time it runs.
 */
package com.torletro.filemanager.app;

import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browser.ViewMode;

class ViewsIconUpdater implements Runnable
{
    final RecentOpenActivity activity;
    
    ViewsIconUpdater(RecentOpenActivity activity)
    {
        this.activity = activity; 
    }
    
    @Override
    public void run() 
    {
        ((ImageView)activity.findViewById(R.id.imageview_views)).setImageResource((activity.browserType == ViewMode.Grid ? R.drawable.common_icon_views : R.drawable.common_icon_views_list));
        ((TextView)activity.findViewById(R.id.textview_views)).setText((activity.browserType == ViewMode.Grid ? R.string.Grid_View : R.string.List_View));
    }
}

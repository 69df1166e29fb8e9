/*
 * Shows recently opened files from a RecentFileBrowser in a horizontal grid or in a list, with
 * only one visible at a time. Both views share dataSource. A click on either reaches an
 * onItemClick overload, which checks that the local file still exists, opens it and reloads the
 * data sorted by RECENT_OPEN in DECREASE order. A missing file brings up an error dialog whose OK
 * listener receives the path. The view mode is chosen from a small popup and kept across
 * recreation as an enum name.
 */
package com.torletro.filemanager.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torletro.android.widget.AdapterViewBase;
import com.torletro.android.widget.HorizontalGridView;
import com.torletro.android.widget.OnItemClickListener;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;
import com.torletro.filemanager.browse.LocalFileItem;
import com.torletro.filemanager.browse.RecentFileBrowser;
import com.torletro.filemanager.browse.SortField;
import com.torletro.filemanager.browse.SortOrder;
import com.torletro.filemanager.browser.FileBrowser;
import com.torletro.filemanager.browser.FileGridAdapter;
import com.torletro.filemanager.browser.FileListView;
import com.torletro.filemanager.browser.RowViewProvider;
import com.torletro.filemanager.browser.ViewMode;
import com.torletro.filemanager.Util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class RecentOpenActivity extends Activity implements AdapterView.OnItemClickListener, OnItemClickListener {
	static final String TAG = RecentOpenActivity.class.getSimpleName();
	
	LayoutInflater inflater = null;
	private ViewGroup rootView = null;
	private ViewGroup listContainer;
	private HorizontalGridView gridView;
	RecentFileBrowser dataSource;
	FileGridAdapter gridAdapter;
	FileListView listBrowser = null;
	/**
	 * Starts as Grid, so the list container is added hidden when it is built.
	 */
	ViewMode browserType = ViewMode.Grid;
	boolean placeholdersOnly = false;
	RowViewProvider rowProvider = new RecentOpenRowAdapter(this);
    ArrayList<Integer> popupItemIds;
    
    /**
     * Only swaps the visibility of the two views; both stay attached and use the same data.
     */
    void setBrowserType(ViewMode v) {
    	browserType = v;
    	if (browserType == ViewMode.Grid) {
    		listContainer.setVisibility(View.GONE);
	   		gridView.setVisibility(View.VISIBLE);
    	} else {
    		listContainer.setVisibility(View.VISIBLE);
	   		gridView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Static forwarder that lets other classes change the view mode on this activity.
     */
    static void access$100(RecentOpenActivity activity, ViewMode v) {
    	activity.setBrowserType(v);
    }
    
    /**
     * Checks that the path exists on disk. If it doesn't, an error dialog names the app and file,
     * and touching outside does not dismiss it. It then returns false, so the caller neither opens
     * nor reloads.
     */
    private boolean canOpenFile(final FileItem file){
    	String path = file.getPath();
    	File f = new File(path);
    	if (!f.exists()) {
    		Log.w(TAG, "File exist error: Cannot find '" + path + "'");
    		String msg = getResources().getString(R.string.Cannot_find_file, getString(R.string.app_name), file.getName());
    		// Show dialog to user
    		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
            confirm.setTitle(R.string.Error);
            confirm.setMessage(msg);
            confirm.setPositiveButton(R.string.OK, new RecentOpenRemoveListener(this, path));
            AlertDialog dialog = confirm.show();
    		dialog.setCanceledOnTouchOutside(false); 
    		return false;
    	}
    	return true;
    }
    
    /**
     * Needs inflater, rootView and dataSource, so onCreate calls it only after setting them. The
     * container is tagged with its FileListView and added hidden, to match the Grid default.
     */
    private void setupListBrowser()
	{
		listContainer = (ViewGroup) inflater.inflate(R.layout.view_list, null, false);
		listBrowser = new FileListView(this, listContainer, dataSource, R.id.list_view);
		listContainer.setTag(listBrowser);
		listBrowser.setRowListener(rowProvider);
		listBrowser.getListView().setOnItemClickListener(this);
		listBrowser.getListView().setOnLongClickListener(new RecentOpenLongClickListener(this));
		rootView.addView(listContainer);
		listContainer.setVisibility(View.GONE);
	}
    
    /**
     * Posts the icon update to the UI thread, so it may be called from any thread.
     */
    public void refreshList() 
   	{
   		runOnUiThread(new ViewsIconUpdater(this));
   	}
    
 	@Override
 	public void onItemClick(AdapterViewBase<?> parent, View view, int position, long id) {	

 		FileItem item = (FileItem)parent.getItemAtPosition(position);
 		if (item.getKind() == FileKind.File && item instanceof LocalFileItem) {
 			if(canOpenFile(item)) {
 				FileBrowser.startActivityToViewFile(this, (LocalFileItem)item);
 				dataSource.load("path", true, false, SortField.RECENT_OPEN, SortOrder.DECREASE);
 			}
 		}
 	}
 	
    public void onButtonClick(View v) {
     	switch(v.getId()) {
     		case R.id.btn_views: 
     			showViewsPopup(v);
    			break;
    			
    		case R.id.btn_back:
    			// Clears the data source before finishing.
    			dataSource.clear();
    			finish();
    			break;
     	}
     }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   	super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recent_open);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RecentOpenChangeListener changedListener = new RecentOpenChangeListener(this);
		
		// Construct target object
		rootView = (ViewGroup) findViewById(R.id.browser_view_root);
		
		/*Prepare files list*/
		dataSource = new RecentFileBrowser(this);
		dataSource.setListener(changedListener);
		
		/*Grid*/
		gridAdapter = new FileGridAdapter(this, dataSource);
		gridAdapter.setPlaceholdersOnly(placeholdersOnly);
		
		gridView = (HorizontalGridView) findViewById(R.id.grid_view_recent_open);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		setupListBrowser();
		// Loads with a path string, two flags, and sorting by RECENT_OPEN in DECREASE order; both
		// item click handlers repeat this exact call.
		dataSource.load("path", true, false, SortField.RECENT_OPEN, SortOrder.DECREASE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileItem item = (FileItem)parent.getItemAtPosition(position);
 		
 		if (item.getKind() == FileKind.File && item instanceof LocalFileItem) {
 			if(canOpenFile(item)) {
 				FileBrowser.startActivityToViewFile(this, (LocalFileItem)item);
 				dataSource.load("path", true, false, SortField.RECENT_OPEN, SortOrder.DECREASE);
 			}
 		}
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		FileUtils.dismissPopup();
	}
 	 	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.w(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		// The saved string is the name written by onSaveInstanceState, and valueOf turns it back
		// into the enum constant.
		browserType = ViewMode.valueOf(savedInstanceState.getString("mBrowserType"));
		setBrowserType(browserType);
		refreshList();
	}
	
    @Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.w(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putString("mBrowserType", String.valueOf(browserType));
	}
    
    public void showViewsPopup(View anchor){
    	Log.d(TAG, "showSortPopup");

		// Setup grid type popup
		popupItemIds = new ArrayList<Integer>();
		
		popupItemIds.add(R.id.btn_browsertype_grid);
		popupItemIds.add(R.id.btn_browsertype_list);	
		View v = inflater.inflate(R.layout.view_popup_browsertype, null, false);
		// The popup layout also has a recent-sort button, which is hidden here.
		v.findViewById(R.id.btn_sort_recent_open).setVisibility(View.GONE);
		
		for (int i = 0; i < popupItemIds.size(); i++) {
			int viewId = popupItemIds.get(i);
			v.findViewById(viewId).setEnabled(true);
			v.findViewById(viewId).setOnClickListener(new BrowserTypeClickListener(this));
		}
		// The current mode's button is disabled so that only the other mode can be picked.
		if (browserType == ViewMode.Grid)
			v.findViewById(R.id.btn_browsertype_grid).setEnabled(false);
		else
			v.findViewById(R.id.btn_browsertype_list).setEnabled(false);
		// Height grows with the item count: two items of popup_window_height each. The popup is
		// shown below the anchor with zero offsets.
		int popupHeight = popupItemIds.size() * (int) getResources().getDimension(R.dimen.popup_window_height);
		FileUtils.showPopupBelow(this, v, 
				(int)getResources().getDimension(R.dimen.popup_window_width), popupHeight, 
				anchor, 0, 0, false);
    }
}

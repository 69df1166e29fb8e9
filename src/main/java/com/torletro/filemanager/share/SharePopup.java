/*
 * Builds and shows a popup listing activities that can receive the selected files, then sends the
 * files to the one picked. show derives a MIME type from the first of the semicolon-separated
 * paths, stores the paths and uris, calls queryShareTargets to fill the parallel labels and
 * targets lists, and shows the popup below an anchor view. A row tap reaches sendTo through
 * ShareItemClickListener, which reads the targets, mimeType and urls fields set here, so show must
 * run before any tap.
 */
package com.torletro.filemanager.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileManagerApplication;
import com.torletro.filemanager.Util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SharePopup{
	private static String TAG = SharePopup.class.getSimpleName();
	private Activity activity;
    private PackageManager packageManager;
    ArrayList<ShareTarget> targets;
	String mimeType = "*/*";
    /**
     * Popup height is this count times the popup_window_height dimension.
     */
    private static int maxVisibleRows = 4;
    private View popupView;
    /**
     * Row captions backing the adapter; index i pairs with targets index i, except for the single
     * placeholder row added when nothing matches.
     */
    private ArrayList<String> labels = null;
    private ArrayAdapter<String> adapter = null;
    /**
     * Number of activities found by the last query; zero means the list holds only the placeholder
     * row.
     */
    private int matchCount = 0;
	String urls;
	/**
	 * Caller-supplied uris; sendTo uses their count to choose single or multiple send.
	 */
	private ArrayList<Uri> uris;
    private AdapterView.OnItemClickListener itemClickListener = new ShareItemClickListener(this);
    
    public SharePopup(Activity activity){
    	this.activity = activity; 
    	packageManager = this.activity.getPackageManager();
    	targets = new ArrayList<ShareTarget>();
		labels = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this.activity, R.layout.item_bottomdevice, labels);
    }
    
   public void show(View anchor, String urls, ArrayList<Uri> uris, int mediaCount){
		Log.d(TAG, "showShareToPopup: mediaCount:" + mediaCount + " urls:" + urls);
		String[] paths = urls.split(";");
		// Only the first path decides the type for the whole selection, so "a.jpg;b.mp4" is shared
		// with the type found for a.jpg.
		mimeType = ((FileManagerApplication)activity.getApplication()).getMimeType(activity, paths[0]);
		Log.d(TAG, "showShareToPopup: mMimeType:" + mimeType);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.view_popup_bottomdevice, null, false);
		
		this.urls = urls;
		this.uris = uris;
		
		queryShareTargets(mimeType, mediaCount);

		ListView listView = (ListView) popupView.findViewById(R.id.itemlist);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // With no matches the only row is the placeholder, which has no target, so no click
        // listener is installed.
        listView.setOnItemClickListener(matchCount > 0 ? itemClickListener : null);
        listView.setDividerHeight(0);

		// For example, if the dimension resolves to 48 pixels, the popup is 4 × 48 = 192 pixels
		// tall.
		int height = maxVisibleRows * (int) activity.getResources().getDimension(R.dimen.popup_window_height);
		int width = (int) activity.getResources().getDimension(R.dimen.popup_window_width);
		FileUtils.showPopupBelow(activity, popupView, width, height, anchor, 0, 0, false);
    }
    
    public void queryShareTargets(String mimetype, int mediaCount) {
        Log.d(TAG, "queryIntentActivities mimetype:"+mimetype+", mediaCount:"+mediaCount);
        // Resetting all lists and the count keeps repeated show calls from piling up rows from an
        // earlier query.
        matchCount = 0;
        if (labels != null) labels.clear();
        if (adapter != null) targets.clear();
        if (adapter != null) adapter.clear();
        
        // Assemble the query intent
        Intent shareIntent = new Intent();
        shareIntent.setType(mimetype);
        // More than one file queries ACTION_SEND_MULTIPLE, so only activities that accept several
        // streams are listed.
        if (mediaCount > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
        }
        // MATCH_DEFAULT_ONLY keeps only activities declaring the default category, the ones an
        // implicit startActivity could launch.
        List<ResolveInfo> matchList = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // sort the list by its display name
        Collections.sort(matchList, new ResolveInfo.DisplayNameComparator(packageManager));
        // Populate variables with useful info
        for (Iterator<ResolveInfo> it = matchList.iterator(); it.hasNext();) {
            matchCount++;
            ResolveInfo info = it.next();
            ActivityInfo ai = info.activityInfo;
            String label = info.loadLabel(packageManager).toString();
            Log.d(TAG, "queryIntentActivities label:"+label);
            labels.add(label);
            targets.add(new ShareTarget(this, ai.packageName, ai.name));
        }
        // The placeholder caption gets no ShareTarget, so labels and targets differ in length only
        // in this case.
        if(matchCount == 0) labels.add(activity.getString(R.string.None));
        // labels was changed directly rather than through the adapter, so the adapter must be told
        // to redraw.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
    
    public void sendTo(String packageName, String className, String mimetype, String urls) {
    	// Each path is turned into a file Uri, in the same order as the urls string.
    	String[] paths = urls.split(";");
        ArrayList<Uri> fileUris = new ArrayList<Uri>(paths.length );
        for(int i=0; i < paths.length; i++) {  
        	fileUris.add(Uri.fromFile(new File(paths[i])));  
        } 
    	
        Intent shareIntent = new Intent();
        // Naming the exact activity sends straight to the chosen app without a system chooser.
        shareIntent.setClassName(packageName, className);
        shareIntent.setType(mimetype);
	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The action follows the count of the stored uris, not the path count: three uris give
        // ACTION_SEND_MULTIPLE with a list extra, one gives ACTION_SEND with a single Uri.
        if (uris.size() > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			// For this one package the stored uris are sent as they are, instead of the file Uris
			// built from the paths.
			if (packageName.equals("com.google.android.talk")) { 
				shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
			} else {
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
			}
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
            if (packageName.equals("com.google.android.talk")) { 
            	shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
           } else {
        	   shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
           }
        }
        Log.i(TAG, "startSendToIntent: packageName:" + packageName
                + " className:" + className + " mimetype:" + mimetype + " urls:"
                + urls);
        activity.startActivity(shareIntent);
    }
}

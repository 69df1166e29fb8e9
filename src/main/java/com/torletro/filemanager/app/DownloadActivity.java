/*
 * Lists the download service's tasks, one row each with a name, status text, progress bar and
 * status icon. onCreate registers for status and progress broadcasts, binds to DownloadService and
 * starts it. refreshTaskList fills taskList from the service's tasks; updateTaskStatus and
 * updateTaskProgress then change single rows and depend on the downloadTasks snapshot it sets.
 * Rows are matched by position: row i of taskList belongs to the task at index i of downloadTasks.
 * On destroy the service is stopped if no task is active, and the receiver and binding are then
 * released.
 */
package com.torletro.filemanager.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.box.androidlib.l;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.downloader.DownloadService;
import com.torletro.filemanager.downloader.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends Activity {
	ListView listView;
	private SimpleAdapter taskAdapter;
	private TextView pathText;
	private ImageButton backButton;
	
	private DownloadListReceiver statusReceiver = new DownloadListReceiver(this);
	/**
	 * Backing list of the adapter. Each map has the keys file_name, progress, status and button,
	 * which are the adapter's from keys in onCreate.
	 */
	private List<Map<String, Object>> taskList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter.ViewBinder viewBinder = new DownloadViewBinder(this);
	private ServiceConnection serviceConnection = new DownloadServiceConnection(this);
	DownloadService downloadService;
	View.OnClickListener taskClickListener = new DownloadItemClickListener(this);
	/**
	 * Snapshot from the service's getTasks, keyed by task id; its index order is the row order of
	 * taskList.
	 */
	SparseArray<DownloadTask> downloadTasks;
	
	/**
	 * Statuses -100 and -101 share the warning icon and 102 gets the check icon. Every other
	 * status, such as 100 or 101, keeps the unchecked icon.
	 */
	private int getStatusIcon(int status){
		int id = R.drawable.state_ico_uncheck;
		switch(status){
		case -101:
			id = R.drawable.ico_warn_n;
			break;
		
		case -100:
			id = R.drawable.ico_warn_n;
			break;
		
		case 102:
			id = R.drawable.ico_check_n;
			break;
		}
		return id;
	}
	
	/**
	 * Needs downloadService to be bound. It adds one row per task in key order. Only status 101
	 * keeps the task's progress; the others store -1 so that setProgressBar hides the bar.
	 */
	final void refreshTaskList() {
		downloadTasks = downloadService.getTasks();
		for (int i = 0; i < downloadTasks.size(); i++) {
			int id = downloadTasks.keyAt(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("file_name", downloadTasks.get(id).name);
			int status = downloadTasks.get(id).status;
			map.put("status", getStatusText(status));
			if (status != 101) {
				map.put("progress", -1);
			} else {
				map.put("progress", downloadTasks.get(id).progress);
			}
			map.put("button", getStatusIcon(status));
			taskList.add(map);
		}
		taskAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Finds the row by scanning keys and using the matching index in taskList, so an unknown id
	 * changes nothing. Any status but 101 hides the bar by storing -1, while 101 keeps the last
	 * progress value.
	 */
	void updateTaskStatus(int id, int status) {
		for (int i=0; i< downloadTasks.size(); i++) {
			if (downloadTasks.keyAt(i) == id) {
				Map<String, Object> map = taskList.get(i);
				map.put("status", getStatusText(status));
				if (status != 101) map.put("progress", -1);
				map.put("button", getStatusIcon(status));
				taskAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Stores a percentage: 512 of 2048 bytes gives 100*512/2048 = 25. Multiplying before dividing
	 * keeps the long arithmetic exact enough. A total of zero or less stores 101, which
	 * setProgressBar shows as an indeterminate bar.
	 */
	final void updateTaskProgress(int id, long downloaded, long total) {
		for (int i=0; i< downloadTasks.size(); i++) {
			if (downloadTasks.keyAt(i) == id) {
				int progress_value;
				if (total <= 0 ) {
					progress_value = 101;
				} else {
					progress_value = (int) ((100 * downloaded) / total);
				}
				Map<String, Object> map = taskList.get(i);
				map.put("progress", progress_value);
				taskAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Below 0 hides the bar, 0 to 100 shows a determinate bar, and above 100 shows an
	 * indeterminate one.
	 */
	void setProgressBar(ProgressBar progressBar, int progress) {
		if (progress < 0) progressBar.setVisibility(View.GONE);
		else {
			if (progress > 100) progressBar.setIndeterminate(true);
			else progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.VISIBLE);
			// The value is set whatever the bar shows, as a recycled row may show another task's.
			progressBar.setProgress(progress);
		}
	}
	
	/**
	 * Static forwarders that let other classes call these package methods, with the activity
	 * passed first.
	 */
	static void access$200(DownloadActivity activity, int id, int status) {
		activity.updateTaskStatus(id, status);
	}
	
	static void access$400(DownloadActivity activity, ProgressBar progressBar, int progress) {
		activity.setProgressBar(progressBar, progress);
	}
	
	/**
	 * Returns an empty string for statuses with no label, such as 101, because resId stays 0.
	 */
	private String getStatusText(int status) {
		String text = "";
		int resId = 0;
		switch (status) {
		case 100:
			resId = R.string.Waiting_to_download;
			break;
			
		case -100:
			resId = R.string.Canceled;
			break;
			
		case 102:
			resId = R.string.Completed;
			break;
			
		case -101:
			resId = R.string.Failed;
			break;
			
		}
		if (resId > 0) text = getString(resId);
		return text;
	}
	
	/**
	 * Starting the service as well as binding it keeps it running by the platform's rules after
	 * this screen unbinds.
	 */
	private void startDownloadService() {
		if (downloadService == null) {
			Intent intent = new Intent(this, DownloadService.class);
			startService(intent);
		}
	}
	
	private void bindDownloadService() {
		Intent intent = new Intent(this, DownloadService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindDownloadService() {
		unbindService(serviceConnection);
	}
	
	private void registerStatusReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("status_update");
		intentFilter.addAction("progress_update");
		registerReceiver(statusReceiver, intentFilter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		
		// Create listview
		listView = (ListView) findViewById(R.id.download_list_view);
		// The from keys and the view ids pair up by position. Rows are drawn through the
		// viewBinder set next.
		taskAdapter = new SimpleAdapter(this, taskList,
				R.layout.item_download_task, 
				new String[] { "file_name", "progress", "status", "button" },
				new int[] { R.id.download_file_name, R.id.download_progress_bar, R.id.download_status, R.id.download_btn});
		taskAdapter.setViewBinder(viewBinder);
		listView.setAdapter(taskAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.download_listview_divider));
		
		// Create buttons
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new DownloadBackClickListener(this));
		
		// Set textview path of title
		pathText = (TextView) findViewById(R.id.textview_path);
		pathText.setText(l.a);
		
		// register status and progress updates
		registerStatusReceiver();
		
		// bind Download Service
		bindDownloadService();
		
		// Start Download Service
		startDownloadService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is stopped only when it reports no active tasks, so running downloads go on.
		// The receiver and binding are released in every case.
		if (downloadService != null && downloadService.getActiveTaskCount() <= 0) {
			Intent intent = new Intent(this, DownloadService.class);
			downloadService.stopService(intent);
		}
		unregisterReceiver(statusReceiver);
		unbindDownloadService();
	}
	
}

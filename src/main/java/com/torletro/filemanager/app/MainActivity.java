/*
 * Hosts the main file browser. onCreate creates a FileBrowser over the browse layout and a
 * DeviceListController, whose selections come back through onDeviceSelected to switch the
 * browser's device. It also registers a receiver for download errors and status, and it starts and
 * binds DownloadService; the download button passes downloadService to the browser. onButtonClick
 * dispatches layout clicks by view id, mostly to the browser. onActivityResult applies account,
 * settings, Box login and pass-through results, and onDestroy releases the storage monitor,
 * receivers and binding.
 */
package com.torletro.filemanager.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.StorageLocation;
import com.torletro.filemanager.browser.DeviceListController;
import com.torletro.filemanager.browser.DeviceSelectListener;
import com.torletro.filemanager.browser.FileBrowser;
import com.torletro.filemanager.downloader.DownloadService;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.Util.MediaMountMonitor;
import com.torletro.filemanager.Util.PreferencesUtil;
import com.torletro.filemanager.widget.LaunchChecker;

import java.util.Locale;

/**
 * Main browser screen. If LaunchChecker refuses in onCreate, browser, deviceListController and the
 * download fields stay null, and onDestroy and onButtonClick check for that.
 */
public class MainActivity extends Activity implements DeviceSelectListener {

	/**
	 * Static, so one value holds for every instance. It is read only in onCreate, so a change
	 * takes effect the next time the screen is created.
	 */
	public static boolean searchButtonEnabled = true;
	private Handler handler = new Handler();
	
	FileBrowser browser;
	
	DeviceListController deviceListController;
	private MediaMountMonitor storageMonitor;
	// Download
	private DownloadReceiver downloadReceiver  = null;
	private ServiceConnection serviceConnection = null;
	DownloadService downloadService;
	
	/**
	 * True means the next back press the browser doesn't handle only shows a warning;
	 * onBackPressed clears it after warning.
	 */
	boolean warnBeforeExit = true;
	
	private int exitDelayMs = 3000;
	
	private Locale locale = null;

	/**
	 * The id names the message string resource. Touching outside the dialog does not dismiss it.
	 */
	void showCannotDownloadDialog(int id) {
		Log.d("FileManager", "showCannotDownloadDialog");
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		confirm.setTitle(R.string.Error);
		confirm.setMessage(id);
		confirm.setPositiveButton(R.string.OK, new DialogDismissListener(this));
		AlertDialog dialog = confirm.show();
		dialog.setCanceledOnTouchOutside(false); 
	}
	
	/**
	 * Static forwarder that lets other classes show the dialog on this activity.
	 */
	static void access$200(MainActivity activity, int id) {
		activity.showCannotDownloadDialog(id);
	}
	
	private void registerDownloadReceiver() {
		Log.d("FileManager", "registerReceiver");
		// Unregistering the current receiver first keeps at most one registered, so a repeated
		// call leaves no earlier receiver behind.
		if (downloadReceiver != null) unregisterDownloadReceiver();
		downloadReceiver = new DownloadReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("error_cannot_download");
		intentFilter.addAction("status_update");
		registerReceiver(downloadReceiver, intentFilter);
	}
	
	private void unregisterDownloadReceiver() {
		Log.d("FileManager", "unregisterReceiver");
		if (downloadReceiver!=null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}
	
	private void startDownloadService() {
		Log.d("FileManager", "startService");
		Intent intent = new Intent(this, DownloadService.class);
		startService(intent);
	}
	
	private void bindDownloadService() {
		Log.d("FileManager", "bindService");
		// Any earlier connection is unbound before a fresh one is made, so at most one binding
		// stays active.
		if (serviceConnection!=null) {
			unbindService(serviceConnection);
		}
		serviceConnection = new MainDownloadServiceConnection(this);
		
		Intent intent = new Intent(this, DownloadService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	private void unbindDownloadService() {
		if (serviceConnection!=null) {
			Log.d("FileManager", "unbindService");
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}
	
	/**
	 * Paired with postConfigChanged around the layout swap in onConfigurationChanged; the
	 * controller's hook runs before the browser's.
	 */
	public void preConfigChanged() {
		Log.d("FileManager", "preConfigChanged");
		deviceListController.preConfigChanged();
		browser.onPreConfigChanged();
	}
	
	@Override
	public void onDeviceSelected(StorageLocation device) 
	{
		Log.d("FileManager", "onDeviceSelected: device:" + device);
		browser.switchToDevice(device);
	}
	
	public void postConfigChanged() {
		Log.d("FileManager", "postConfigChanged");
		deviceListController.postConfigChanged();
		browser.onPostConfigChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("FileManager", "onActivityResult");
		// Request code 1 gives an account name in authAccount with no token, and 2 reloads browser
		// settings on success. Code 3 is the Box login, where result code 1 gives LOGIN and
		// AUTH_TOKEN and result code 2 means failure. Code 4 passes an OK result on to this
		// activity's caller and finishes.
		switch(requestCode) {
		case 1:
			if(resultCode == Activity.RESULT_OK) {
				if(data != null && data.getExtras() != null) {
					String authAccount = data.getStringExtra("authAccount");
					if(authAccount != null) {
						browser.setAccount(authAccount, null);
					}
				}					
			}
			break;
			
		case 2:
			if(resultCode == Activity.RESULT_OK) {				
				browser.refreshSettings();
			}
			break;	
			
		case 3:
			switch(resultCode) {
			case 1:
				if(data != null && data.getExtras() != null) {
					String login = data.getStringExtra("LOGIN");
					String authToken = data.getStringExtra("AUTH_TOKEN");
					if(login != null) {
						browser.setAccount(login, authToken);
					}
				}
				break;
			case 2:
				Log.w("FileManager", "Unable to log into Box");
				break;
			}
			break;
			
			case 4:
				switch (resultCode) {
				case Activity.RESULT_OK:
					setResult(resultCode, data);
					finish();
					break;
				}
				break;
				
		}
	}
	
		
	@Override
	public void onBackPressed() {
		Log.d("FileManager", "onBackPressed");
		// The browser gets the press first; the exit logic runs only when it returns false.
		if(!browser.onBackPressed())
		{
			// Removing any pending reset before posting keeps no more than one queued, so the 3000
			// ms delay starts again from each warning.
			handler.removeCallbacks(resetExitWarning);
			if(warnBeforeExit==true)
			{
				Toast.makeText(this, R.string.Press_Back_again_to_exit, Toast.LENGTH_LONG).show();
				handler.postDelayed(resetExitWarning, exitDelayMs); 
				warnBeforeExit=false;
			}else
			{
				// On the confirming press the excluded paths are cleared before the default back
				// handling runs.
				FileUtils.clearExcludedPaths();
				super.onBackPressed();
			}
			
		}
	}
	
	public void onButtonClick(View v) {
		// A null view is ignored too. Past this check every case may use browser.
		if(browser == null || v == null) return;
		Log.d("FileManager", "onButtonClick");
		
		switch(v.getId()) 
		{
			case R.id.btn_refresh:
				deviceListController.refresh();
				break;
			case R.id.btn_search:
				browser.showSearchDialog();
				break;
			case R.id.btn_logout:
				browser.signOut();
				break;
			case R.id.btn_download_task:
				// The list opens only while the download receiver is registered; its status is
				// reset after the list screen is started.
				if (downloadReceiver != null) {
					Intent intent = new Intent(this, DownloadActivity.class);
					startActivity(intent);
					downloadReceiver.resetStatus();
				}
				break;
			case R.id.btn_tools:
				browser.handleSelectToggle();
				break;
			case R.id.btn_views:
				browser.showBrowserTypePopup(v);
				break;
			case R.id.btn_sort:
				browser.showSortPopup(v);
				break;
			case R.id.btn_drive_info:
				browser.showSettingPopup(v);
				break;
			case R.id.btn_back:
				onBackPressed();
				break;
				
			case R.id.btn_more:
				browser.toggleBottombar();
				break;
			case R.id.btn_copy:
				browser.copySelected();
				break;
			case R.id.btn_cut:
				browser.cutSelected();
				break;
			case R.id.btn_rename:
				browser.renameSelected("");
				break;
			case R.id.btn_print:
				browser.printSelected();
				break;
			case R.id.btn_delete:
				browser.deleteSelected();
				break;
			case R.id.btn_select_all:
				browser.selectAllItems();
				break;
			case R.id.btn_deselect_all:
				browser.clearSelection();
				break;
			case R.id.btn_addfolder:
				browser.createFolder("");
				break;
			case R.id.btn_share:
				browser.shareSelected(v);
				break;
			case R.id.btn_info:
				browser.showInfo();
				break;
			case R.id.btn_download:
				browser.downloadSelectedFiles(downloadService);
				break;
			case R.id.btn_cancel:
				browser.cancelPaste();
				break;
			case R.id.btn_paste:
				browser.pasteFiles();
				break;
		}
	}
	
	/**
	 * Posted by onBackPressed after each warning and removed before the next one.
	 */
	private Runnable resetExitWarning = new ResetConfirmRunnable(this);
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		Log.w("FileManager", "onConfigurationChanged " + newConfig.toString());
		super.onConfigurationChanged(newConfig);

		preConfigChanged();
		setContentView(R.layout.activity_main);
		postConfigChanged();
		// Restart the app when the locale has changed.
		if(!newConfig.locale.equals(locale)) {
			Log.w("FileManager", "onConfigurationChanged locale is changed... reboot");
			PackageManager pm = getBaseContext().getPackageManager();
			Intent i = pm.getLaunchIntentForPackage(getBaseContext()
			                      .getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("FileManager", "onCreate");
		super.onCreate(savedInstanceState);
		
		if (!LaunchChecker.canLaunch(this))
			return;
			
		setContentView(R.layout.activity_main);
		browser = new FileBrowser(this, findViewById(R.id.layout_browseview), getIntent());
		deviceListController = new DeviceListController(this);
		deviceListController.setDeviceSelectListener(this);
		
		storageMonitor = new MediaMountMonitor(this);
		storageMonitor.setListener(new RefreshCallback(this));
		
		// Download
		registerDownloadReceiver();
		browser.registerConnectivityReceiver();
		startDownloadService();
		bindDownloadService();
		
		// Baseline for the locale comparison in onConfigurationChanged.
		locale = getBaseContext().getResources().getConfiguration().locale;
		
		findViewById(R.id.btn_search).setVisibility(searchButtonEnabled?View.VISIBLE:View.GONE);
		
		// The warning dialog is scheduled 500 ms later only on KitKat or newer, on firmware
		// FileUtils does not flag, and while dont_show_again is not "true". Boolean.valueOf treats
		// any other value, null included, as false.
		if(!FileUtils.isBuggyFirmware() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))
		{
			if(!Boolean.valueOf(PreferencesUtil.getPreference(this, "prefs", "dont_show_again"))) 
			{
				new Handler().postDelayed(new WarningDialogRunnable(this), 500);
			}	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("FileManager", "onCreateOptionsMenu");
		// The menu key toggles selection mode. Returning false keeps the options menu from being
		// shown.
		browser.handleSelectToggle();
		return false;
	}
	
	@Override
	public void onDestroy() 
	{
		Log.d("FileManager", "onDestroy");
		
		// Each release checks for null, since onCreate may return before these are created.
		if (storageMonitor != null) {
			storageMonitor.unregister();
			storageMonitor = null;
		}
		if (browser != null) {
			browser.unregisterConnectivityReceiver();
			browser = null;
		}
		
		unregisterDownloadReceiver();
		// The service is stopped only when no downloads are active; it is unbound afterwards
		// either way.
		if (downloadService != null && downloadService.getActiveTaskCount() <= 0) {
			Intent intent = new Intent(this, DownloadService.class);
			downloadService.stopService(intent);
		}
		unbindDownloadService();
		
		super.onDestroy();	
	}
	
	@Override
	protected void onPause() {
		Log.i("FileManager", "onPause");
		super.onPause();	
		// Dismisses any popup held by FileUtils when the screen pauses.
		FileUtils.dismissPopup();
	}
	
}

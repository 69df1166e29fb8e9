/*
 * Drives a file-browsing screen: it keeps a stack of visited folders, asks a storage-specific
 * browser (local, GOOGLE or BOX) to load each one, and turns clicks, long clicks and bottom-bar
 * actions into navigation, selection, copy/move/paste, delete, rename, print, share, info and
 * download. Navigation runs from switchToDevice, which picks a browser and clears the stack, into
 * switchToPath, which pushes or pops FileEntry items and calls loadPath. Select mode, the checked
 * positions in listController, selectionHelper, selectedItems and the pending copy/move flags
 * together decide which bottom bar is shown. Most view changes go through small runnables passed
 * to activity.runOnUiThread, so they run on the UI thread whichever thread calls them.
 */
package com.torletro.filemanager.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.support.v4.print.PrintHelper;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.android.widget.AdapterViewBase;
import com.torletro.android.widget.OnItemClickListener;
import com.torletro.android.widget.OnItemLongClickListener;
import com.torletro.android.widget.SingleLineTextView;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileManagerApplication;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.Util.PreferencesUtil;
import com.torletro.filemanager.browse.BoxBrowser;
import com.torletro.filemanager.browse.BoxFileItem;
import com.torletro.filemanager.browse.FileAction;
import com.torletro.filemanager.browse.FileCategory;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;
import com.torletro.filemanager.browse.GoogleDriveBrowser;
import com.torletro.filemanager.browse.LocalBrowser;
import com.torletro.filemanager.browse.LocalFileItem;
import com.torletro.filemanager.browse.FileOperationTask;
import com.torletro.filemanager.browse.RefreshListener;
import com.torletro.filemanager.browse.SortField;
import com.torletro.filemanager.browse.SortOrder;
import com.torletro.filemanager.browse.StorageLocation;
import com.torletro.filemanager.browse.StorageType;
import com.torletro.filemanager.share.SharePopup;
import com.torletro.filemanager.downloader.DownloadService;
import com.torletro.filemanager.downloader.DownloadTask;
import com.torletro.filemanager.widget.BrowserBottombar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles item clicks from two sources: the paged grid (AdapterViewBase) and plain ListViews
 * (AdapterView). Both overloads follow the same rules.
 */
public class FileBrowser implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		OnItemClickListener, OnItemLongClickListener
{
	static final String TAG = FileBrowser.class.getSimpleName();

	Activity activity;
	/**
	 * True while rows can be checked; it is changed only through setSelectMode or setSelectModeOn,
	 * which also switch the bottom bars and the list's choice mode.
	 */
	boolean isSelectMode = false;
	private View mBrowseView = null;
	View mLoadingView = null;
	HorizontalScrollView pathScrollView = null;
	BrowserView listController = null;
	/**
	 * Chooses which half of the active bottom bar updateBottombarIcons shows; it is reset to the
	 * left half whenever select mode changes and flipped by toggleBottombar.
	 */
	private boolean bottombarLeftShown = true;
	/**
	 * Set once a download has been queued; switchToDevice uses it to show the download button
	 * again when a BOX device is opened.
	 */
	private boolean mPendingDownload = false;
	/**
	 * Collects the FileItems the user checked; it is created anew each time select mode turns on,
	 * or by selectAllItems if missing, and printSelected reads its image and PDF counts.
	 */
	FileCollector selectionHelper;
	/**
	 * Snapshot of checked items: it is held across a pending copy or move until pasteFiles or
	 * cancelPaste, feeds the Info dialog text, and is what restoreSelection checks again after the
	 * list reloads.
	 */
	ArrayList<FileItem> selectedItems;
	/**
	 * Static, so the static triggerMediaScanner can read the current folder; the constructor
	 * replaces it, so the most recently built FileBrowser owns it.
	 */
	static ArrayList<FileEntry> pathStack;
	/**
	 * currentDevice is null until the first switchToDevice; isLocalDevice and checkCloudConnected
	 * read its type, so they must not run before that.
	 */
	StorageLocation currentDevice, localDevice;
	String searchQuery = null;
	AlertDialog confirmDialog;
	/**
	 * The Info dialog from showInfo, kept so switchToDevice can dismiss it when the current path
	 * falls under an excluded path.
	 */
	AlertDialog infoDialog;

	/**
	 * Read by checkCloudConnected, which blocks GOOGLE and BOX devices while it is false; it
	 * starts false.
	 */
	boolean isNetworkUp = false;
	/**
	 * Mirrors whether the top stack entry is a search; pasteFiles refuses to paste while it is
	 * true.
	 */
	boolean isSearchMode = false;

	View localDriveInfo, googleDriveInfo;
	TextView pathText;
	private BrowserBottombar mainBottombar;
	BrowserBottombar pasteBottombar;
	private BrowserBottombar downloadBottombar;
	/**
	 * The drive panel whose visibility onBackPressed, switchToDevice and signOut test before
	 * acting.
	 */
	View driveInfoView;

	ViewMode viewType = ViewMode.Grid;
	/**
	 * When non-null, switchToPath restores grid view and shows the views button once this path is
	 * reached or another device is shown, then clears it.
	 */
	String homePath = null;
	/**
	 * Ids of the entries in the popup being built; each show*Popup method rebuilds it and uses its
	 * size for the popup height.
	 */
	ArrayList<Integer> popupMenuIds;
	/**
	 * -1 means no entry of the setting popup is disabled.
	 */
	int disabledMenuId = -1;

	/**
	 * The main bar for local storage types and the download bar for GOOGLE and BOX, as chosen in
	 * switchToDevice.
	 */
	BrowserBottombar activeBottombar;
	/**
	 * Runs COPY, MOVE and CALCULATE_SIZE jobs; their messages go to LocalFileMessageHandler.
	 */
	FileOperationTask fileOperator;
	/**
	 * Static because the static startActivityToViewFile reads it to choose between returning a
	 * picked file and opening a viewer.
	 */
	private static String intentAction = null;

	/**
	 * Set only as a pair through setPendingOperation; while either is true and selectedItems is
	 * non-empty, leaving select mode brings up the paste bar.
	 */
	boolean hasPendingCopy = false;
	boolean hasPendingMove = false;

	/**
	 * Stays null below API 19, and printSelected then returns at once.
	 */
	PrintManager printManager = null;
	private SharePopup shareHelper;

	private SortPopupController sortPopup;

	/**
	 * Given to every browser made by createDeviceFileSystem, so loads from any storage type report
	 * back to this instance.
	 */
	RefreshListener itemListener = new LoadStateListener(FileBrowser.this);

	/**
	 * Used as the Cancel action of the rename dialog.
	 */
	DialogInterface.OnClickListener cancelListener = new SelectModeOffListener(FileBrowser.this);

	/**
	 * Active only between registerConnectivityReceiver and unregisterConnectivityReceiver.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(FileBrowser.this);

	@TargetApi(19)
	public FileBrowser(Activity activity, View browseView, Intent intent)
	{
		this.activity = activity;
		this.mBrowseView = browseView;

		mBrowseView.addOnAttachStateChangeListener(new BrowseViewAttachListener(FileBrowser.this));

		isSelectMode = false;
		// No device yet and an empty stack, so getCurrentPath returns null until switchToDevice
		// opens a root.
		currentDevice = null;
		// Each entry's path is the one that gets loaded. The last entry is the folder currently
		// shown.
		pathStack = new ArrayList<FileEntry>();

		// Initialize local device
		localDevice =
			new StorageLocation(StorageType.LOCAL, activity.getResources().getString(R.string.My_Storage),
								Environment.getExternalStorageDirectory()
									   .getAbsolutePath());

		listController = new BrowserView(activity, (ViewGroup) mBrowseView);
		mLoadingView = activity.findViewById(R.id.layout_loading);
		localDriveInfo = mBrowseView.findViewById(R.id.layout_drive_info_local);
		googleDriveInfo = mBrowseView.findViewById(R.id.layout_drive_info_google_drive);
		pathText = (TextView) activity.findViewById(R.id.textview_path);
		pathScrollView = (HorizontalScrollView) activity.findViewById(R.id.horizontalscrollview_path);
		mainBottombar = (BrowserBottombar) mBrowseView.findViewById(R.id.view_bottombar);
		pasteBottombar = (BrowserBottombar) mBrowseView.findViewById(R.id.view_bottombar_paste);
		downloadBottombar = (BrowserBottombar) mBrowseView.findViewById(R.id.view_bottombar_download);

		// The Google Drive info layout is the only panel that setDrivePanelVisible toggles and
		// that the back and device-switch logic tests.
		driveInfoView = googleDriveInfo;
		activeBottombar = mainBottombar;

		// Set up item listeners
		listController.setOnItemClickListener(this);
		listController.setOnItemLongClickListener(this);

		// File jobs report progress and results through LocalFileMessageHandler bound to this
		// browser.
		fileOperator = new FileOperationTask(new LocalFileMessageHandler(FileBrowser.this));

		// PrintManager exists only from API 19 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
		}

		sortPopup = new SortPopupController(activity);
		// Sort choices made in the popup are handed back through BrowserSortListener.
		sortPopup.setSortListener(new BrowserSortListener(this));

		Log.i(TAG, "INTENT " + intent.getExtras());

		// Overwrites the static action, so the latest FileBrowser decides pick mode for every
		// later startActivityToViewFile call.
		intentAction = intent.getAction();
		shareHelper = new SharePopup(activity);
	}

	public void onPreConfigChanged()
	{
		// Detaches the path bar, loading view and browse view from their old parents so the same
		// View objects can be moved into the layout inflated after a configuration change;
		// onPostConfigChanged must follow.
		Log.d(TAG, "preConfigChanged");

		// Popups anchored to the old layout are closed before their anchors are detached.
		FileUtils.dismissPopup();

		// A view with no parent is left as it is.
		if (pathScrollView != null) {
			if (pathScrollView.getParent() != null)
				((ViewGroup) pathScrollView.getParent()).removeView(pathScrollView);
		}
		if (mLoadingView != null) {
			if (mLoadingView.getParent() != null)
				((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
		}
		if (mBrowseView != null) {
			if (mBrowseView.getParent() != null)
				((ViewGroup) mBrowseView.getParent()).removeView(mBrowseView);
		}
	}

	public void onPostConfigChanged()
	{
		// Requires onPreConfigChanged first, since addView throws if a child still has a parent.
		// For each kept view, the freshly inflated copy is removed and the kept one added in its
		// place, so list state and listeners carry over.
		Log.d(TAG, "postConfigChanged");

		// Move the kept views into the newly inflated layout
		((ViewGroup) activity.findViewById(R.id.layout_topbar)).removeView(activity.findViewById(R.id.horizontalscrollview_path));
		((ViewGroup) activity.findViewById(R.id.layout_topbar)).addView(pathScrollView);
		((ViewGroup) activity.findViewById(R.id.layout_topbar)).removeView(activity.findViewById(R.id.layout_loading));
		((ViewGroup) activity.findViewById(R.id.layout_topbar)).addView(mLoadingView);
		((ViewGroup) activity.findViewById(R.id.layout_browseview_root)).removeView(activity.findViewById(R.id.layout_browseview));
		((ViewGroup) activity.findViewById(R.id.layout_browseview_root)).addView(mBrowseView);

		// Bars and the view-mode button are then redrawn for the current state.
		toggleToolsBar();
		refreshUi();
	}

	boolean isLocalDevice()
	{
		// Every non-cloud type counts as local: LOCAL, HDD, SDCARD, USB and SHAREDFOLDER, the same
		// set createDeviceFileSystem maps to LocalBrowser.
		return (currentDevice.type == StorageType.LOCAL || currentDevice.type == StorageType.HDD || currentDevice.type == StorageType.SDCARD || currentDevice.type == StorageType.USB || currentDevice.type == StorageType.SHAREDFOLDER);
	}

	@SuppressLint("NewApi")
	private boolean isUsbRestricted()
	{
		// True only on API 19 or later, when FileUtils does not flag the firmware, and when the
		// row checked in the device list is a USB device; the device list is consulted, not
		// currentDevice.
		if (!FileUtils.isBuggyFirmware() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StorageLocation device = getSelectedDevice();
			return (device != null
				&& device.type == StorageType.USB);
		}

		return false;
	}

	private StorageLocation getSelectedDevice() {
		// Reads the checked row of the device list; null when no row is checked.
		ListView listView = (ListView) activity.findViewById(R.id.listview_devicelist);
		int index = listView.getCheckedItemPosition();
		if (index != ListView.INVALID_POSITION) {
			return (StorageLocation) listView.getItemAtPosition(index);
		}
		return null;
	}

	@SuppressLint("NewApi")
	private void showSelectDirectoryDialog()
	{
		// Offers to go to the app-specific directory; the checked device and every external files
		// directory are handed to RootPathClickListener, which acts on OK. Nothing shows when no
		// device row is checked.
		ListView listView = (ListView) activity.findViewById(R.id.listview_devicelist);
		int index = listView.getCheckedItemPosition();
		if (index != ListView.INVALID_POSITION) {
			final StorageLocation drive = (StorageLocation) listView.getItemAtPosition(index);
			final File[] mfiles = activity.getExternalFilesDirs(null);

			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle(R.string.Error);
			b.setMessage(R.string.Do_you_want_to_get_to_the_directory_and_proceed);
			b.setPositiveButton(R.string.OK, new RootPathClickListener(FileBrowser.this, mfiles, drive));
			b.setNegativeButton(R.string.Cancel, null);
			AlertDialog dialog = b.show();
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void showUsbEditError()
	{
		// These three error helpers differ only in the message they pass to showErrorDialog.
		showErrorDialog(R.string.Due_to_changes_in_the_Android_OS_HP_File_Manager_can_no_longer_edit_your_data_on_the_USB_drive);
	}

	private void showUsbPasteError()
	{
		showErrorDialog(R.string.Due_to_changes_in_the_Android_OS_HP_File_Manager_can_no_longer_paste_your_data_on_the_USB_drive);
	}

	private void showAppDirOnlyError()
	{
		showErrorDialog(R.string.You_can_only_edit_your_data_under_the_App_Specific_Directory_on_your_external_storage_device);
	}

	private ArrayList<FileItem> getSelectedItems()
	{
		// Builds a new list from the checked positions in ascending order; it is empty when
		// nothing is checked.
		ArrayList<FileItem> items = new ArrayList<FileItem>();

		SparseBooleanArray pos = listController.getCheckedItemPositions();

		for (int i=0; i<pos.size(); i++) {
			// The sparse array can also hold positions that were unchecked, so only true entries
			// count.
			if (pos.valueAt(i)) {
				items.add(listController.getItemAtPosition(pos.keyAt(i)));
			}
		}

		return items;
	}

	private void updateCopyMoveStatus()
	{
		// Refreshes the copy/move status on the UI thread after a pending operation is set.
		activity.runOnUiThread(new CopyMoveStatusUpdater(this));
	}

	private void refreshPathOnUi()
	{
		activity.runOnUiThread(new PathLabelUpdater(this));
	}

	private void scrollPathToEnd()
	{
		// Posted to the scroll view's queue so it runs after the UI work already queued, such as
		// the path label update requested just before.
		pathScrollView.post(new PathScrollToEndRunnable(this));
	}

	private void showCloudConnectionError()
	{
		// The message is picked by device type; for any type other than GOOGLE or BOX it stays
		// empty, though checkCloudConnected only calls this for those two.
		String appName = activity.getResources().getString(R.string.app_name);
		String errorMsg = "";

		if (currentDevice.type == StorageType.GOOGLE) {
			errorMsg = activity.getResources().getString(R.string.Cannot_connect_to_Google_Drive_Please_check_your_network_connection_and_then_try_again, appName);
		} else if (currentDevice.type == StorageType.BOX) {
			errorMsg = activity.getResources().getString(R.string.Cannot_connect_to_Box_Please_check_your_network_connection_and_then_try_again, appName);
		}

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.Error);
		b.setMessage(errorMsg);
		b.setPositiveButton(R.string.OK, new DismissOnClickListener(FileBrowser.this));
		AlertDialog dialog = b.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	public static int deleteMediaFile(Activity activity, String filePath) {
		// Removes the MediaStore rows whose DATA column equals the path exactly and returns how
		// many were deleted; the file on disk is not touched here.
		String where = MediaStore.Files.FileColumns.DATA + "=?";
		String[] selectionArgs = new String[]{filePath};
		ContentResolver contentResolver = activity.getContentResolver();
		Uri filesUri = MediaStore.Files.getContentUri("external");

		return contentResolver.delete(filesUri, where, selectionArgs);
	}

	public static Uri getImageUri(final Context context, final String filePath)
	{
		final Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			final Uri baseUri = Uri.parse("content://media/external/images/media");
			cursor.close();
			return Uri.withAppendedPath(baseUri, "" + id);
		}
		else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}

	public static Uri getVideoUri(final Context context, final String filePath) {
		final Cursor cursor = context.getContentResolver().query(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.VideoColumns._ID }, MediaStore.Video.VideoColumns.DATA + "=? ",
			new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			final Uri baseUri = Uri.parse("content://media/external/video/media");
			cursor.close();
			return Uri.withAppendedPath(baseUri, "" + id);
		}
		else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}

	private com.torletro.filemanager.browse.StorageBrowser createDeviceFileSystem(StorageType type)
	{
		// Each call makes a fresh browser wired to itemListener; cloud browsers also get their
		// auth callbacks. An unknown type is logged and yields null.
		com.torletro.filemanager.browse.StorageBrowser browser = null;

		if (type == StorageType.LOCAL || type == StorageType.HDD || type == StorageType.SDCARD || type == StorageType.USB || type == StorageType.SHAREDFOLDER) {
			browser = new LocalBrowser();
			browser.setListener(itemListener);
		} else if (type == StorageType.GOOGLE) {
			browser = new GoogleDriveBrowser(activity);
			browser.setListener(itemListener);
			((GoogleDriveBrowser) browser).setAuthListener(new DriveAuthListener(FileBrowser.this));
		} else if (type == StorageType.BOX) {
			browser = new BoxBrowser(activity);
			browser.setListener(itemListener);
			((BoxBrowser) browser).setAuthErrorListener(new BoxAuthErrorListener(FileBrowser.this));
		} else {
			Log.e(TAG, "DeviceType: " + type + " not found!");
		}

		return browser;
	}

	String getSelectionSizeText(long size)
	{
		// Builds the Info dialog text: first the path of a single item or the count of several,
		// then a size line whose label depends on the count and kind. Example: one folder with
		// size 2048 gives the Current_path line, a newline, then Folder_size formatted with 2048.
		// Empty when nothing is selected.
		if (selectedItems == null || selectedItems.size() == 0)
			return "";

		Resources res = activity.getResources();
		String text = "";

		if (selectedItems.size() == 1) {
			text = res.getString(R.string.Current_path, selectedItems.get(0).getPath());
			text += "\n";
		} else {
			text = res.getString(R.string.items_selected, selectedItems.size());
			text += "\n";
		}

		int id = R.string.Size;
		if (selectedItems.size() > 1) {
			id = R.string.Size;
		} else {
			if (selectedItems.get(0).getKind() == FileKind.Folder) {
				id = R.string.Folder_size;
			} else {
				id = R.string.File_size;
			}
		}

		text += res.getString(id, size);

		return text;
	}

	public void refreshSettings()
	{
		// Only cloud browsers are refreshed; a local browser is left alone.
		if (listController.getFileBrowser() instanceof GoogleDriveBrowser) {
			((GoogleDriveBrowser) listController.getFileBrowser()).refresh();
		} else if (listController.getFileBrowser() instanceof BoxBrowser) {
			((BoxBrowser) listController.getFileBrowser()).refresh();
		}
	}

	public void registerConnectivityReceiver()
	{
		// Must be paired with unregisterConnectivityReceiver; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(connectivityReceiver, filter);
	}

	public void unregisterConnectivityReceiver()
	{
		activity.unregisterReceiver(connectivityReceiver);
	}

	/**
	 *  Shows a connection error dialog if the current cloud drive is offline.
	 */
	public boolean checkCloudConnected()
	{
		// Local devices always pass. Only Google Drive and Box are gated by isNetworkUp. The
		// error dialog is shown as a side effect, so callers should not show their own.
		if ((currentDevice.type == StorageType.GOOGLE || currentDevice.type == StorageType.BOX) && !isNetworkUp) {
			showCloudConnectionError();
			return false;
		}

		return true;
	}

	private static void startCropActivity(Activity activity, Uri data)
	{
		// Sends the picked image to the system crop action with every extra of the calling intent
		// forwarded, so the caller's crop options reach the cropper.
		Bundle srcExtras = activity.getIntent().getExtras();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtras(srcExtras);
		activity.startActivityForResult(intent, 4);
	}

	public static void startActivityToViewFile(Activity activity, LocalFileItem item)
	{
		String absolutePath = item.getPath();
		if(!(new File(absolutePath).exists())){
			Log.w(TAG, "Start activity to view file error: '" + absolutePath + "' not exist");
			PreferencesUtil.removePreference(activity, "recently_opened_list", absolutePath);
			return;
		}
		FileManagerApplication app = (FileManagerApplication) activity.getApplication();
		String mimeType = app.getMimeType(activity, item.getPath());
		boolean opened = true;

		Log.d(TAG, "startActivityToViewFile: mimetype:" + mimeType + " fileItem.getAbsolutePath():" + item.getPath());

		// Pick mode is read from the static intentAction of the last constructed FileBrowser.
		if (intentAction != null && (intentAction.equals(Intent.ACTION_PICK) || intentAction.equals(Intent.ACTION_GET_CONTENT))) {
			String data = "file://" + absolutePath;

			if (mimeType != null) {
				Uri uri = null;

				if (mimeType.startsWith("audio/")) {
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else if (mimeType.startsWith("video/")) {
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if (mimeType.startsWith("image/")) {
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}

				final String _data = FileUtils.queryMediaColumn(uri, activity, absolutePath, "_id");

				if (_data != null) {
					data = uri + "/" + _data;
				}
			}

			Log.d(TAG, "Intent data: " + data);

			// Crop applies only to images, and only when the calling intent has an extra named
			// crop equal to the string true, ignoring case.
			boolean useCrop = mimeType != null && mimeType.startsWith("image/")
				&& activity.getIntent().getExtras() != null
				&& "true".equalsIgnoreCase(activity.getIntent().getExtras().getString("crop"));

			if (useCrop) {
				startCropActivity(activity, Uri.parse(data));
			} else {
				Intent intent = new Intent();
				intent.setData(Uri.parse(data));
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}

			return;

		} else if (mimeType != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(item.getFile()), mimeType);

			try {
				Log.d(TAG, "Start intent: " + intent.toString());
				// The open time is saved before startActivity, so the entry is recorded even when
				// starting the viewer throws.
				PreferencesUtil.savePreference(activity, "recently_opened_list",
											   item.getPath(), String.valueOf((new Date()).getTime()));
				activity.startActivity(intent);
			} catch (Exception e) {
				Log.w(TAG, "startActivityToViewFile: cannot open..", e);
				opened = false;
			}
		} else {
			opened = false;
		}

		// Reached when no MIME type was found or no activity could be started.
		if (!opened) {
			String appName = activity.getResources().getString(R.string.app_name);
			String errorMsg = activity.getResources().getString(R.string.Cannot_find_any_application_to_open, appName, item.getName());
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle(R.string.Error);
			b.setMessage(errorMsg);
			b.setNeutralButton(R.string.OK, null);
			AlertDialog dialog = b.show();
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private boolean isSettingChanged(String path, boolean isNetworkUp, boolean search, SortField field, SortOrder sort)
	{
		// Compares the path and search key by reference and the sort settings by identity against
		// what the current browser last loaded; the isNetworkUp argument is not used. With search
		// true the key is compared with itself, so only path and sort decide; with search false
		// the key must be null.
		if (listController.getFileBrowser().getPath() == path && listController.getFileBrowser().getSearchKey() == (search ? listController.getFileBrowser().getSearchKey() : null)
				&& listController.getFileBrowser().getSortBy() == field && listController.getFileBrowser().getSortOrder() == sort) {
			Log.w(TAG, "Same setting, do nothing!");
			return false;
		}

		return true;
	}

	/**
	 * A null entry, or one with a null path, means go up one level. Any other entry is opened as
	 * a new level.
	 */
	public void switchToPath(FileEntry newEntry)
	{
		Log.i(TAG, "switchToPath");

		String path;
		boolean search;

		// When a cloud drive is offline and a folder is already shown, navigation is refused; for
		// the very first entry loading still goes ahead with authorized false and the drive panel
		// is shown.
		boolean authorized = checkCloudConnected();
		if (!authorized && pathStack.size() > 0) {
			return;
		}

		setDrivePanelVisible(!authorized);

		// Any selection in the old folder is dropped before the switch.
		listController.clearChoices();
		listController.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listController.requestLayout();

		// Pushing the same path as the top entry adds nothing, so a repeated click reloads in
		// place. Each real push gets its own browser, leaving the previous folder's browser
		// beneath it for going back.
		if (newEntry != null && newEntry.path != null) {
			path = newEntry.path;
			if (pathStack.size() > 0) {
				if (!pathStack.get(pathStack.size() - 1).path.equals(newEntry.path)) {
					pathStack.add(newEntry);
					listController.addNewBrowser(createDeviceFileSystem(currentDevice.type));
				}
			} else {
				pathStack.add(newEntry);
				listController.addNewBrowser(createDeviceFileSystem(currentDevice.type));
			}
			search = false;
		} else {
			// The root entry is never popped; at depth 1 going up does nothing.
			if (pathStack.size() < 2)
				return;

			// The entry's isSearch flag marks a search entry. Search entries share the browser
			// below them, so only non-search entries remove a browser.
			if (!(pathStack.get(pathStack.size() - 1).isSearch))
				listController.removeBrowser();

			// After the pop, the new top entry decides the path and whether a search must be run
			// again.
			pathStack.remove(pathStack.size() - 1);
			path = pathStack.get(pathStack.size() - 1).path;
			search = pathStack.get(pathStack.size() - 1).isSearch;
		}

		// Not forced, so in list view an unchanged setting skips the reload.
		loadPath(path, authorized, search, false);

		// For a search entry, searchQuery holds the query to run again.
		if (search) {
			String query = pathStack.get(pathStack.size() - 1).searchQuery;
			listController.getFileBrowser().search(query, false);
			listController.showSearchResult(query);

			listController.toggleListGrid(false);
		} else {
			// Leaving search clears both the saved query and the browser's search key.
			searchQuery = null;
			listController.getFileBrowser().search(null, true);
			listController.showSearchResult(null);

			// homePath is a temporary override: once it is reached, or any device other than local
			// storage is shown, grid view comes back if viewType asks for it and the views button
			// is shown again.
			if (homePath != null && (path.equals(homePath) || !getCurrentDevice().isSameAs(localDevice))) {
				if (viewType == ViewMode.Grid) {
					listController.toggleListGrid(true);
				}
				homePath = null;
				activity.findViewById(R.id.btn_views).setVisibility(View.VISIBLE);
			}
		}

		// Kept in step with the top entry so pasteFiles can refuse pasting into search results.
		isSearchMode = search;

		refreshPathOnUi();
		// The path bar is scrolled so the deepest folder name stays visible.
		scrollPathToEnd();
	}

	public void switchToDevice(StorageLocation location)
	{
		// Before switching, if the current path contains any excluded path, the drive panel
		// refresh, the Info dialog and select mode are closed. Choosing the device already shown
		// only reloads its current folder. Otherwise a new browser, bottom bar and buttons are set
		// up for the type, the stack is cleared and the device root is opened.
		String currentPath = getCurrentPath();
		Log.d(TAG, "switchToDevice " + "path:" + currentPath + " device:" + location);
		String[] excludeFiles = FileUtils.getExcludedPaths().toArray(new String[0]);
		for (String file : excludeFiles) {
			if (file.substring(0, 7).equals("file://"))
				file = file.substring("file://".length());
			if (currentPath != null) {
				// A match anywhere in the current path counts, not only a prefix.
				if (currentPath.contains(file)) {
					Log.w(TAG, "Switch to device error: '" + file + "' is NOT exist");

					if (driveInfoView.getVisibility() == View.VISIBLE)
						setRefreshVisible(false);

					if (infoDialog != null && infoDialog.isShowing()) {
						infoDialog.dismiss();
					}

					setSelectModeOn(false);
				}
			}
		}

		// Same device: nothing is rebuilt, and the current folder is force-reloaded unless the
		// drive panel is up; this needs a non-empty stack.
		if (location.isSameAs(currentDevice)) {
			if (driveInfoView.getVisibility() != View.VISIBLE) {
				boolean auth = checkCloudConnected();
				setDrivePanelVisible(!auth);
				loadPath(getCurrentPath(), auth, pathStack.get(pathStack.size() - 1).isSearch, true);
			}

			return;
		}

		if (driveInfoView.getVisibility() == View.VISIBLE)
			setRefreshVisible(false);

		// The old browser's search key is cleared before it is replaced.
		if (listController.getFileBrowser() != null) {
			listController.getFileBrowser().search(null, true);
		}

		setSelectModeOn(false);

		// Default title; LOCAL and BOX replace it and the other local types append their formatted
		// path, while GOOGLE keeps it as is.
		String title = activity.getResources().getString(R.string.Root);

		if (location.type == StorageType.LOCAL) {
			title = activity.getResources().getString(R.string.My_Storage);
			listController.setFileBrowser(createDeviceFileSystem(StorageType.LOCAL));
			activeBottombar = mainBottombar;

			setLogoutVisible(false);
			setDownloadVisible(false);
		} else if (location.type == StorageType.HDD || location.type == StorageType.SDCARD
				   || location.type == StorageType.USB || location.type == StorageType.SHAREDFOLDER) {
			// Example: a card at /storage/sdcard1 gives the Root string followed by " | storage |
			// sdcard1".
			title += formatPath(location.getPath());
			listController.setFileBrowser(createDeviceFileSystem(StorageType.LOCAL));
			activeBottombar = mainBottombar;

			setLogoutVisible(false);
			setDownloadVisible(false);
		} else if (location.type == StorageType.GOOGLE) {
			listController.setFileBrowser(createDeviceFileSystem(StorageType.GOOGLE));
			activeBottombar = downloadBottombar;

			// Logout is offered only when the cloud browser reports a non-empty account name.
			setLogoutVisible(((GoogleDriveBrowser) listController.getFileBrowser()).getAccountName().length() > 0);
			setDownloadVisible(false);
		} else if (location.type == StorageType.BOX) {
			title = activity.getResources().getString(R.string.Box);
			listController.setFileBrowser(createDeviceFileSystem(StorageType.BOX));
			activeBottombar = downloadBottombar;

			setLogoutVisible(((BoxBrowser)listController.getFileBrowser()).getAccount().length() > 0);
			// A download queued earlier keeps its button visible on BOX, while GOOGLE always hides
			// it.
			setDownloadVisible(mPendingDownload);
			// Any pending copy or move is cancelled and its paste bar hidden when a BOX device is
			// opened.
			setPasteBottombarVisible(false);
			setPendingOperation(false, false);
		}

		// Set before switchToPath, which reads currentDevice to build the root browser and to
		// check connectivity.
		currentDevice = location;
		pathStack.clear();
		// Thumbnails are loaded in the way the list uses for this storage type.
		listController.setLoadThumbnailType(location.type);
		switchToPath(new FileEntry(this, location.getPath(), title, false, null));
	}

	/**
	 * Switches select mode on or off. When switching off, clearChoices
	 * also unchecks all items and resets the choice mode.
	 */
	public void setSelectMode(boolean newSelectMode, boolean forceClearChoices)
	{
		// No-op when the mode does not change, so repeated calls do not rebuild selectionHelper or
		// touch the bars.
		if(isSelectMode != newSelectMode){
			Log.i(TAG, "setSelectMode: " + "isSelectMode:" + newSelectMode + " clearChoices:" + forceClearChoices);
			isSelectMode = newSelectMode;
			bottombarLeftShown = true;

			if (isSelectMode) {
				setActiveBottombarVisible(true);
				setPasteBottombarVisible(false);
				listController.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listController.requestLayout();
				// A new collector each time select mode starts, so items from an earlier selection
				// are not counted.
				selectionHelper = new FileCollector(FileBrowser.this);
			} else {
				setActiveBottombarVisible(false);
				// selectionHelper exists here because select mode was on, and turning it on
				// creates one.
				selectionHelper.clear();

				// With forceClearChoices false, the checked positions are kept. copySelected and
				// cutSelected rely on this after they have copied the selection.
				if (forceClearChoices){
					listController.clearChoices();
					for (int i = 0; i < listController.getChildCount(); i++) {
						((Checkable) listController.getChildAt(i)).setChecked(false);
					}
					listController.setChoiceMode(ListView.CHOICE_MODE_NONE);
					listController.requestLayout();
				}

				// A pending copy or move with items brings the paste bar back once select mode
				// ends.
				if ((hasPendingCopy || hasPendingMove) && selectedItems != null && selectedItems.size() > 0){
					setPasteBottombarVisible(true);
				}

			}
		}

	}

	public void handleSelectToggle()
	{
		// One button with three meanings: with a pending copy or move it cancels the paste;
		// otherwise it enters or leaves select mode.
		if (hasPendingCopy || hasPendingMove) {
			cancelPaste();
		} else if (isSelectMode == false) {
			setSelectModeOn(true);
			notifyListChanged();
		} else {
			setSelectModeOn(false);
		}
	}

	public void refreshUi()
	{
		// Updates the view-mode button on the UI thread.
		activity.runOnUiThread(new ViewModeButtonUpdater(FileBrowser.this));
	}

	/**
	 * @return True if the back press has been handled.
	 */
	public boolean onBackPressed()
	{
		// While the list is busy the press is reported as handled but nothing happens.
		boolean handled = true;

		if (!listController.isBusy()) {
			// Checked in this order: open drive panel, select mode, then a folder above; false
			// only at the root with nothing else open.
			if (driveInfoView.getVisibility() == View.VISIBLE) {
				setDrivePanelVisible(false);
			}
			else if (isSelectMode) {
				setSelectModeOn(false);
			}
			else if (pathStack.size() > 1) {
				switchToPath(null);
			}
			else {
				handled = false;
			}
		}

		return handled;
	}

	public void copySelected()
	{
		// Snapshots the checked items and marks a pending copy on local devices only; the paste
		// itself happens later in pasteFiles.
		if (!isLocalDevice()) {
			return;
		}

		selectedItems = getSelectedItems();
		setPendingOperation(true, false);
		updateCopyMoveStatus();
		// Leaving select mode after the flag is set makes setSelectMode show the paste bar, and
		// clearing is not forced, so the checked positions stay as they are.
		setSelectMode(false, false);
	}

	/**
	 * Same as copySelected, but marks a pending move.
	 */
	public void cutSelected()
	{
		if (!isLocalDevice()) {
			return;
		}

		// Snapshot taken before select mode ends, while the rows are still checked.
		selectedItems = getSelectedItems();
		setPendingOperation(false, true);
		updateCopyMoveStatus();
		setSelectMode(false, false);
	}

	@SuppressLint("NewApi")
	public void pasteFiles()
	{
		// Runs the pending copy or move into the current folder. Checks come in order: search
		// mode, then USB restriction, then an SD-card folder outside the app-specific directory.
		if (!isLocalDevice()) {
			return;
		}

		if (isSearchMode) {
			Log.w(TAG, "Paste error: CANNOT paste in search mode");
			Toast.makeText(activity, R.string.Cannot_paste_here, Toast.LENGTH_SHORT).show();
			return;
		}

		// Checks in the current folder are cleared before the target folder is read.
		clearSelection();
		String path = getCurrentPath();
		if (hasPendingCopy) {
			if (isUsbRestricted()) {
				showUsbPasteError();
				return;
			}
			// For a copy, a failed check returns before the clearing at the end, so the pending
			// copy and selectedItems are kept.
			if (isNonPrivateSdDir(path)) {
				showSelectDirectoryDialog();
				return;
			}
			// selectedItems is handed to the job before the field is cleared below.
			fileOperator.start(activity, FileAction.COPY, selectedItems, path);
		} else if (hasPendingMove) {
			// For a move, a failed check still reaches the clearing at the end, so the pending
			// move and selectedItems are dropped.
			if (isUsbRestricted()) {
				showUsbPasteError();
			} else if (isNonPrivateSdDir(path)) {
				showAppDirOnlyError();
			} else {
				fileOperator.start(activity, FileAction.MOVE, selectedItems, path);
			}
		}

		selectedItems = null;
		setPendingOperation(false, false);
		setPasteBottombarVisible(false);
	}

	public void cancelPaste()
	{
		// Drops the pending copy or move without running it and hides the paste bar.
		Log.i(TAG, "onPasteCancel");
		clearSelection();
		selectedItems = null;
		setPendingOperation(false, false);
		setPasteBottombarVisible(false);
	}

	public void showSortPopup(View view)
	{
		String currentPath = getCurrentPath();
		// Nothing shows before any folder is loaded.
		if (currentPath == null) {
			return;
		}

		// Checked items are saved into selectedItems while in select mode, before the sort changes
		// the list.
		saveSelectedItems();
		// The current connectivity result goes with the popup, so cloud folders that are offline
		// also show the error dialog here.
		sortPopup.showSortPopup(view, currentPath, listController.getFileBrowser(),
								   checkCloudConnected());
	}

	public void deleteSelected()
	{
		if (!isLocalDevice()) {
			return;
		}

		// Any pending copy or move is dropped.
		setPendingOperation(false, false);
		ArrayList<FileItem> selectedList = getSelectedItems();
		setSelectModeOn(false);

		if (selectedList == null || selectedList.size() == 0) {
			return;
		}

		if (isUsbRestricted()) {
			showUsbEditError();
			return;
		}

		if (isNonPrivateSdDir(getCurrentPath())) {
			showAppDirOnlyError();
			return;
		}

		String[] content = new String[selectedList.size()];

		for (int i = 0; i < selectedList.size(); i ++) {
			content[i] = selectedList.get(i).getName();
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_view_list, null);

		TextView text = (TextView) v.findViewById(R.id.message);

		// The wording is chosen by count: plural for two or more items.
		if (selectedList.size() > 1) {
			text.setText(R.string.Are_you_sure_you_want_to_delete_these);
		} else {
			text.setText(R.string.Are_you_sure_you_want_to_delete_this);
		}

		ListView listview = (ListView) v.findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_view_list_item, content));
		listview.setDivider(null);  // no divider lines

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.Confirm_Delete);
		b.setView(v);
		b.setPositiveButton(R.string.OK, new DeleteConfirmListener(FileBrowser.this, selectedList));
		b.setNegativeButton(R.string.Cancel, null);
		AlertDialog dialog = b.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	@TargetApi(19)
	public void printSelected()
	{
		if (!isLocalDevice()) {
			return;
		}

		if (printManager == null) {
			return;
		}

		setPendingOperation(false, false);
		int numImageItems = selectionHelper.getImageFiles().size();
		int numDocumentItems = selectionHelper.getPdfFiles().size();

		ArrayList<FileItem> selectedList = getSelectedItems();
		if ((selectedList.size() == 0) || ((selectedList.size() != numImageItems) && (selectedList.size() != numDocumentItems))) {
			return;
		}
		setSelectModeOn(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (printManager == null) {
				return;
			}

			// Each file becomes its own print job.
			if (selectedList.size() == numImageItems) {
				// print image file
				for (FileItem fi : selectedList) {
					String imagePath = fi.getPath();
					String name = fi.getName();
					String jobname = activity.getString(R.string.app_name) + " Image: " + name;
					PrintHelper printHelper = new PrintHelper(activity);
					printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
					// The whole file is decoded at full size and PrintHelper scales it to the
					// page.
					Bitmap bmp = BitmapFactory.decodeFile(imagePath);
					printHelper.printBitmap(jobname, bmp);
				}
			} else {
				// print document file
				for (FileItem fi : selectedList) {
					String documentPath = fi.getPath();
					String name = fi.getName();
					// The document adapter gets the file path and its display name for the job.
					DocumentPrintAdapter documentPrintAdapter = new DocumentPrintAdapter(FileBrowser.this, name, documentPath);
					String jobname = activity.getString(R.string.app_name) + " Document: " + name;
					printManager.print(jobname, documentPrintAdapter, null);
				}
			}
		}
	}

	public void downloadSelectedFiles(DownloadService downloadService)
	{
		ArrayList<FileItem> selectedList = getSelectedItems();

		if (selectedList == null || selectedList.size() == 0) {
			return;
		}

		File downloadDir = new File(FileUtils.getDownloadDirectory());
		if (!downloadDir.exists()) {
			Log.w(TAG, "Download folder is not exist, create folder: " + FileUtils.getDownloadDirectory());
			downloadDir.mkdirs();
		}

		// Remembered so the download button reappears when a BOX device is opened again.
		mPendingDownload = true;

		if (listController.getFileBrowser() instanceof GoogleDriveBrowser) {
			for (FileItem item : selectedList) {
				DownloadTask task = new DownloadTask(item, FileUtils.getDownloadDirectory());

				downloadService.enqueueDriveTask(task, ((GoogleDriveBrowser) listController.getFileBrowser()).getDrive());
			}
		} else if (listController.getFileBrowser() instanceof BoxBrowser) {
			for (FileItem item : selectedList) {
				DownloadTask task = new DownloadTask(item, FileUtils.getDownloadDirectory());

				downloadService.enqueueBoxTask(task);
			}
		}

		// After queuing, select mode ends and the download button is shown.
		setSelectModeOn(false);
		setActiveBottombarVisible(false);
		setDownloadVisible(true);
	}

	public void showInfo()
	{
		if (!isLocalDevice()) {
			return;
		}

		setPendingOperation(false, false);
		ArrayList<FileItem> selectedList = getSelectedItems();

		if (selectedList == null || selectedList.size() == 0) {
			return;
		}

		// Stored in selectedItems because getSelectionSizeText reads that field rather than a
		// parameter.
		selectedItems = selectedList;
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.Info);
		b.setMessage(getSelectionSizeText(0));
		b.setPositiveButton(R.string.OK,new InfoCloseListener(FileBrowser.this));
		infoDialog = b.show();
		infoDialog.setCanceledOnTouchOutside(false);
		fileOperator.start(activity, FileAction.CALCULATE_SIZE, selectedList, null);
	}

	public void createFolder(String name)
	{
		if (!isLocalDevice()) {
			return;
		}

		LocalBrowser browser = getCurrentLocalDevice();
		if (browser == null) {
			return;
		}

		// Select mode also ends when a check blocks the action.
		if (isUsbRestricted()) {
			showUsbEditError();
			setSelectModeOn(false);
			return;
		}

		if (isNonPrivateSdDir(getCurrentPath())) {
			showAppDirOnlyError();
			setSelectModeOn(false);
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_view_input, null);

		EditText text = (EditText)v.findViewById(R.id.edit_input);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		if (name != null)
			text.setText(name);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.Create_New_Folder);
		b.setView(v);
		b.setPositiveButton(R.string.OK, new CreateFolderClickListener(FileBrowser.this, text, browser));
		b.setNegativeButton(R.string.Cancel, null);
		AlertDialog dialog = b.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	public void renameSelected(String name)
	{
		if (!isLocalDevice()) {
			return;
		}

		setPendingOperation(false, false);

		ArrayList<FileItem> selectedList = getSelectedItems();
		if (selectedList == null || selectedList.size() != 1) {
			return;
		}

		LocalFileItem item = (LocalFileItem)selectedList.get(0);
		LocalBrowser browser = getCurrentLocalDevice();
		if (item == null || browser == null) {
			return;
		}

		if (isUsbRestricted()) {
			showUsbEditError();
			setSelectModeOn(false);
			return;
		}

		// Unlike create and delete, the SD-card check uses the item's own path.
		if (isNonPrivateSdDir(item.getPath())) {
			showAppDirOnlyError();
			setSelectModeOn(false);
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_view_input, null);

		if (name == null || name.length() <= 0)
			name = item.getName();

		// The target sits in the same parent folder; RenameClickListener gets both the old and the
		// new item.
		LocalFileItem newFile = new LocalFileItem(name , item.getParentPath());

		EditText text = (EditText)v.findViewById(R.id.edit_input);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		text.setText(newFile.getName());
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.Rename);
		b.setView(v);
		b.setPositiveButton(R.string.OK, new RenameClickListener(FileBrowser.this, text, browser, newFile, item));

		b.setNegativeButton(R.string.Cancel, cancelListener);

		AlertDialog dialog = b.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	public void shareSelected(View v)
	{
		if (!isLocalDevice()){
			return;
		}

		ArrayList<FileItem> selectedList = getSelectedItems();

		if (selectedList == null || selectedList.size() == 0) {
			return;
		}

		ArrayList<Uri> uris = new ArrayList<Uri>();
		String absolutePath = "";
		for (FileItem fi : selectedList) {
			absolutePath += fi.getPath() + ";";

			Uri uri = null;
			if (fi.getCategory() == FileCategory.Image) {
				uri = getImageUri(activity, fi.getPath());
			} else if (fi.getCategory() == FileCategory.Video) {
				uri = getVideoUri(activity, fi.getPath());
			}

			if (uri == null) uri = Uri.parse(fi.getPath());
			uris.add(uri);
			if (uri != null)
				Log.d(TAG, "[onShare]" + uri.toString());
		}

		shareHelper.show(v, absolutePath, uris, selectedList.size());
	}

	public void setAccount(String account, String authToken)
	{
		if(listController.getFileBrowser() instanceof GoogleDriveBrowser) {
			((GoogleDriveBrowser) listController.getFileBrowser()).setAccountName(account);
		} else if(listController.getFileBrowser() instanceof BoxBrowser) {
			((BoxBrowser) listController.getFileBrowser()).setAccount(account, authToken);
		}

		// The stack must be non-empty. The browser is rebuilt from the storage root, so the account
		// is browsed from the top of the device. A null account signs out.
		FileEntry rootEntry = pathStack.get(0);  // back to storage location
		pathStack.clear();
		listController.resetViewPager();
		switchToPath(rootEntry);
		// Logout stays visible only while an account is set.
		setLogoutVisible(account != null);
	}

	public void loadPath(String path, boolean isNetworkUp, boolean search, boolean forceReload)
	{
		if (path != null) {
			SortField field = sortPopup.loadSortType(path);
			SortOrder order = sortPopup.loadSortOrder(path);
			// The popup is updated to the stored field before the load uses it.
			sortPopup.applySortField(field);

			// In list view without forceReload, load is skipped when isSettingChanged returns false.
			// Grid view and forced reloads always load.
			if (!forceReload && listController.getViewType() == ViewMode.List
				&& !isSettingChanged(path, isNetworkUp, search, field, order)) {
				// When nothing changed, only the drive panel is hidden.
				setDrivePanelVisible(false);
			} else {
				listController.getFileBrowser().load(path, isNetworkUp, search, field, order);
			}
		}
	}

	public void showSearchDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_view_input, null);

		EditText text = (EditText)v.findViewById(R.id.edit_input);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		text.setHint(R.string.Search_hint);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.Search);
		b.setView(v);
		// SearchClickListener reads the typed text when OK is pressed.
		b.setPositiveButton(R.string.OK, new SearchClickListener(FileBrowser.this, text));
		b.setNegativeButton(R.string.Cancel, null);
		AlertDialog dialog = b.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	public void setActiveBottombarVisible(boolean visible)
	{
		// This and the setters below each post a small runnable through runOnUiThread, which runs
		// it at once on the UI thread or queues it from any other thread.
		activity.runOnUiThread(new ActiveBottombarVisibility(FileBrowser.this, visible));
	}

	public void setLoadingVisible(boolean visible)
	{
		activity.runOnUiThread(new ToggleProgressTask(FileBrowser.this, visible));
	}

	public void setRefreshVisible(boolean visible)
	{
		activity.runOnUiThread(new RefreshButtonVisibility(FileBrowser.this, visible));
	}

	public void setPasteBottombarVisible(boolean visible)
	{
		activity.runOnUiThread(new PasteBottombarVisibility(FileBrowser.this, visible));
	}

	public void setDrivePanelVisible(boolean visible)
	{
		activity.runOnUiThread(new DrivePanelVisibility(FileBrowser.this, visible));
	}

	public void setDownloadVisible(boolean visible)
	{
		activity.runOnUiThread(new DownloadButtonVisibility(this, visible));
	}

	public void setLogoutVisible(boolean visible)
	{
		activity.runOnUiThread(new LogoutButtonVisibility(FileBrowser.this, visible));
	}

	public void toggleToolsBar()
	{
		activity.runOnUiThread(new ToolsBarToggleTask(FileBrowser.this));
	}

	public void updateBottombarIcons()
	{
		// Cloud devices keep their bars as they are.
		if (!isLocalDevice())
			return;

		// Only one half of activeBottombar is visible at a time, and the more button's icon
		// switches between its left and right variants with it.
		if (bottombarLeftShown) {
			((SingleLineTextView) activeBottombar.findViewById(R.id.btn_more))
			.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_common_icon_more_left, 0, 0, 0);
			activeBottombar.findViewById(R.id.bottombar_left).setVisibility(View.VISIBLE);
			activeBottombar.findViewById(R.id.bottombar_right).setVisibility(View.GONE);
		} else {
			((SingleLineTextView) activeBottombar.findViewById(R.id.btn_more))
			.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_common_icon_more_right, 0, 0, 0);
			activeBottombar.findViewById(R.id.bottombar_left).setVisibility(View.GONE);
			activeBottombar.findViewById(R.id.bottombar_right).setVisibility(View.VISIBLE);
		}
	}

	public void toggleBottombar()
	{
		// Flipping halves is allowed only in select mode on a local device.
		if (!isSelectMode || !isLocalDevice()) {
			return;
		}

		bottombarLeftShown = !bottombarLeftShown;
		updateBottombarIcons();
	}

	public void saveSelectedItems(){
		// Outside select mode selectedItems is left as it is, so a pending copy or move list
		// survives.
		if (isSelectMode)
			selectedItems = getSelectedItems();
	}

	public void restoreSelection(){
		// Clears every check, then in select mode checks each saved item again by finding it in
		// the current list with indexOf, which depends on how FileItem defines equality.
		listController.clearChoices();
		for (int i = 0; i < listController.getChildCount(); i++) {
			((Checkable) listController.getChildAt(i)).setChecked(false);
		}
		listController.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listController.requestLayout();

		if (isSelectMode){
			if(selectedItems == null){
				Log.w(TAG, "updateSelectMode error: mSelectedItemList is null");
			} else {
				ArrayList<FileItem> list = new ArrayList<FileItem>();
				// The lookup list holds every item the current browser reports, not only visible
				// rows.
				for(int i = 0; i < listController.getFileBrowser().getCount(); i++){
					list.add(listController.getItemAtPosition(i));
				}
				listController.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				for(FileItem item : selectedItems){
					int checkIndex = list.indexOf(item);
					listController.setItemChecked(checkIndex, true);
				}

				listController.requestLayout();
			}
		}
	}

	public boolean updateUnmountMenu(View v)
	{
		// Unmount is offered only for SDCARD and USB; the returned flag tells showSettingPopup to
		// add the entry so the popup is sized for it.
		if (getCurrentDevice().type == StorageType.SDCARD || getCurrentDevice().type == StorageType.USB) {
			((SingleLineTextView) v.findViewById(R.id.btn_unmount)).setVisibility(View.VISIBLE);
			return true;
		} else {
			((SingleLineTextView) v.findViewById(R.id.btn_unmount)).setVisibility(View.GONE);
			return false;
		}
	}

	@SuppressLint("NewApi")
	private boolean isNonPrivateSdDir(String targetDir)
	{
		// API 19 or later with a checked SD-card device only: true when targetDir is outside every
		// app-specific files directory on that card. Example: card /storage/sd with files dir
		// /storage/sd/Android/data/pkg/files; /storage/sd/Music gives true, a target inside the
		// files dir gives false.
		if (!FileUtils.isBuggyFirmware() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StorageLocation device = getSelectedDevice();
			if (device != null &&
				device.type == StorageType.SDCARD) {

				File[] mfiles = activity.getExternalFilesDirs(null);

				for (File file : mfiles) {
					if (file != null) Log.d(TAG, "[isNonPrivateDirOnSDForKitKat] getExternalFilesDirs:" + file);
					// Files directories on other volumes do not start with the card path and are
					// skipped.
					if (file != null && file.getAbsolutePath().startsWith(device.path)) {
						if (!targetDir.startsWith(file.getAbsolutePath())) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	private void setPendingOperation(boolean copy, boolean move)
	{
		// Callers pass at most one true, so copy and move are never pending together.
		hasPendingCopy = copy;
		hasPendingMove = move;
	}

	public void selectAllItems()
	{
		// Checks every row the browser reports and adds each to selectionHelper; it does not turn
		// select mode on itself.
		if (listController.isBusy()) {
			return;
		}

		if (selectionHelper == null) {
			selectionHelper = new FileCollector(FileBrowser.this);
		}

		listController.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < listController.getFileBrowser().getCount(); i++) {
			listController.setItemChecked(i, true);
			selectionHelper.add(listController.getItemAtPosition(i));
		}
		listController.requestLayout();
		notifyListChanged();
	}

	public void clearSelection()
	{
		// Select mode stays on; selectionHelper must already exist.
		if (listController.isBusy()) {
			return;
		}

		listController.clearChoices();
		selectionHelper.clear();
		for (int i = 0; i < listController.getFileBrowser().getCount(); i++) {
			listController.setItemChecked(i, false);
		}
		// The visible row views are unchecked directly as well as through the list's positions.
		for (int i = 0; i < listController.getChildCount(); i++) {
			((Checkable) listController.getChildAt(i)).setChecked(false);
		}
		listController.requestLayout();
		notifyListChanged();
	}

	public LocalBrowser getSecondaryLocalFolder()
	{
		// The browser one level below the current one, when it is local; otherwise null.
		if (listController.getPreviousFileBrowser() instanceof LocalBrowser) {
			return (LocalBrowser) listController.getPreviousFileBrowser();
		}
		return null;
	}

	public LocalBrowser getCurrentLocalDevice()
	{
		if (listController.getFileBrowser() instanceof LocalBrowser) {
			return (LocalBrowser) listController.getFileBrowser();
		}
		return null;
	}

	public void notifyListChanged(){
		activity.runOnUiThread(new ActionButtonsUpdater(FileBrowser.this));
	}

	public StorageLocation getCurrentDevice(){
		return currentDevice;
	}

	public String getCurrentPath()
	{
		// The top entry's path, or null before any folder is opened.
		return (pathStack != null && pathStack.size() != 0) ?
			   pathStack.get(pathStack.size() - 1).path : null;
	}

	public void signOut()
	{
		// A null account reloads from the device root and hides logout.
		setAccount(null, null);
		if(driveInfoView.getVisibility() == View.VISIBLE) {
			setRefreshVisible(false);
		}
	}

	public void showSettingPopup(View v)
	{
		LayoutInflater inflater = (LayoutInflater) activity
			.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupview = inflater.inflate(R.layout.view_popup_setting, null, false);

		popupMenuIds = new ArrayList<Integer>();
		popupMenuIds.add(R.id.btn_about);
		if (updateUnmountMenu(popupview)) {
			popupMenuIds.add(R.id.btn_unmount);
		}

		for (int i = 0; i < popupMenuIds.size(); i ++) {
			int id = popupMenuIds.get(i);
			popupview.findViewById(id).setEnabled(true);
			popupview.findViewById(id).setOnClickListener(new SettingPopupClickListener(FileBrowser.this));
		}

		// -1 leaves every entry enabled.
		if (disabledMenuId != -1)
			popupview.findViewById(disabledMenuId).setEnabled(false);

		int h = popupMenuIds.size() *
				(int) activity.getResources().getDimension(R.dimen.popup_window_height);
		int w = (int) activity.getResources().getDimension(R.dimen.popup_window_width);

		FileUtils.showPopupBelow(activity, popupview, w, h, v, 0, 0, false);
	}

	public void showBrowserTypePopup(View v)
	{
		Log.d(TAG, "Show browser type popup");

		// Grid and list always appear and recent-open sort only on local devices, so the popup is
		// two or three rows tall.
		popupMenuIds = new ArrayList<Integer>();
		popupMenuIds.add(R.id.btn_browsertype_grid);
		popupMenuIds.add(R.id.btn_browsertype_list);
		if (isLocalDevice()) {
			popupMenuIds.add(R.id.btn_sort_recent_open);
		}

		// Checked items are saved before the view mode can change.
		saveSelectedItems();

		LayoutInflater inflater = (LayoutInflater) activity
			.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupview = inflater.inflate(R.layout.view_popup_browsertype, null, false);

		View vi = popupview.findViewById(R.id.btn_sort_recent_open);
		vi.setVisibility(isLocalDevice() ? View.VISIBLE : View.GONE);

		for (int i = 0; i < popupMenuIds.size(); i ++) {
			int id = popupMenuIds.get(i);
			popupview.findViewById(id).setEnabled(true);
			popupview.findViewById(id).setOnClickListener(new BrowserTypeClickListener(FileBrowser.this));
		}

		// The entry for the mode already shown is disabled.
		if (listController.getViewType() == ViewMode.Grid)
			popupview.findViewById(R.id.btn_browsertype_grid).setEnabled(false);
		else
			popupview.findViewById(R.id.btn_browsertype_list).setEnabled(false);

		int h = popupMenuIds.size() *
				(int) activity.getResources().getDimension(R.dimen.popup_window_height);
		int w = (int) activity.getResources().getDimension(R.dimen.popup_window_width);

		FileUtils.showPopupBelow(activity, popupview, w, h, v, 0, 0, false);
	}

	public void setSelectModeOn(boolean newSelectMode){
		// Like setSelectMode, but leaving select mode always clears the checked positions, so the
		// selection must be read before calling it with false.
		if(isSelectMode != newSelectMode){
			Log.i(TAG, "setSelectMode: " + newSelectMode);
			isSelectMode = newSelectMode;
			bottombarLeftShown = true;

			if (isSelectMode) {
				setActiveBottombarVisible(true);
				setPasteBottombarVisible(false);
				listController.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listController.requestLayout();
				// A new collector each time select mode starts.
				selectionHelper = new FileCollector(FileBrowser.this);
			} else {
				setActiveBottombarVisible(false);
				listController.clearChoices();
				selectionHelper.clear();
				for (int i = 0; i < listController.getChildCount(); i++) {
					((Checkable) listController.getChildAt(i)).setChecked(false);
				}
				listController.setChoiceMode(ListView.CHOICE_MODE_NONE);
				listController.requestLayout();

				if ((hasPendingCopy || hasPendingMove) && selectedItems != null && selectedItems.size() > 0){
					setPasteBottombarVisible(true);
				}
			}
		}
	}

	private void showErrorDialog(int id)
	{
		// Shared error dialog with a single OK button that only closes it.
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.Error)
		.setMessage(id)
		.setPositiveButton(R.string.OK, null)
		.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	public static void triggerMediaScanner(Activity activity, int action)
	{
		// action 1 scans the current folder from the static pathStack, and any other value scans
		// the download directory; nothing happens before a folder is on the stack.
		if (pathStack.size() > 0) {
			String mPath = "";

			if (action == 1) {
				mPath = pathStack.get(pathStack.size() - 1).path;
			} else {
				mPath = FileUtils.getDownloadDirectory();
			}

			Log.d(TAG, "onTriggerMediaScanner path=" + mPath);

			MediaScannerConnection.scanFile(activity,
				new String[] {mPath}, null,
				new MediaScanLogger());
		}
	}

	String formatPath(String path)
	{
		// Split Path by /
		String path_lines[] = path.split("/");
		String format_path = "";

		// Format the Path with | symbol
		for (String path_line : path_lines) {
			if (!path_line.isEmpty()) {
				format_path = format_path + " | " + path_line;
			}
		}
		return format_path;
	}

	/**
	 * Opens the clicked folder or file, or updates the selection in select mode.
	 */
	@Override
	public void onItemClick(AdapterViewBase<?> parent, View v, int position, long id)
	{
		// Clicks are ignored while the list is busy.
		if(listController.isBusy())
			return;

		if (isSelectMode) {
			// With no item left checked, select mode is turned off;
			// otherwise the selection helper follows the checked state.
			if (listController.getCheckedItemCount() == 0) {
				setSelectModeOn(false);
			} else {
				if (listController.isItemChecked(position)){
					selectionHelper.add((FileItem) parent.getItemAtPosition(position));
				} else {
					selectionHelper.remove((FileItem) parent.getItemAtPosition(position));
				}
				notifyListChanged();
			}
		} else {
			// Outside select mode, folders open as a new stack level and local files go to
			// startActivityToViewFile; other files are not opened by a click.
			FileItem item = (FileItem) (parent.getItemAtPosition(position));

			if (item.getKind() == FileKind.Folder) {
				// Remembers the clicked position in the list controller before the folder opens.
				listController.setArrowIndex(position);

				String path = item.getPath();
				String title = item.getName();
				// Box folders are titled by getParentPath() instead of getName().
				if(currentDevice.type == StorageType.BOX)
					title = ((BoxFileItem)item).getParentPath();

				switchToPath(new FileEntry(this, path, title, false, null));
			} else if (item.getKind() == FileKind.File) {
				if (item instanceof LocalFileItem) {
					startActivityToViewFile(activity, (LocalFileItem)item);
				}
			}
		}
	}

	/**
	 * Called from ListView.OnItemClickListener.
	 *
	 * Opens the clicked folder or file, or updates the selection in select mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Same rules as the grid overload above.
		if(listController.isBusy())
			return;

		if (isSelectMode) {
			// With no item left checked, select mode is turned off;
			// otherwise the selection helper follows the checked state.
			if (listController.getCheckedItemCount() == 0) {
				setSelectModeOn(false);
			} else {
				if (listController.isItemChecked(position)) {
					selectionHelper.add((FileItem) parent.getItemAtPosition(position));
				} else {
					selectionHelper.remove((FileItem) parent.getItemAtPosition(position));
				}
				notifyListChanged();
			}
		} else {
			FileItem item = (FileItem) (parent.getItemAtPosition(position));
			if (item.getKind() == FileKind.Folder) {
				listController.setArrowIndex(position);

				String path = item.getPath();
				String title = item.getName();
				if(currentDevice.type == StorageType.BOX)
					title = ((BoxFileItem)item).getParentPath();

				switchToPath(new FileEntry(this, path, title, false, null));
			} else if (item.getKind() == FileKind.File) {
				if (item instanceof LocalFileItem) {
					startActivityToViewFile(activity, (LocalFileItem) item);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterViewBase<?> parent, View v, int position, long id) {
		// Consumes the long click in every case; while busy or while the paste bar is showing it
		// does nothing else. Otherwise it enters select mode and checks the pressed row.
		if (listController.isBusy())
			return true;

		if (pasteBottombar.isShowing())
			return true;

		// Select mode comes first, since turning it on creates the selectionHelper used just
		// below.
		setSelectModeOn(true);

		listController.setItemChecked(position, true);

		selectionHelper.add((FileItem) parent.getItemAtPosition(position));

		notifyListChanged();

		return true;
	}

	/**
	 * Called from ListView.OnItemLongClickListener.
	 *
	 * @return True if the long-click event has been consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id){
		// Same rules as the grid overload above.
		if(listController.isBusy())
			return true;

		if (pasteBottombar.isShowing())
			return true;

		setSelectModeOn(true);

		listController.setItemChecked(position, true);

		selectionHelper.add((FileItem) parent.getItemAtPosition(position));

		notifyListChanged();

		return true;
	}
}

/*
 * Static helpers shared by the file manager: storage sizes via StatFs, MediaStore lookups of a
 * file's MIME type, collision-free file naming, discovery of removable mount points from the
 * output of the mount command, and a single app-wide popup window. The excludedPaths set is shared
 * state guarded by its own monitor. isExcludedPath reads it, and getExternalMountPoints filters
 * every candidate through it, so paths added with addExcludedPath drop out of later scans. The
 * popupWindow field is also shared: showPopupBelow fills it and PopupDismissListener resets it to
 * null on dismissal, which is what lets the next popup open.
 */
package com.torletro.filemanager.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.Display;
import android.view.View;
import android.widget.PopupWindow;

import com.torletro.filemanager.browse.DriveFileItem;
import com.torletro.filemanager.downloader.DownloadTask;
import com.google.api.services.drive.model.File;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
	/**
	 * Paths hidden from mount-point scans; every access in this class locks on the set itself.
	 */
	private static HashSet<String> excludedPaths = new HashSet<String>();
	/**
	 * The one popup currently open, or null; package-visible so PopupDismissListener can clear it.
	 */
	static PopupWindow popupWindow = null;

	/**
	 * Get storage space size in Gb of a specific path
	 * 
	 * @param path
	 *            The path to file or directory
	 * @return Storage space in Gb
	 */
	public static double getTotalSpaceGb(final String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		// The byte count is formed in long before the double divisions: 1,000,000 blocks of 4096
		// bytes give 4,096,000,000 bytes, about 3.81 Gb.
		return stat.getBlockCount() * blockSize / 1024.0 / 1024.0 / 1024.0;

	}

	/**
	 * Sum up the file size of all the given file, skipping files that have
	 * export links
	 */
	public static long sumFileSizes(final ArrayList<DownloadTask> list) {
		long size = 0;
		Iterator<DownloadTask> it = list.iterator();
		while (it.hasNext()) {
			DownloadTask task = it.next();
			// Every task's item must be a DriveFileItem, or this cast throws; an empty list yields
			// 0.
			DriveFileItem driveItem = (DriveFileItem) task.item;
			File file = driveItem.getDriveFile();
			// Files with export links add nothing to the total, nor does a file Drive gives no size,
			// one with no content to download.
			if (!hasExportLinks(file) && file.getFileSize() != null) {
				size += file.getFileSize();
			}
		}
		return size;
	}

	public static java.io.File getExternalCacheFile(final Context context,
			final String url) {
		// Returns null unless external storage is mounted; url is used unchanged as the child name
		// under the external cache directory.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
			return null;

		java.io.File dir = context.getExternalCacheDir();
		return new java.io.File(dir, url);
	}

	public static String getAppVersionName(final Activity activity) {
		String versionName = "1.0"; // init Name
		try {
			versionName = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getMimeType(final Activity activity,
			final String fileName) {
		// Tries the video, image and audio tables in that order and keeps the first non-null
		// answer, so a file known to none yields null. Images.Media.MIME_TYPE is the inherited
		// MediaColumns.MIME_TYPE constant, so each query reads the mime_type column.
		String mimeString = queryMediaColumn(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, activity, fileName,
				MediaStore.Images.Media.MIME_TYPE);
		if (mimeString == null) {
			mimeString = queryMediaColumn(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, activity, fileName,
					MediaStore.Images.Media.MIME_TYPE);
			if (mimeString == null) {
				mimeString = queryMediaColumn(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, activity, fileName,
						MediaStore.Images.Media.MIME_TYPE);
			}
		}
		return mimeString;
	}

	public static String queryMediaColumn(final Uri uri,
			final Context context, final String fileName, final String column) {
		String result = null;
		if (uri == null) {
			return null;
		}
		String[] projection = { BaseColumns._ID,
				MediaColumns.MIME_TYPE,
				MediaColumns.DATA, };
		// Matches rows whose stored data path equals fileName exactly, so callers must pass the
		// full path; only the first matching row is read.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				"_data=?", new String[] { fileName }, null);
		// Test to see if any map to the file path
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// A column other than the three below keeps index 0, which is the _ID column of
				// the projection.
				int columnIndex = 0;
				if (column.equals(BaseColumns._ID)) {
					columnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				} else if (column.equals(MediaColumns.MIME_TYPE)) {
					columnIndex = cursor
							.getColumnIndexOrThrow(MediaColumns.MIME_TYPE);
				} else if (column.equals(MediaColumns.DATA)) {
					columnIndex = cursor
							.getColumnIndexOrThrow(MediaColumns.DATA);
				}
				result = cursor.getString(columnIndex);
			}
			// Closed for every non-null cursor, including one with no rows, which leaves result
			// null.
			cursor.close();
		}
		return result;
	}

	public static String uniqueFileName(final String path,
			String fileName, final CopyMode mode) {
		java.io.File file = new java.io.File(path, fileName);
		if (!file.exists())
			return fileName;

		String base = fileName;
		String ext = "";
		int postfix = 0;

		// Get base file name and extension
		Pattern p = Pattern.compile("(.+)(\\.\\w+)");
		Matcher m = p.matcher(fileName);
		if (file.isFile() && m.matches()) {
			base = m.group(1);
			ext = m.group(2);
		}

		// Check existing postfix
		if (mode == CopyMode.DOWNLOAD) {
			p = Pattern.compile("(.+)\\s\\((\\d+)\\)");
			m = p.matcher(base);
			if (m.matches()) {
				base = m.group(1);
				postfix = Integer.parseInt(m.group(2));
			}
		}

		// Counts up from postfix + 1 and returns the first name not present in path, e.g. "report
		// (1).txt", then "report (2).txt".
		for (;;) {
			postfix++;
			fileName = base + " (" + postfix + ")" + ext;
			file = new java.io.File(path, fileName);
			if (!file.exists())
				return fileName;
		}
	}

	public static boolean hasExportLinks(final File file) {
		return file.getExportLinks() != null;
	}

	public static double getAvailableStorageGb(final String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		return stat.getAvailableBlocks() * blockSize / 1024.0 / 1024.0
				/ 1024.0;
	}

	public static String getDownloadDirectory() {
		return Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}

	public static String getFileExtension(final String fileName) {
		// No dot, or a dot only at index 0, gives "", so ".bashrc" has no extension; otherwise the
		// text after the last dot, e.g. "gz" for "a.tar.gz" and "" for "name.".
		int i = fileName.lastIndexOf('.');
		if (i > 0) {
			return fileName.substring(i + 1);
		} else {
			return "";
		}
	}

	public static HashSet<String> getExcludedPaths() {
		// Returns the shared set itself, not a copy; the lock covers only the return, so a caller
		// iterating it must lock on the set too.
		synchronized (excludedPaths) {
			return excludedPaths;
		}
	}

	public static void clearExcludedPaths() {
		synchronized (excludedPaths) {
			excludedPaths.clear();
		}
	}

	public static void addExcludedPath(final String path) {
		synchronized (excludedPaths) {
			excludedPaths.add(path);
		}
	}

	public static void removeExcludedPath(final String path) {
		synchronized (excludedPaths) {
			excludedPaths.remove(path);
		}
	}

	public static boolean isExcludedPath(final String path) {

		// Null or empty paths count as excluded.
		if (path == null || path.length() == 0)
			return true;

		// Remove prefix
		String filePath = path.startsWith("file://") ? path.substring(7) : path;

		synchronized (excludedPaths) {
			for (String excluded : excludedPaths) {
				// Remove prefix
				excluded = excluded.startsWith("file://") ? excluded.substring(7)
						: excluded;
				int excludedLength = excluded.length();
				int filePathLength = filePath.length();
				// Matches whole path segments: excluded "/storage/sdcard1" covers
				// "/storage/sdcard1" and "/storage/sdcard1/DCIM" but not "/storage/sdcard10".
				if (filePath.indexOf(excluded) == 0
						&& (filePathLength == excludedLength || (filePathLength > excludedLength && filePath
								.charAt(excludedLength) == '/'))) {
					// This is an excluded path
					return true;
				}
			}
		}

		return false;
	}

	public static HashSet<String> getExternalMountPoints() {
		HashSet<String> mountPoints = new HashSet<String>();

		String mountOutput = "";
		// Stderr is merged into stdout; on any exception the output stays as read so far, and with
		// nothing read the result is an empty set.
		try {
			java.lang.Process process = new ProcessBuilder().command("mount")
					.redirectErrorStream(true).start();
			process.waitFor();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				mountOutput = mountOutput + new String(buffer, 0, count);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parse output
		String[] lines = mountOutput.split("\n");
		for (String line : lines) {
			// Keeps lines naming vold or fuse, then a listed filesystem type, then rw or ro,
			// case-insensitively, and drops any mentioning asec. For example "/dev/fuse
			// /storage/sdcard1 fuse rw" passes and contributes /storage/sdcard1.
			if (!line.toLowerCase(Locale.US).contains("asec")
					&& line.matches("(?i).*(vold|fuse).*(fat|ntfs|fuse|ufsd|fuseblk).*(rw|ro).*")) {
				// Fields split on single spaces are each tested, so one line can add several
				// paths; the HashSet drops duplicates.
				String[] parts = line.split(" ");
				for (String p : parts) {
					if (p.startsWith("/storage")) {
						// Skip external storage directory
						if (!p.toLowerCase(Locale.US).contains("vold")
								&& !p.toLowerCase(Locale.US).contains("/legacy")
								&& !p.toLowerCase(Locale.US).contains("/obb")
								&& !p.equals(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath())) {
							if (!isExcludedPath(p)) {
								mountPoints.add(p);
							}
						}
					} else if (p.startsWith("/mnt") && !p.toLowerCase(Locale.US).contains("vold")
							&& !p.toLowerCase(Locale.US).contains("/media_rw") && !p.toLowerCase(Locale.US).contains("/shell/emulated")){
						if (!isExcludedPath(p)) {
							mountPoints.add(p);
						}
					}
				}
			}
		}

		return mountPoints;
	}

	/**
	 * Show a PopupWindow starting from a view specified by anchor
	 * 
	 * @param activity
	 *            the parent activity
	 * @param popupView
	 *            the view to show
	 * @param width
	 *            width of the popup window to be displayed
	 * @param height
	 *            height of the popup window to be displayed
	 * @param anchor
	 *            anchor view
	 * @param xoff
	 *            The popup's x offset
	 * @param yoff
	 *            The popup's y offset
	 * @param centerH
	 *            whether to show the popup window horizontally centered
	 */
	public static void showPopupBelow(final Activity activity,
			final View popupView, final int width, final int height,
			final View anchor, int xoff, int yoff, final boolean centerH) {
		// While a popup is showing this call does nothing; a new window is built only after the
		// previous one is dismissed and its reference cleared.
		if (popupWindow == null || !popupWindow.isShowing()) {
			popupWindow = new PopupWindow(popupView, width, height, true);
			// A background plus outside-touchable lets a touch outside the window dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(activity
					.getResources()));
			popupWindow.setOutsideTouchable(true);
			int startX = 0;
			if (centerH) {
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				// Drop-down offsets are relative to the anchor's left edge, so the anchor's window
				// x is subtracted: display 1366, popup 400 and anchor at 100 give (1366 - 400) / 2
				// - 100 = 383.
				startX = (display.getWidth() - popupWindow.getWidth()) / 2;
				int[] locations = new int[2];
				anchor.getLocationInWindow(locations);
				startX -= locations[0];
			}
			xoff += startX;
			popupWindow.showAsDropDown(anchor, xoff, yoff);
			popupWindow.setOnDismissListener(new PopupDismissListener());
		}
	}

	public static void dismissPopup() {
		// Dismissal triggers PopupDismissListener, which clears the shared reference.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public static boolean isSlateBookDevice () {
		StringBuilder sb = new StringBuilder();
		sb.append(Build.MANUFACTURER);
		sb.append("/");
		sb.append(Build.MODEL);
		return sb.toString().equals("Hewlett-Packard/HP SlateBook 14 PC");
	}

	/* 
	 * Returns true on a SlateBook device whose incremental build version is
	 * not older than 4.4.2-17r25.1 (compared character by character).
	 */
	public static boolean isBuggyFirmware () {
		String issueResolveVersion = "4.4.2-17r25.1".toLowerCase();
		String currentVersion = Build.VERSION.INCREMENTAL.toLowerCase();
		
		if(isSlateBookDevice()){
			// Compares only up to the shorter length; the first differing character decides, and
			// when one string is a prefix of the other the result is true.
			int length;
			if(issueResolveVersion.length() < currentVersion.length()){
				length = issueResolveVersion.length();
			}
			else{
				length =  currentVersion.length();
			}
			for(int i = 0 ; i < length ;i++){
				if(issueResolveVersion.charAt(i) > currentVersion.charAt(i)){
					return false;
				}else if(issueResolveVersion.charAt(i) < currentVersion.charAt(i)){
					return true;
				}
				
			}
			return true;
		}else{
			return false;
		}
	}
}

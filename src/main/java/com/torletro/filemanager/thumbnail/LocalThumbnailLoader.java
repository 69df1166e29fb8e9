/*
 * Picks a list thumbnail by file category. APKs get their launcher icon, stretched to the
 * thumbnail dimensions. Images, videos and music go through MediaStore under the shared semaphore.
 * loadThumbnail first asks queryThumbnailPath for a cached thumbnail path and decodes it. On a
 * miss it builds a thumbnail with createMediaThumbnail, starts a media scan and leaves the
 * semaphore held for ScanCompletedListener. Because the semaphore is static, a pending scan from
 * any loader delays every non-APK load in the process.
 */
package com.torletro.filemanager.thumbnail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileUtils;
import com.torletro.filemanager.browse.FileCategory;
import com.torletro.filemanager.browse.FileItem;

import java.util.concurrent.Semaphore;

/**
 * Loads list thumbnails. APK icons come from the archive file. Image, video and music thumbnails
 * come from MediaStore's cached copies. When there is no cached copy, a thumbnail is built
 * directly and the media scanner is asked to index the file.
 */
public class LocalThumbnailLoader extends ThumbnailLoader{
	static String TAG = LocalThumbnailLoader.class.getSimpleName();
	/**
	 * Static, so it is shared by every loader and by ScanCompletedListener. That listener releases
	 * it when a scan started by loadThumbnail completes, on the scanner's thread, so it is a
	 * semaphore rather than a lock owned by the thread that took it.
	 */
	static Semaphore lock = new Semaphore(1);
    /**
     * Supplies the resources, content resolver, package manager and application context used for
     * scans.
     */
    private Activity activity;
    
	public LocalThumbnailLoader(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Stretches the bitmap to exactly targetWidth x targetHeight in ARGB_8888, so aspect ratio is
	 * not kept. For example, a 96x96 icon with a 48x32 target comes back as 48x32. Null input
	 * returns null. The input bitmap is not recycled.
	 */
	public Bitmap resizeBitmap(Bitmap unscaledBitmap, int targetWidth, int targetHeight) {
		  if (unscaledBitmap == null) return null;
		  
		  Bitmap scaledBitmap;
		  // A targetWidth or targetHeight of 0 throws ArithmeticException here, before any bitmap
		  // is made.
		  int ratio = Math.max(unscaledBitmap.getWidth() / targetWidth, unscaledBitmap.getHeight() / targetHeight);
		  BitmapFactory.Options  options = new BitmapFactory.Options();

		  options.inJustDecodeBounds = true;
		  options.inSampleSize =(ratio < 1) ? 1: ratio;
		  options.inScaled = false;
		  
		  scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		  Rect desBounds = new Rect(0, 0, targetWidth, targetHeight);	
		  Paint paint = new Paint();
		  paint.setAntiAlias(true);
		  paint.setFilterBitmap(true);
		  // setFlags replaces the whole flag set, so it must repeat the anti-alias and filter bits
		  // set by the two calls above.
		  paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		  Canvas canvas = new Canvas(scaledBitmap);
		  // A null source rect draws the whole bitmap scaled into desBounds.
		  canvas.drawBitmap(unscaledBitmap, null, desBounds, paint);

			Bitmap result;

			// A second copy is returned so the intermediate bitmap can be recycled before
			// returning.
			result = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas imgcanvas = new Canvas(result);
			// Drawn at 0,0 with no paint, so this is a pixel copy of the same size.
			imgcanvas.drawBitmap(scaledBitmap, 0, 0, null);

			// Only the intermediate bitmap is recycled; the caller owns both the result and the
			// input.
			scaledBitmap.recycle();
		   
		  return result;
		}

	/**
	 * Returns a thumbnail for the item, or null. For non-APK files the static lock is taken. It is
	 * released here when MediaStore has a cached thumbnail or a step throws; otherwise it stays
	 * held until the scan callback runs. Until then, calls for non-APK files block at acquire.
	 */
	@Override
	public Bitmap loadThumbnail(FileItem item) {
		// getDimension returns pixels as a float, and the cast truncates, so 72.75 px becomes 72.
		int thumbWidth = (int)activity.getResources().getDimension(R.dimen.thumbnail_width);
		int thumbHeight = (int)activity.getResources().getDimension(R.dimen.thumbnail_height);
		String filePath = item.getPath();
		FileCategory category = item.getCategory();
		Bitmap thumbnail = null;
		if(category == FileCategory.Apk){
			// getApkIcon may return null; resizeBitmap then passes null on, and the method returns
			// null.
			thumbnail = getApkIcon(filePath);
			// Only APK icons are resized here. MediaStore thumbnails are returned at their stored
			// size.
			thumbnail = resizeBitmap(thumbnail, thumbWidth, thumbHeight);
		}else{
			// Uninterruptible, so a thread waiting behind a pending scan keeps waiting even if it
			// is interrupted.
			lock.acquireUninterruptibly();
			// Set once the scanner holds the lock; until then it is released here.
			boolean scanning = false;
			try {
				Log.d(TAG, "query thumbnail of filePath: "+filePath);
				// A null path covers an unindexed file, a category that queryThumbnailPath does
				// not handle, and a failed query alike. All of them take the build-and-scan
				// branch. Music and other categories then get a null thumbnail, and a scan still
				// starts.
				String thumbPath = queryThumbnailPath(activity.getContentResolver(), filePath, category);
				if (thumbPath != null) {
					// decodeFile returns null if the cached file is missing or unreadable. No scan
					// is started in that case.
					thumbnail = BitmapFactory.decodeFile(thumbPath);
				} else {
					// This thumbnail is returned now. The scan indexes the file so the listener can
					// create a MediaStore thumbnail that later calls may find through
					// queryThumbnailPath.
					thumbnail = createMediaThumbnail(filePath, category, thumbWidth, thumbHeight);
					Log.d(TAG, "MediaScanner scan start: "+filePath);
					// the lock is released by ScanCompletedListener once the scan has completed
					MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{filePath}, null, new ScanCompletedListener(this, filePath, category, thumbWidth, thumbHeight));
					// Set only after scanFile has returned. If scanFile or createMediaThumbnail
					// throws, the finally block releases the lock, so it is not left held.
					scanning = true;
				}
			} finally {
				if (!scanning)
					lock.release();
			}
			Log.d(TAG, "query thumbnail of filePath: "+filePath+" completed.");
		}
		return thumbnail;
	}
	
	/**
	 * Reads the launcher icon from an APK file that need not be installed. Returns null when the
	 * archive cannot be parsed.
	 */
	public Bitmap getApkIcon(String apkPath) {
		PackageManager packageManager = activity.getPackageManager();
		Drawable drawable = null;
		Bitmap iconBitmap = null;
		if (packageManager != null) {
			// Only applicationInfo is read from the result; the flag does not affect the icon.
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				// Pointing both source dirs at the file lets loadIcon read the icon from this
				// archive's resources.
				packageInfo.applicationInfo.sourceDir = apkPath;
				packageInfo.applicationInfo.publicSourceDir = apkPath;
				drawable = packageInfo.applicationInfo.loadIcon(packageManager);
				if (drawable instanceof BitmapDrawable) {
					// The drawable's own bitmap is returned, not a copy. resizeBitmap later draws
					// from it without recycling it.
					iconBitmap = ((BitmapDrawable) drawable).getBitmap();
				} else {
					// An adaptive or vector icon is drawn into a bitmap of its own size.
					iconBitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
							Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
					drawable.setBounds(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
					drawable.draw(new Canvas(iconBitmap));
				}
			}
		}
		return iconBitmap;
	}

    /**
     * Create thumbnail for video and image
     * @param filePath file path
     * @param category file category
     * @param targetWidth target thumbnail width
     * @param targetHeight target thumbnail height
     * @return bitmap if thumbnail is successfully created
     */
    public Bitmap createMediaThumbnail(String filePath, FileCategory category, int targetWidth, int targetHeight) {
        Bitmap thumbnail = null;
        
        // Categories other than Video and Image return null. An indexed file uses MediaStore's
        // MINI_KIND thumbnail; an unindexed one is built from the file itself.
        if (category == FileCategory.Video) {
        	String videoId = FileUtils.queryMediaColumn(
        			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, activity, filePath, MediaStore.MediaColumns._ID);
        	if(videoId != null){
                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                        activity.getContentResolver(),
                        Long.valueOf(videoId),
                        MediaStore.Video.Thumbnails.MINI_KIND,
                        null);
        	}else{
				thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        	}
        } else if (category == FileCategory.Image) {
        	String imageId = FileUtils.queryMediaColumn(
        			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, activity, filePath, MediaStore.MediaColumns._ID);
        	if(imageId != null){
        		thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
        				activity.getContentResolver(), 
        				Long.valueOf(imageId), 
        				MediaStore.Images.Thumbnails.MINI_KIND, 
        				null);
        	}else{
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inJustDecodeBounds = true;
        		// With inJustDecodeBounds, only the size is read and no pixels are allocated; the
        		// null return value is ignored.
        		BitmapFactory.decodeFile(filePath, options);
        		// outWidth and outHeight stay -1 when the file cannot be decoded, and then null is
        		// returned.
        		if(options.outWidth != -1 && options.outHeight != -1){
        			// Figure out how much to scale down by.
        			BitmapFactory.Options optionsToDecode = new BitmapFactory.Options();
        			// Integer division: 1000x600 into 96x96 gives max(10, 6) = 10. A file smaller
        			// than the target gives 0, which decodes at full size.
        			int scale = Math.max(options.outWidth / targetWidth, 
        					             options.outHeight / targetHeight);
        			// The decoder rounds inSampleSize down to a power of two, so 10 is treated as
        			// 8 and 1000x600 decodes to about 125x75.
        			optionsToDecode.inSampleSize = scale;
        			// The result keeps the source aspect ratio and is not cut to the target size.
        			thumbnail = BitmapFactory.decodeFile(filePath, optionsToDecode);
        		}
        	}
        }
        
        return thumbnail;
    }
	
	/**
	 * Returns the path of MediaStore's cached thumbnail, or the album art for music, for the media
	 * row whose DATA equals filePath exactly. Returns null for other categories, no row, a missing
	 * column, or an IllegalStateException.
	 */
	public String queryThumbnailPath(ContentResolver cr, String filePath,
			FileCategory category) {
		// find thumbnail file path
		String IMAGE_ID = "image_id";
		String VIDEO_ID = "video_id";
		String AUDIO_ART = "album_art";
		Uri EXTERNAL_CONTENT_URI = null;
		String PROJECTION[] = null;
		String SELECTION = null;
		String columnString = null;
		// filePath is bound as a parameter rather than written into the SQL. It is the single
		// argument of whichever selection is chosen.
		String[] selectionArgs = {filePath};
		Cursor cursor = null;
		
		if (category == FileCategory.Video) {
			EXTERNAL_CONTENT_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
			PROJECTION = new String[] { MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA };
			// The subquery turns the video's path into its id, and thumbnail rows with that
			// video_id are returned.
			SELECTION = VIDEO_ID + " IN ( SELECT " + MediaStore.Video.Media._ID + " FROM video WHERE " + MediaStore.MediaColumns.DATA + "=? )";
			columnString = MediaStore.Video.Thumbnails.DATA;
		}else if(category == FileCategory.Image){
			EXTERNAL_CONTENT_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			PROJECTION = new String[] { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA };
			SELECTION = IMAGE_ID + " IN ( SELECT " + MediaStore.Images.Media._ID + " FROM images WHERE " + MediaStore.MediaColumns.DATA + "=? )";
			columnString = MediaStore.Images.Thumbnails.DATA;
		}else if(category == FileCategory.Music){
			EXTERNAL_CONTENT_URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			PROJECTION = new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART };
			// Music uses the art of the file's album, reached through ALBUM_ID, so every track of
			// one album gives the same path.
			SELECTION = MediaStore.Audio.Albums._ID + " IN ( SELECT " + MediaStore.Audio.Media.ALBUM_ID + " FROM audio WHERE " + MediaStore.MediaColumns.DATA + "=? )";
			// Must equal the ALBUM_ART column in the projection, or getColumnIndex returns -1 and
			// null is returned.
			columnString = AUDIO_ART;
		}else{
			return null;
		}
		try {
			cursor = cr.query(EXTERNAL_CONTENT_URI,
					PROJECTION,
					SELECTION, selectionArgs, null);
			if (cursor == null) {
				Log.w(TAG, "Query from MediaStore error: Unexpected null cursor for file " + filePath);
				return null;
			}
			// If several thumbnail rows match, only the first is read.
			if (!cursor.moveToFirst()) {
				Log.w(TAG, "Query from MediaStore error: No thumbnail for file " + filePath);
				cursor.close();
				return null;
			}
			int columnIndex = cursor.getColumnIndex(columnString);
			if (columnIndex < 0) {
				Log.w(TAG, "Query from MediaStore error: Invalid column index for file " + filePath + ", columnIndex = " + columnIndex);
				cursor.close();
				return null;
			}
			// Successfully got the thumbnail file path
			String imagePath = cursor.getString(columnIndex);
			cursor.close();
			// The value can itself be null, for example for an album without art, and is returned
			// as is.
			return imagePath;
		} catch (IllegalStateException e) {
			// Only IllegalStateException is caught. Other exceptions, such as a SecurityException
			// from the provider, reach loadThumbnail, whose finally block still releases the lock.
			e.printStackTrace();
		}
		return null;
	}
}

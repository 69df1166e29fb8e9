/*
 * Turns file items into framed thumbnail drawables for list or grid views and hands them to a
 * listener. loadThumbnail tags the view with its position and shows a cached drawable or a
 * placeholder. On a cache miss it queues a LoadThumbnailTask on a single-thread executor. That
 * task asks the loader chosen by setDeviceType for a bitmap, composes it into a StateListDrawable
 * here, caches it by path and posts a ShowThumbnailTask to the UI thread. Without a listener from
 * setUpdateListener nothing is shown.
 */
package com.torletro.filemanager.thumbnail;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.Util.FileManagerApplication;
import com.torletro.filemanager.browser.ViewMode;
import com.torletro.filemanager.browse.FileCategory;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.FileKind;
import com.torletro.filemanager.browse.StorageType;
import com.torletro.filemanager.widget.PausableThreadPoolExecutor;
import com.torletro.filemanager.widget.ThumbnailCache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ThumbnailManager {
	private static String TAG = ThumbnailManager.class.getSimpleName();
	
	/**
	 * With one core and one maximum thread, loads run one at a time, taking queued tasks in
	 * arrival order.
	 */
	private final int corePoolSize = 1;
	private final int maxPoolSize = 1;
	/**
	 * At most 1000 loads can wait in the queue; a task the executor refuses is logged and dropped
	 * in addTask.
	 */
	private final int queueCapacity = 1000;
	private final int keepAliveMillis = 1000;
	
	private PausableThreadPoolExecutor executor = null;
	private ThumbnailCache cache = null;
	private OnThumbnailUpdateListener updateListener = null;
	/**
	 * Chosen by setDeviceType and read on the worker thread each time a load runs, so queued tasks
	 * use whichever loader is current then.
	 */
	private ThumbnailLoader loader = null;
	
	Activity activity;
	
	public ThumbnailManager(Activity activity) {
		this.activity = activity;
		loader = new LocalThumbnailLoader(activity);
		executor = new PausableThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS, 
                new LinkedBlockingQueue<Runnable>(queueCapacity)); 
		// The worker ends when idle for keepAliveMillis, so a manager that is let go leaves no thread.
		executor.allowCoreThreadTimeOut(true);
        cache = ((FileManagerApplication)this.activity.getApplication()).getCache();
	}
	
	/**
	 * Finds the image's MediaStore row by matching its path against the DATA column and returns
	 * the first row's ORIENTATION in degrees, or 0 with no cursor, no rows or no such column.
	 */
	private int readOrientation(FileItem fileItem) {
		Log.e(TAG, "getAbsolutePath " + fileItem.getPath());

        String selector = "";
        String[] selectionArgs = {fileItem.getPath()};
        String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION };
        selector = MediaStore.Files.FileColumns.DATA + " like ?";
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
        		selector, selectionArgs, null);
        int orientationColumnIndex = 0, orientation = 0;
        if (cursor != null && cursor.getCount() > 0) {
        	orientationColumnIndex = cursor.getColumnIndex(projection[1]);
        	cursor.moveToFirst();
        	Log.e(TAG, "Orientation " + orientationColumnIndex);
        	if (orientationColumnIndex != -1) {
	        	Log.e(TAG, "Orientation " + cursor.getInt(orientationColumnIndex));
	        	orientation = cursor.getInt(orientationColumnIndex);
        	}
        	cursor.close();
        } else {
        	Log.e(TAG, "cursor is null!");
        	if (cursor != null) {
        		cursor.close();
        	}
        	orientation = 0;
        }
		return orientation;
	}

	
	/**
	 * Draws onto a new bitmap the frame's size. It draws the frame, then the thumbnail cropped to
	 * destRect's aspect and scaled into it, then the shadow at the origin, so each later layer
	 * covers the earlier ones.
	 */
	private Bitmap composeWithShadow(Bitmap strokeBitmap, Bitmap thumbBitmap, Bitmap shadowBitmap, Rect destRect){
		Bitmap result = null;

        Rect sourceRect = centerCropRect((float)destRect.width()/(float)destRect.height(), thumbBitmap.getWidth(), thumbBitmap.getHeight());  
        result = Bitmap.createBitmap(strokeBitmap.getWidth(),  strokeBitmap.getHeight(), strokeBitmap.getConfig());
		Canvas canvas = new Canvas(result);
        canvas.drawBitmap(strokeBitmap, new Matrix(), null);   
		canvas.drawBitmap(thumbBitmap, sourceRect, destRect, null);
		canvas.drawBitmap(shadowBitmap, 0, 0, null);
		return result;
	}
	
	/**
	 * Same layering without the shadow; used for music and video.
	 */
	private Bitmap composeThumbnail(Bitmap strokeBitmap, Bitmap thumbBitmap, Rect destRect){
		Bitmap result = null;
        Rect sourceRect = centerCropRect((float)destRect.width()/(float)destRect.height(), thumbBitmap.getWidth(), thumbBitmap.getHeight());  
        result = Bitmap.createBitmap(strokeBitmap.getWidth(),  strokeBitmap.getHeight(), strokeBitmap.getConfig());
		Canvas canvas = new Canvas(result);
        canvas.drawBitmap(strokeBitmap, new Matrix(), null);  
		canvas.drawBitmap(thumbBitmap, sourceRect, destRect, null); 
		return result;
	}	
	
	/**
	 * Trims the thumbnail evenly to dstRatio (width over height). For dstRatio 1.0 and a 200x100
	 * thumbnail, thumbRatio 2.0 is not below 1.0, so deltaWidth = |100 - 200| = 100 and the source
	 * runs from left 50 to right 150, a centred square.
	 */
	private Rect centerCropRect(float dstRatio, int thumbWidth, int thumbHeight){
		float thumbRatio = (float) thumbWidth / (float) thumbHeight;
		int deltaHeight, deltaWidth;
		Rect sourceRect = new Rect(0, 0, thumbWidth, thumbHeight);
		
		if(thumbRatio < dstRatio){
			// A 100x200 thumbnail at ratio 1.0 loses |100 - 200| = 100 rows, 50 at top and bottom;
			// with an odd delta one extra row stays, because delta/2 rounds down.
			deltaHeight = Math.abs((int)(thumbWidth/dstRatio) - thumbHeight);
			sourceRect.top = sourceRect.top + deltaHeight/2;
			sourceRect.bottom = sourceRect.bottom - deltaHeight/2;
		} else {
			deltaWidth = Math.abs((int)(thumbHeight * dstRatio) - thumbWidth);
			sourceRect.left = sourceRect.left + deltaWidth/2;
			sourceRect.right = sourceRect.right - deltaWidth/2;
		}
		return sourceRect;
	}
	
	/**
	 * Scales a rect written against the reference size in thumb_rect to the real frame bitmap.
	 * Left and top round down through integer division, while right and bottom round up. With
	 * reference width 100, frame width 150 and raw left 10, right 91, the result spans 15 to
	 * ceil(136.5) = 137.
	 */
	private Rect computeDestRect(int rectArrayId, int strokeBitmapWidth, int strokeBitmapHeight){
		int refWidth = activity.getResources().getIntArray(R.array.thumb_rect)[0];
		int refHeight = activity.getResources().getIntArray(R.array.thumb_rect)[1];
		// left, top, right, bottom
		int rawRect[] = activity.getResources().getIntArray(rectArrayId);
		
		// left, top, right, bottom
		Rect destRect = new Rect(rawRect[0] * strokeBitmapWidth/refWidth, rawRect[1] * strokeBitmapHeight/refHeight, 
				(int)Math.ceil(rawRect[2] * strokeBitmapWidth/(double)refWidth), (int)Math.ceil(rawRect[3] * strokeBitmapHeight/(double)refHeight));
		return destRect;
	}
		
	/**
	 * Called on the worker thread by LoadThumbnailTask. A null bitmap caches nothing and returns
	 * null, so the placeholder stays and a later loadThumbnail for that path queues another
	 * attempt.
	 */
	Drawable loadThumbnailDrawable(int position, FileItem fileItem) {
    	Bitmap oriBitmap = loader.loadThumbnail(fileItem);
    	Drawable drawable = null; 
        if(oriBitmap != null) {
        	drawable = createStateDrawable(oriBitmap, fileItem);
            cache.put(fileItem.getPath(), drawable);
        }
        return drawable;
	}
	
	/**
	 * Builds a StateListDrawable with a checked and a default image, framed by category; returns
	 * null if either argument is null.
	 */
	private Drawable createStateDrawable(Bitmap oriBitmap, FileItem fileItem){
        Bitmap strokeBitmapP;
        Bitmap strokeBitmapN;
        Bitmap shadowBitmapNHp;

        StateListDrawable backgroundDrawable = null;
        if(oriBitmap == null || fileItem == null){
            Log.e(TAG, "oriBitmap is null or fileItem is null");
        } else {
            backgroundDrawable = new StateListDrawable();
             
            if(fileItem.getCategory().equals(FileCategory.Image)) {
                // MediaStore orientation in degrees; 90 rotates the pixels by 90 degrees, swapping
                // width and height before the crop is worked out.
                int iOrientation = readOrientation(fileItem);
                Matrix mat = new Matrix();  
                mat.postRotate(iOrientation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), mat, true); 
                strokeBitmapP = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pic_thumb_p);
                shadowBitmapNHp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pic_thumb_shadow_nhp);

                // One destRect, measured on the pic_thumb_p frame, is reused for pic_thumb_n, so
                // both frames must share a size.
                Rect destRectP= computeDestRect(R.array.image_thumb_dst_rect, strokeBitmapP.getWidth(), strokeBitmapP.getHeight());
                // The checked state is added before the empty set, because StateListDrawable picks
                // the first match and an empty set matches any state.
                backgroundDrawable.addState(new int[] { android.R.attr.state_checked },
                        new BitmapDrawable(activity.getResources(),composeWithShadow(strokeBitmapP, rotatedBitmap, shadowBitmapNHp, destRectP)));    
                strokeBitmapN = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pic_thumb_n);
                backgroundDrawable.addState(new int[]{},
                        new BitmapDrawable(activity.getResources(),composeWithShadow(strokeBitmapN, rotatedBitmap, shadowBitmapNHp, destRectP)));       
            } else if(fileItem.getCategory().equals(FileCategory.Music)) {
                strokeBitmapP = BitmapFactory.decodeResource(activity.getResources(), R.drawable.music_p);
                Rect destRectP = computeDestRect(R.array.music_thumb_dst_rect, strokeBitmapP.getWidth(), strokeBitmapP.getHeight());
                backgroundDrawable.addState(new int[] { android.R.attr.state_checked },
                        new BitmapDrawable(activity.getResources(),composeThumbnail(strokeBitmapP, oriBitmap,destRectP)));   
                strokeBitmapN = BitmapFactory.decodeResource(activity.getResources(), R.drawable.music_n);
                backgroundDrawable.addState(new int[]{},
                        new BitmapDrawable(activity.getResources(),composeThumbnail(strokeBitmapN, oriBitmap, destRectP)));   
            } else if(fileItem.getCategory().equals(FileCategory.Video)) {
                strokeBitmapP = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_thumb_p);
                Rect destRectP= computeDestRect(R.array.video_thumb_dst_rect, strokeBitmapP.getWidth(), strokeBitmapP.getHeight());
                backgroundDrawable.addState(new int[] { android.R.attr.state_checked },
                        new BitmapDrawable(activity.getResources(),composeThumbnail(strokeBitmapP, oriBitmap,destRectP)));   
                strokeBitmapN = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_thumb_n);
                backgroundDrawable.addState(new int[]{},
                        new BitmapDrawable(activity.getResources(),composeThumbnail(strokeBitmapN, oriBitmap, destRectP))); 
            } else {
                // Other categories get the bare bitmap for every state, with no frame or crop.
                backgroundDrawable.addState(new int[]{}, new BitmapDrawable(activity.getResources(),oriBitmap));
            }         
        }
        return backgroundDrawable;
	}
	
	/**
	 * newDrawable gives each view its own Drawable over the shared cached state, so bounds set by
	 * one view do not move another; returns null on a miss.
	 */
	Drawable getCachedDrawable(String imageKey) {
		Drawable cacheDrawable = cache.get(imageKey);
		if (cacheDrawable == null) {
			return null;
		}
		return cacheDrawable.getConstantState().newDrawable();
	}
	

	
	/**
	 * Without a listener the drawable is dropped and only a warning is logged.
	 */
	void updateThumbnail(View view, Drawable thumbDrawable) {
		if (updateListener != null) {
		    updateListener.onThumbnailUpdated(view, thumbDrawable);
        } else {
            Log.w(TAG, "Update thumbnail error: mOnUpdateThumbnailListener is null");
        }
	}

    // Returns false only when a cacheable thumbnail is missing from the cache and still has to be loaded.
    private boolean applyCachedThumbnail(String contentUrl, FileItem fileItem, ViewMode viewMode, View view, boolean placeholdersOnly) {
        boolean bApplyThumbnail = true;
        Drawable cacheDrawable = null;

        FileKind fileKind = fileItem.getKind();
        // Placeholder-only passes, folders and items without a path never start a load, so they
        // count as applied.
        if ( placeholdersOnly
          || fileKind == FileKind.Folder
          || contentUrl == null
          || contentUrl.length() == 0) {
            showPlaceholder(view, fileItem, viewMode);
        } else {
            cacheDrawable = getCachedDrawable(contentUrl);
            if(cacheDrawable != null) {
                updateThumbnail(view, cacheDrawable);
            } else {
                // The placeholder shows until ShowThumbnailTask replaces it with the loaded
                // drawable.
                showPlaceholder(view, fileItem, viewMode);
                bApplyThumbnail = false;    
            }
        }
        return bApplyThumbnail;
    }

    public void pauseTasks() {
        Log.d(TAG, "pauseThreadTask");
        executor.pause();
    }

    public void loadThumbnail(int position, FileItem fileItem, View view,
            boolean placeholdersOnly, ViewMode viewMode) {
        if ((fileItem == null) || (view == null)) {
            Log.e(TAG, "loadThumbnailToView fileItem | view == null " + position);
            return;
        }

        // A fresh idle tag replaces the old one, so tasks still queued for this view's previous
        // position find a different position and do nothing.
        view.setTag(new ThumbnailTag(this, position));

        String contentUrl = fileItem.getPath();
        boolean bApplyThumbnail = applyCachedThumbnail(contentUrl, fileItem, viewMode, view, placeholdersOnly);

        if (bApplyThumbnail == false) {
            addTask(new LoadThumbnailTask(this, view, position, contentUrl, fileItem, viewMode));
        }
    }

	/**
	 * Picks a state drawable by kind, then category, then view mode: Grid gets the grid variant
	 * and any other mode the list variant, and folders ignore category.
	 */
	public void showPlaceholder(View view, FileItem fileItem, ViewMode viewMode) {
	    int res = -1;
	    FileKind fileKind = fileItem.getKind();
	    FileCategory fileCategory = fileItem.getCategory();
	    
	    if(fileKind == FileKind.Folder){
	        res = (viewMode == ViewMode.Grid)? R.drawable.state_browser_item_folder_bg : R.drawable.state_browser_list_item_folder_bg;
	    } else {
	        switch(fileCategory) {
	            case Image:
	                res = (viewMode == ViewMode.Grid)? R.drawable.state_browser_item_file_image_bg : R.drawable.state_browser_list_item_file_image_bg;
	                break;
	            case Video:
	                res = (viewMode == ViewMode.Grid)? R.drawable.state_browser_item_file_video_bg : R.drawable.state_browser_list_item_file_video_bg;
	                break;
	            case Music:
	                res = (viewMode == ViewMode.Grid)? R.drawable.state_browser_item_file_music_bg : R.drawable.state_browser_list_item_file_music_bg;
	                break;
	            case Pdf:
	                res = (viewMode == ViewMode.Grid)? R.drawable.state_browser_item_file_pdf_bg : R.drawable.state_browser_list_item_file_pdf_bg;
	                break;
	            default:
	            	res = (viewMode == ViewMode.Grid)? R.drawable.state_browser_item_file_bg : R.drawable.state_browser_list_item_file_bg;
	                break;
	        }
	    }

	    Drawable d = activity.getResources().getDrawable(res);
	    updateThumbnail(view, d);
	}
	
	/**
	 * LOCAL, HDD, SDCARD, USB and SHAREDFOLDER share LocalThumbnailLoader, and BOX and GOOGLE get
	 * their own loaders. Any other type keeps the current loader and logs an error.
	 */
	public void setDeviceType(StorageType deviceType) {
		Log.d(TAG, "setLoadThumbnailType " + deviceType);
		if((deviceType == StorageType.LOCAL) || (deviceType == StorageType.HDD) 
				|| (deviceType == StorageType.SDCARD) || (deviceType == StorageType.USB) 
    			|| (deviceType == StorageType.SHAREDFOLDER)){
			loader = new LocalThumbnailLoader(activity);
		} else if (deviceType == StorageType.BOX){
			loader = new BoxThumbnailLoader();
		} else if (deviceType == StorageType.GOOGLE){
			loader = new GoogleDriveThumbnailLoader();
		} else {
			Log.e(TAG, "unhandled DeviceType " + deviceType);
		}			
	}
	
	public void setUpdateListener(OnThumbnailUpdateListener listener) {
		this.updateListener = listener;
	}

	/**
	 * A refused task is printed and dropped; for a thumbnail load this leaves the view on its
	 * placeholder.
	 */
	public void addTask(Runnable task) {
		Log.d(TAG, "addThreadTask");
		try{
			executor.execute(task);
		}catch(RejectedExecutionException e){
			e.printStackTrace();
		}
	}
	
	public void resumeTasks() {
		Log.d(TAG, "resumeThreadTask");
		executor.resume();
	}
	
}

package com.torletro.filemanager.widget;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache of thumbnails keyed by id. The limit counts entries, not bytes, and null drawables are
 * stored without counting toward it. get, put and clear hold the cache's lock, so trimming never
 * meets another thread's change.
 */
public class ThumbnailCache {
    private Map<String, Drawable> cache = Collections.synchronizedMap(new LinkedHashMap<String, Drawable>(10, 1.5f, true));//Last argument true for LRU ordering
    private long size = 0;//number of cached non-null drawables
    private long limit = 100;//max number of cached drawables

    public ThumbnailCache() {
        setLimit(100);
    }

    private long sizeOf(Drawable drawable) {
        return drawable == null ? 0 : 1;
    }

    /**
     * Evicts least-recently-accessed entries until the counted size is back within the limit. For
     * example, with limit 100 and 101 counted, the oldest entries go until 100 remain. Uncounted
     * null entries met on the way are removed too.
     */
    private void trimToLimit() {
        Log.d("CLBitmapManager", "cache size=" + size + " length=" + cache.size());
        if (size > limit) {
            Iterator<Map.Entry<String, Drawable>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
            while (iter.hasNext()) {
                Map.Entry<String, Drawable> entry = iter.next();
                size -= sizeOf(entry.getValue());
                Log.d("CLBitmapManager", "Clean cache. Remove k=" + entry.getKey());
                iter.remove();
                if (size <= limit)
                    break;
            }
            Log.d("CLBitmapManager", "Clean cache. New size " + cache.size());
        } else {
            Log.d("CLBitmapManager", "mSize <= mLimit no need to clean cache");
        }
    }

    public synchronized Drawable get(String id) {
        Drawable d = null;
        try {
            if (id == null)
                return null;
            if (cache.containsKey(id))
                d = cache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return d;
    }

    public synchronized void clear() {
        try {
            cache.clear();
            size = 0;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void setLimit(long new_limit) {
        // A lower limit takes effect at the next put, which is when trimming runs.
        limit = new_limit;
    }

    public synchronized void put(String id, Drawable drawable) {
        try {
            if (id == null)
                return;
            // An existing id is never replaced, not even an entry stored as null.
            if (cache.containsKey(id)) {
                return;
            }

            Log.d("CLBitmapManager", "loadThumbnail id=" + id);
            cache.put(id, drawable);
            size += sizeOf(drawable);
            trimToLimit();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}

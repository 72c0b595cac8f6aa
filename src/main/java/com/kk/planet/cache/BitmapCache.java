/*
 * A process-wide LRU cache of bitmaps, keyed by URL, whose limit and entry sizes are both counted
 * in kilobytes.
 */
package com.kk.planet.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmaps by URL (video thumbnails), limited to an eighth of the heap.
 */
public final class BitmapCache extends LruCache<String, Bitmap> {

    private static final BitmapCache INSTANCE = new BitmapCache();

    private BitmapCache() {
        // The limit is in KB. For example, a 256 MB heap gives 262144 KB / 8 = 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counted in KB to match the limit. Integer division makes a bitmap under 1 KB count as 0.
        return value.getByteCount() / 1024;
    }
}

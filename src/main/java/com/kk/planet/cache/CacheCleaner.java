/*
 * Empties both in-memory image caches: the app's own bitmap cache and Fresco's.
 */
package com.kk.planet.cache;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Drops the in-memory image caches when the session ends.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    public static void clear() {
        BitmapCache.getInstance().evictAll();
        // The Fresco pipeline can only be reached after Fresco.initialize has run, so it is
        // skipped otherwise.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }
}

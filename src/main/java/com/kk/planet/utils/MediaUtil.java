/*
 * Reads a media length with MediaMetadataRetriever, which may fetch a remote url, so the call
 * blocks the calling thread.
 */
package com.kk.planet.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.util.HashMap;

public final class MediaUtil {

    private MediaUtil() {
    }

    /** Length of the audio or video at url, in whole seconds; 0 when it can't be read. */
    public static int getDuration(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Rounds to the nearest second: 1499 ms gives 1, and 1500 ms gives 2.
            return ms == null ? 0 : Math.round(Long.parseLong(ms) / 1000f);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

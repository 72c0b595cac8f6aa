/*
 * Keeps one static MediaPlayer. play frees any earlier player, prepares a new one in the
 * background and starts it when ready; stop silences the player but keeps it; release frees it.
 */
package com.kk.planet.im.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one voice clip at a time from its URL. A stopped clip reports no completion; a clip that
 * fails to load reports completion at once.
 */
public final class AudioPlayerManager {
    private static MediaPlayer player;

    private AudioPlayerManager() {
    }

    public static void play(Context context, String url, MediaPlayer.OnCompletionListener onCompletion) {
        // Releasing first ends any clip still playing, which is what limits playback to one clip.
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(onCompletion);
        // Starting waits for onPrepared, because prepareAsync returns before the player is ready
        // to start.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(context, Uri.parse(url == null ? "" : url));
            player.prepareAsync();
        } catch (Exception e) {
            onCompletion.onCompletion(player);
        }
    }

    public static void stop() {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.reset();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

/*
 * Holds one MediaPlayer for its whole life: it is created and prepared in the constructor, paused
 * or stopped by the caller, and released once, after which it is gone.
 */
package com.kk.planet.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * The device's default ringtone, prepared to loop. The player is null when the ringtone can't be
 * opened, and every call is then a no-op.
 */
public class RingtonePlayer {

    private MediaPlayer player;

    public RingtonePlayer(Context context) {
        // MediaPlayer.create also prepares the player, and returns null on failure.
        player = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (player != null) {
            player.setLooping(true);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Setting the field to null makes every later call, including another release, do
            // nothing.
            player = null;
        }
    }
}

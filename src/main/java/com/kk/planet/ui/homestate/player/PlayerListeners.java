/*
 * Static hook that accepts a TextureVideoPlayer VideoStateListener and takes no action.
 */
package com.kk.planet.ui.homestate.player;

public final class PlayerListeners {

    public static void attach(TextureVideoPlayer.VideoStateListener listener) {
    }

}

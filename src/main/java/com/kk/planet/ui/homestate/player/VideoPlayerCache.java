/*
 * Wraps one MediaPlayer that starts preparing its video as soon as it is built, before any view is
 * ready to show it. Until a TextureVideoPlayer is attached, this object acts as the player's
 * prepared, info and error listener and records each callback as a PendingEvent. attachListener
 * replays those events to the preview in the order they arrived. It then makes the preview the
 * player's listener, so later callbacks go to the preview directly.
 */
package com.kk.planet.ui.homestate.player;

import android.media.MediaPlayer;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.Objects;

public final class VideoPlayerCache implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {
    private final MediaPlayer mediaPlayer;
    /**
     * Created on the first event or attach. Events stay in the list after replay, so each attach
     * replays the whole list.
     */
    private final Lazy pendingEvents;
    /**
     * A single instance is reused for the prepared callback. It is queued only after being marked
     * prepared, so on replay it always calls onPrepared.
     */
    private final PreparedEvent preparedEvent;
    private final String uri;

    // Player events recorded before a preview is attached; replayed to it in attachListener.
    static class PendingEvent {
        public void dispatch(TextureVideoPlayer textureVideoPlayer) {
        }
    }

    private final class ErrorEvent extends PendingEvent {
        private final Integer extra;
        private final Integer what;

        public ErrorEvent(Integer what, Integer extra) {
            this.what = what;
            this.extra = extra;
        }

        @Override
        public void dispatch(TextureVideoPlayer textureVideoPlayer) {
            // A null extra is passed on as 0, and a null what skips the event; InfoEvent handles
            // nulls the same way.
            if (this.what != null) {
                if (this.extra != null) {
                    textureVideoPlayer.onError(VideoPlayerCache.this.getPlayer(), this.what, this.extra.intValue());
                } else {
                    textureVideoPlayer.onError(VideoPlayerCache.this.getPlayer(), this.what, 0);
                }
            }
        }
    }

    private final class InfoEvent extends PendingEvent {
        private final Integer extra;
        private final Integer what;

        public InfoEvent(Integer what, Integer extra) {
            this.what = what;
            this.extra = extra;
        }

        @Override
        public void dispatch(TextureVideoPlayer textureVideoPlayer) {
            if (this.what != null) {
                if (this.extra != null) {
                    textureVideoPlayer.onInfo(VideoPlayerCache.this.getPlayer(), this.what, this.extra.intValue());
                } else {
                    textureVideoPlayer.onInfo(VideoPlayerCache.this.getPlayer(), this.what, 0);
                }
            }
        }
    }

    private final class PreparedEvent extends PendingEvent {
        private boolean prepared;

        public PreparedEvent(boolean prepared) {
            this.prepared = prepared;
        }

        @Override
        public void dispatch(TextureVideoPlayer textureVideoPlayer) {
            // The not-prepared branch hands over the prepared listener instead, so the preview
            // later gets onPrepared from the player itself.
            if (this.prepared) {
                textureVideoPlayer.onPrepared(VideoPlayerCache.this.getPlayer());
            } else {
                VideoPlayerCache.this.getPlayer().setOnPreparedListener(textureVideoPlayer);
            }
        }

        public final boolean isPrepared() {
            return this.prepared;
        }

        public final void setPrepared(boolean prepared) {
            this.prepared = prepared;
        }
    }

    public VideoPlayerCache(String uri) {
        Objects.requireNonNull(uri, "uri");
        this.uri = uri;
        this.mediaPlayer = new MediaPlayer();
        this.preparedEvent = new PreparedEvent(false);
        this.pendingEvents = LazyKt.lazy(PendingEventsFactory.INSTANCE);
        // The listeners, the pending list and preparedEvent are all set before prepare() is
        // called, because prepare can record an error at once.
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        prepare();
    }

    private final ArrayList<PendingEvent> getPendingEvents() {
        return (ArrayList) this.pendingEvents.getValue();
    }

    private final void prepare() {
        try {
            this.mediaPlayer.setDataSource(this.uri);
        } catch (Exception e) {
            // A source that cannot be set is recorded as an error, and an idle player is not prepared.
            onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        // Preparation runs in the background. Its result reaches onPrepared or onError through the
        // listeners set in the constructor, or through the preview if one is attached by then.
        this.mediaPlayer.prepareAsync();
    }

    public final void attachListener(TextureVideoPlayer textureVideoPlayer) {
        Objects.requireNonNull(textureVideoPlayer, "videoPreview");
        for (PendingEvent event : getPendingEvents()) {
            event.dispatch(textureVideoPlayer);
        }
        // If the player is not yet prepared, the preview takes the prepared listener so the player
        // calls it directly later. If it is prepared, the replay above has already told the
        // preview.
        if (!this.preparedEvent.isPrepared()) {
            this.mediaPlayer.setOnPreparedListener(textureVideoPlayer);
        }
        this.mediaPlayer.setOnInfoListener(textureVideoPlayer);
        this.mediaPlayer.setOnErrorListener(textureVideoPlayer);
    }

    public final MediaPlayer getPlayer() {
        return this.mediaPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        getPendingEvents().add(new ErrorEvent(what, extra));
        // Returning false tells MediaPlayer the error was not handled here, so it then calls its
        // completion listener, which this class does not set.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        getPendingEvents().add(new InfoEvent(what, extra));
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Marked prepared before it is queued, so from now on attachListener stops handing over
        // the prepared listener.
        this.preparedEvent.setPrepared(true);
        getPendingEvents().add(this.preparedEvent);
    }
}

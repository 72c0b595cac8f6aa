/*
 * Plays video from a MediaPlayer onto a TextureView. A player comes either ready-made through
 * attachPlayer or built from a Uri and prepared asynchronously through attachUri, and the view's
 * SurfaceTexture is wrapped in a Surface and handed to it once available. onPrepared posts a
 * scaling matrix for the frame size to the view, then starts playback if autoStart was set or
 * start was asked for early. Buffering, render, completion and error events go to one
 * VideoStateListener, and release stops and frees the player and resets every flag.
 */
package com.kk.planet.ui.homestate.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.kk.planet.ui.widget.videoscale.TransformCalculator;
import com.kk.planet.ui.widget.videoscale.VideoScaleType;
import com.kk.planet.ui.widget.videoscale.VideoSize;

import java.io.IOException;

public class TextureVideoPlayer implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface VideoStateListener {
        void onBufferingStart();
        void onBufferingEnd();
        void onRenderStart();
        void onPlaybackComplete();
        void onPlaybackError(int what, int extra);
    }

    private final TextureView textureView;

    private boolean autoStart;
    private boolean looping;
    /**
     * Records a start() that came before preparation; onPrepared honours it and pause clears it.
     */
    private boolean pendingStart;
    /**
     * Set by either attach method and cleared by release; while false, start, pause, release,
     * applyTransform and the posted error report do nothing.
     */
    private boolean attached;
    /**
     * Set only in onPrepared, so start() plays only after that callback has run.
     */
    private boolean prepared;

    // Scaling strategy
    private VideoScaleType scaleType = VideoScaleType.CENTER;
    private Context context;
    private MediaPlayer mediaPlayer;
    private VideoStateListener listener;
    private Surface surface;

    public TextureVideoPlayer(Context context, TextureView textureView) {
        this.context = context;
        this.textureView = textureView;
    }

    /**
     * Builds the matrix from the view's current size and the frame size for scaleType; a null
     * matrix leaves the view's transform as it was.
     */
    private void applyTransform(int videoWidth, int videoHeight) {
        if (!attached) {
            return;
        }
        VideoSize videoSize = new VideoSize(textureView.getWidth(), textureView.getHeight());
        VideoSize frameSize = new VideoSize(videoWidth, videoHeight);
        TransformCalculator calculator = new TransformCalculator(videoSize, frameSize);
        Matrix matrix = calculator.getMatrix(scaleType);
        if (matrix != null) {
            textureView.setTransform(matrix);
        }
    }

    /**
     * A player is created only when none exists, so a later attachUri keeps the first source. If
     * setDataSource throws, prepareAsync is never reached, so prepared stays false and start()
     * only sets pendingStart; the failure is posted to the listener, which is set after attach.
     */
    private void prepareSource(Uri uri) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                textureView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attached) {
                            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                        }
                    }
                });
            }
        }
    }

    /**
     * Silences both channels; has no effect before a player exists.
     */
    public void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    /**
     * Registers this object for all four player callbacks; it neither prepares the player nor sets
     * prepared.
     */
    public void bindPlayer(MediaPlayer player) {
        mediaPlayer = player;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void attachPlayer(MediaPlayer player, final boolean autoStart, final boolean looping) {
        this.autoStart = autoStart;
        this.looping = looping;

        textureView.setSurfaceTextureListener(this);
        bindPlayer(player);
        attached = true;
        // A texture that is already available does not trigger the listener, so it is handed to
        // the player here.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    /**
     * Same sequence as attachPlayer, except the player is created and prepared from uri; autoStart
     * and looping are stored first because onPrepared and the surface step read them.
     */
    public void attachUri(Uri uri, final boolean autoStart, final boolean looping) {
        this.autoStart = autoStart;
        this.looping = looping;

        textureView.setSurfaceTextureListener(this);
        prepareSource(uri);
        attached = true;
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    public void setListener(VideoStateListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect the next time applyTransform runs, which follows preparation.
     */
    public void setScaleType(VideoScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Does nothing if never attached. The player is stopped before it is released (a player still
     * preparing, or whose source failed, cannot stop and is only released), and all flags are
     * cleared so the next attach starts from a clean state.
     */
    public void release() {
        if (!attached) {
            return;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        prepared = false;
        autoStart = false;
        looping = false;
        attached = false;
        pendingStart = false;
    }

    /**
     * Plays at once when prepared and not already playing; before preparation it only queues the
     * start in pendingStart.
     */
    public void start() {
        if (!attached) {
            return;
        }
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (prepared) {
                mediaPlayer.start();
                pendingStart = false;
            } else {
                pendingStart = true;
            }
        }
    }

    /**
     * Clearing pendingStart cancels a start queued before preparation; autoStart still starts
     * playback when preparation ends.
     */
    public void pause() {
        if (!attached) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        pendingStart = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlaybackComplete();
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls onCompletion
     * and the listener gets both onPlaybackError and onPlaybackComplete.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onPlaybackError(what, extra);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the three listed info codes reach the listener; all others are ignored, and false
        // is returned in every case.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (listener != null) {
                    listener.onBufferingStart();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (listener != null) {
                    listener.onBufferingEnd();
                }
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (listener != null) {
                    listener.onRenderStart();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        try {
            final int videoWidth = mp.getVideoWidth();
            final int videoHeight = mp.getVideoHeight();
            // The sizes are read from the player here, and the transform is posted so it runs on
            // the view's thread.
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    applyTransform(videoWidth, videoHeight);
                }
            });

            // autoStart starts the player before prepared is set, so the pendingStart call below
            // finds it playing and does not start it again; if start throws, prepared stays false.
            if (autoStart) {
                mp.start();
            }
            prepared = true;
            if (pendingStart) {
                this.start();
            }
        } catch (IllegalStateException ignore) {
        }
    }

    /**
     * The surface and the looping flag are applied when the texture becomes available, or at
     * attach time when it already is.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            this.surface = new Surface(surface);
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player lets go of the surface, which is released with its texture.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, so nothing may
        // render to it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}

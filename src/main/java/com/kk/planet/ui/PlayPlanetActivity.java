/*
 * Full-screen player for a single video URL passed in the intent, with a blurred cover image
 * underneath and a close button. The activity creates a TextureVideoPlayer on the TextureView,
 * starts it in onResume, pauses it in onPause, and releases it in onDestroy. A progress bar
 * follows the player's callbacks: it is hidden on render start or error and shown again when
 * buffering starts. An empty URL finishes the activity before any view or player is made.
 */
package com.kk.planet.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.kk.planet.ui.homestate.player.TextureVideoPlayer;
import com.kk.planet.ui.widget.videoscale.VideoScaleType;
import com.kk.planet.utils.ImageUtils;
import com.kkplanet.chat.R;

public class PlayPlanetActivity extends BaseActivity {
    private TextureView videoView;
    private TextureVideoPlayer player;

    /**
     * The url and cover extras are read back under the same keys in onCreate.
     */
    public static void start(Activity activity, String url, String cover) {
        Intent intent = new Intent(activity, PlayPlanetActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cover", cover);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String cover = intent.getStringExtra("cover");
        // Both null and empty URLs end the activity here, so the player field stays null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_play);
        videoView = findViewById(R.id.video);
        player = new TextureVideoPlayer(this, videoView);
        // FIT_CENTER scales the whole video to fit inside the view, keeping its aspect ratio.
        player.setScaleType(VideoScaleType.FIT_CENTER);
        player.attachUri(Uri.parse(url), true, true);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SimpleDraweeView draweeView = findViewById(R.id.cover);
        // The cover is shown through Fresco with an iterative box blur of radius 5.
        ImageUtils.loadImage(draweeView, cover, new IterativeBoxBlurPostProcessor(5));

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        // The spinner is shown before the listener is attached, so it stays visible until the
        // first render or error.
        progressBar.setVisibility(View.VISIBLE);
        // The spinner is hidden on playing or error and shown again on buffering. The end of
        // buffering and completion are ignored.
        player.setListener(new TextureVideoPlayer.VideoStateListener() {
            @Override
            public void onBufferingEnd() {

            }

            @Override
            public void onPlaybackComplete() {

            }

            @Override
            public void onRenderStart() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPlaybackError(int what, int extra) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBufferingStart() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // The null check covers the case where onCreate finished early and never created the
            // player.
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and starting in onResume stops playback while the screen is not in front.
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so start is called on the first start too.
        player.start();
    }
}

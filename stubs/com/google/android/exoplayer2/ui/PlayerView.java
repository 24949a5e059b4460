/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2): the registry serves only releases
 * that lack the API the app calls (ExoPlayerFactory, ExtractorMediaSource, FileDataSourceFactory).
 * Only the members the app calls; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The video surface with a play/pause control in the middle. The control hides after
 * showTimeoutMs (0 = never) and, unless turned off, on a touch.
 */
public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final ImageButton playPauseButton;
    private Player player;
    private int controllerShowTimeoutMs = 5000;
    private boolean controllerHideOnTouch = true;
    private final Runnable hideAction = this::hideController;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription("Play");
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                updateButton();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) {
                    ((SimpleExoPlayer) player).setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) {
                    ((SimpleExoPlayer) player).setVideoSurfaceHolder(null);
                }
            }
        });
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoSurfaceHolder(surfaceView.getHolder());
        }
        if (player != null) {
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    updateButton();
                }
            });
        }
        updateButton();
    }

    private void updateButton() {
        boolean playing = player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription(playing ? "Pause" : "Play");
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void showController() {
        playPauseButton.setVisibility(View.VISIBLE);
        removeCallbacks(hideAction);
        if (controllerShowTimeoutMs > 0) {
            postDelayed(hideAction, controllerShowTimeoutMs);
        }
    }

    public void hideController() {
        removeCallbacks(hideAction);
        playPauseButton.setVisibility(View.GONE);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
            if (playPauseButton.getVisibility() != View.VISIBLE) {
                showController();
            } else if (controllerHideOnTouch) {
                hideController();
            }
            performClick();
        }
        return true;
    }
}

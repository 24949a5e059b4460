/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2): the registry serves only releases
 * that lack the API the app calls (ExoPlayerFactory, ExtractorMediaSource, FileDataSourceFactory).
 * Only the members the app calls; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
    }

    /**
     * Opens the source's file. With resetPosition/resetState the player starts over from the
     * beginning, paused until setPlayWhenReady(true).
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            mediaPlayer.setDataSource(mediaSource.getUri().getPath());
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    /** The surface the video is drawn on; PlayerView hands its own over. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    private void fail(String message) {
        playbackState = STATE_IDLE;
        ExoPlaybackException error = new ExoPlaybackException(message);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            if (playWhenReady) {
                if (playbackState == STATE_ENDED) {
                    mediaPlayer.seekTo(0);
                    playbackState = STATE_READY;
                }
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            setState(playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void release() {
        releasePlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
